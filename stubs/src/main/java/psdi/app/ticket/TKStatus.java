// Stand-in for the host: a ticket status history row; it records its ticket's new status.
package psdi.app.ticket;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class TKStatus extends Mbo {
	public TKStatus(MboSet ms) throws RemoteException { super(ms); }

	public void add() throws MXException, RemoteException {
		super.add();
		MboRemote o = getOwner();
		for (String a : new String[] {"ticketid", "class", "siteid", "orgid", "status"}) setValue(a, o.getString(a), 11L);
		setValue("changedate", MXServer.getMXServer().getDate(), 11L);
		setValue("changeby", getUserName(), 11L);
	}
}
