// Stand-in for the host: the server side that hands out sets.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public interface MboServerInterface {
	MboSetRemote getMboSet(String name, UserInfo user) throws MXException, RemoteException;

	MXServer.MaxVars getMaxVar();

	Date getDate();
}
