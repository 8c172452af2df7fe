// Stand-in for the host: the hooks of a field class.
package psdi.mbo;

import java.rmi.RemoteException;
import psdi.util.MXException;

public interface MboValueListener {
	void init() throws MXException, RemoteException;

	void initValue() throws MXException, RemoteException;

	void validate() throws MXException, RemoteException;

	void action() throws MXException, RemoteException;

	MboSetRemote getList() throws MXException, RemoteException;
}
