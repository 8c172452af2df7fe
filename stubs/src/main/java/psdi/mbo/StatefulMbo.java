// Stand-in for the host: a row with a status (external values of the domain getStatusListName()), changed
// through its status handler with a history row that records the change.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import psdi.util.MXException;

public abstract class StatefulMbo extends Mbo implements StatefulMboRemote {
	public StatefulMbo(MboSet ms) throws RemoteException { super(ms); }

	protected abstract StatusHandler getStatusHandler();

	protected abstract MboSetRemote getStatusHistory() throws MXException, RemoteException;

	public abstract String getStatusListName();

	public String getInternalStatus() throws MXException, RemoteException {
		return getTranslator().toInternalString(getStatusListName(), getString("status"));
	}

	// The modifier of a status change started with the other form of changeStatus, while it runs.
	private Long statusMod;

	// Either form runs the other, so that an override of either runs; the second one reached makes the change.
	public void changeStatus(String status, Date date, String memo) throws MXException, RemoteException {
		if (statusMod != null) { statusChange(status, date, memo, statusMod); return; }
		statusMod = 0L;
		try { changeStatus(status, date, memo, 0L); } finally { statusMod = null; }
	}

	public void changeStatus(String status, Date date, String memo, long mod) throws MXException, RemoteException {
		if (statusMod != null) { statusChange(status, date, memo, mod); return; }
		statusMod = mod;
		try { changeStatus(status, date, memo); } finally { statusMod = null; }
	}

	// canChangeStatus → checkStatusChangeAuthorization → changeStatus → updateMboForStatus → history row (memo)
	// → postStatusChange; all on the handler.
	private void statusChange(String status, Date date, String memo, long mod) throws MXException, RemoteException {
		String cur = getString("status");
		StatusHandler h = getStatusHandler();
		h.canChangeStatus(cur, status, mod);
		h.checkStatusChangeAuthorization(status);
		h.changeStatus(cur, status, date, memo);
		h.updateMboForStatus(status);
		MboSetRemote hist = getStatusHistory();
		if (hist != null) { // the row's keys come from the relationship; what its own add() left empty is filled here
			MboRemote row = hist.add(11L);
			MboSetInfo hi = row.getThisMboSet().getMboSetInfo();
			if (hi.getMboValueInfo("status") != null && row.isNull("status")) row.setValue("status", status, 11L);
			if (hi.getMboValueInfo("changedate") != null && row.isNull("changedate")) row.setValue("changedate", date, 11L);
			if (hi.getMboValueInfo("changeby") != null && row.isNull("changeby")) row.setValue("changeby", getUserName(), 11L);
			if (hi.getMboValueInfo("memo") != null) row.setValue("memo", memo, 11L);
		}
		h.postStatusChange(cur, status, date, memo);
	}
}
