// Stand-in for the host: the remote view of a row with a status.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import psdi.util.MXException;

public interface StatefulMboRemote extends MboRemote {
	String getInternalStatus() throws MXException, RemoteException;

	String getStatusListName() throws RemoteException;

	void changeStatus(String status, Date date, String memo) throws MXException, RemoteException;

	void changeStatus(String status, Date date, String memo, long mod) throws MXException, RemoteException;
}
