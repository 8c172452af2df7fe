// Stand-in for the host: the rules of a row's status changes; by default any change is allowed and sets
// status (and statusdate when present).
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import psdi.util.MXException;

public class StatusHandler implements MboConstants {
	private final StatefulMbo mbo;

	public StatusHandler(StatefulMbo sm) { mbo = sm; }

	public StatefulMbo getMbo() { return mbo; }

	public void canChangeStatus(String current, String desired, long mod) throws MXException, RemoteException { }

	public void checkStatusChangeAuthorization(String desired) throws MXException, RemoteException { }

	public void changeStatus(String current, String desired, Date date, String memo) throws MXException, RemoteException {
		mbo.setValue("status", desired, 11L);
		if (mbo.getMboSetInfo().getMboValueInfo("statusdate") != null) mbo.setValue("statusdate", date, 11L);
	}

	public void updateMboForStatus(String desired) throws MXException, RemoteException { }

	public void postStatusChange(String current, String desired, Date date, String memo) throws MXException, RemoteException { }
}
