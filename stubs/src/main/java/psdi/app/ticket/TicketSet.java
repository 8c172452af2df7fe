// Stand-in for the host: a set of tickets.
package psdi.app.ticket;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class TicketSet extends MboSet {
	public TicketSet(MboServerInterface ms) throws RemoteException { super(ms); }

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException { return new Ticket(ms); }
}
