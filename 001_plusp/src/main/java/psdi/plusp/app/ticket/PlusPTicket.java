package psdi.plusp.app.ticket;

import java.rmi.RemoteException;

import psdi.app.ticket.Ticket;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Ticket carrying the add-on's customer, agreement and price fields (prefixed "plusp").
 */
public class PlusPTicket extends Ticket implements PlusPTicketRemote {
	public PlusPTicket(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	/** The ticket's status maps to CLOSED: its fees and charges are then read only. */
	public boolean isClosed() throws MXException, RemoteException {
		return "CLOSED".equals(getInternalStatus());
	}
}
