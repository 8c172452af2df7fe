/*
 * Remote call telling whether a ticket's internal status is CLOSED.
 */
package psdi.plusp.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusPTicketRemote extends MboRemote {
	public boolean isClosed() throws MXException, RemoteException;
}
