// Stand-in for the host: a work order status history row; it records its work order's new status.
package psdi.app.workorder;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class WOStatus extends Mbo {
	public WOStatus(MboSet ms) throws RemoteException { super(ms); }

	public void add() throws MXException, RemoteException {
		super.add();
		MboRemote o = getOwner();
		for (String a : new String[] {"wonum", "siteid", "orgid", "status"}) setValue(a, o.getString(a), 11L);
		setValue("changedate", MXServer.getMXServer().getDate(), 11L);
		setValue("changeby", getUserName(), 11L);
	}
}
