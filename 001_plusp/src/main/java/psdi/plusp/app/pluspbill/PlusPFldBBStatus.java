/*
 * Runs when a bill batch's status changes and copies the new external status into pluspbbstatus on
 * work orders and tickets whose pluspbillbatch matches the batch number and org, and into bbstatus
 * on sales orders whose billbatch matches. Propagation happens only when the internal values
 * before and after both translate and differ.
 */
package psdi.plusp.app.pluspbill;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class PlusPFldBBStatus extends MboValueAdapter {
	public PlusPFldBBStatus(MboValue mbv) {
		super(mbv);
	}

	public void action() throws MXException, java.rmi.RemoteException {
		MboValue mbv = getMboValue();
		PlusPBillBatch billBatch = (PlusPBillBatch) mbv.getMbo();
		String statusListName = billBatch.getStatusListName();
		String status = mbv.getString();

		String oldStatus = getTranslator().toInternalString(statusListName, mbv.getPreviousValue().asString(),
				billBatch);

		String intStatus = getTranslator().toInternalString(statusListName, mbv.getString(), billBatch);
		// Comparing internal values means that switching between two synonyms of one status
		// updates nothing.
		if (oldStatus != null && intStatus != null && !oldStatus.equalsIgnoreCase(intStatus)) {
			String whereClause = "orgid = :orgid and pluspbillbatch = :billbatchnum";
			MboSetRemote woSet = billBatch.getMboSet("$PLUSPBILLWO", "WORKORDER", whereClause);
			MboRemote wo;
			for (int i = 0; (wo = woSet.getMbo(i)) != null; i++) {
				wo.setValue("pluspbbstatus", status, MboConstants.NOACCESSCHECK);
			}

			MboSetRemote tktSet = billBatch.getMboSet("$PLUSPBILLTKT", "TICKET", whereClause);
			MboRemote tkt;
			for (int i = 0; (tkt = tktSet.getMbo(i)) != null; i++) {
				tkt.setValue("pluspbbstatus", status, MboConstants.NOACCESSCHECK);
			}

			// Sales orders link through a column named billbatch, so the clause is rebuilt before
			// this query.
			whereClause = "orgid = :orgid and billbatch = :billbatchnum";
			MboSetRemote soSet = billBatch.getMboSet("$PLUSPBILLSO", "PLUSPSALESORDER", whereClause);
			MboRemote so;
			for (int i = 0; (so = soSet.getMbo(i)) != null; i++) {
				so.setValue("bbstatus", status, MboConstants.NOACCESSCHECK);
			}

		}
		super.action();
	}
}
