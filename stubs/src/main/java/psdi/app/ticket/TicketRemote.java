// Stand-in for the host: the remote face of a ticket (service request, incident, problem).
package psdi.app.ticket;

import java.rmi.RemoteException;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface TicketRemote extends StatefulMboRemote {
	void applyTemplate(TKTemplateRemote template) throws MXException, RemoteException;
}
