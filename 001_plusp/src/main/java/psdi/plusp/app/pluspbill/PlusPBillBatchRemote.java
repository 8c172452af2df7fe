/*
 * Remote view of a bill batch whose totals follow its lines' statuses.
 */
package psdi.plusp.app.pluspbill;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface PlusPBillBatchRemote extends StatefulMboRemote {
	/**
	 * Statuses are internal values; for example, a line moving from WAPPR to CANCEL takes its
	 * price and tax off the batch.
	 */
	public void updateBillBatchTotals(MboRemote billLine, String oldStatus, String newStatus) throws MXException, RemoteException;
}
