package psdi.plusp.app.pluspbill;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.plusp.app.pluspbill.virtual.PlusPBatchStatusHandler;
import psdi.util.MXException;

/**
 * A bill batch. Its totals hold the lines in WAPPR, APPROVED or RESOLVED: the statuses whose
 * price edits PlusPBillLine.updateTotalValues passes on to the batch.
 */
public class PlusPBillBatch extends StatefulMbo implements PlusPBillBatchRemote {
	public PlusPBillBatch(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	protected StatusHandler getStatusHandler() {
		return new PlusPBatchStatusHandler(this);
	}

	protected MboSetRemote getStatusHistory() throws MXException, RemoteException {
		return getMboSet("PLUSPBILLBATCH_STATUS");
	}

	public String getStatusListName() {
		return "PLUSPBILLBATCHST";
	}

	/**
	 * Statuses are internal values. A line entering a counted status adds its billed price and
	 * tax to the batch, a line leaving one takes them off; a move between two counted (or two
	 * uncounted) statuses changes nothing.
	 */
	public void updateBillBatchTotals(MboRemote billLine, String oldStatus, String newStatus) throws MXException, RemoteException {
		int sign = (isCounted(newStatus) ? 1 : 0) - (isCounted(oldStatus) ? 1 : 0);
		if (sign == 0 || billLine == null) {
			return;
		}
		double pretax = getDouble("pretaxtotal") + sign * billLine.getDouble("billedprice");
		double tax = getDouble("totaltax") + sign * billLine.getDouble("totaltranstax");
		setValue("pretaxtotal", pretax, 11L);
		setValue("totaltax", tax, 11L);
		setValue("batchtotal", pretax + tax, 11L);
	}

	private static boolean isCounted(String status) {
		return "WAPPR".equals(status) || "APPROVED".equals(status) || "RESOLVED".equals(status);
	}
}
