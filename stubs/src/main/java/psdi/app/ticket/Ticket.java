// Stand-in for the host: a ticket; its object (SR, INCIDENT, PROBLEM) gives its class and status list.
package psdi.app.ticket;

import java.rmi.RemoteException;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.MXException;

public class Ticket extends StatefulMbo implements TicketRemote {
	public Ticket(MboSet ms) throws RemoteException { super(ms); }

	public String getStatusListName() { return getName() + "STATUS"; }

	protected MboSetRemote getStatusHistory() throws MXException, RemoteException { return getMboSet("TKSTATUS"); }

	protected StatusHandler getStatusHandler() { return new StatusHandler(this); }

	public void add() throws MXException, RemoteException {
		super.add();
		// In this stub a new ticket's id is its unique id value, while the host numbers tickets
		// from an autokey.
		if (isNull("ticketid")) setValue("ticketid", String.valueOf(getUniqueIDValue()), 11L);
		if (isNull("class")) setValue("class", getTranslator().toExternalDefaultValue("TKCLASS", getName(), this), 11L);
		if (isNull("status")) setValue("status", getTranslator().toExternalDefaultValue(getStatusListName(), "NEW", this), 11L);
		setValue("statusdate", MXServer.getMXServer().getDate(), 11L);
		setValue("reportdate", MXServer.getMXServer().getDate(), 11L);
		setValue("historyflag", false, 11L);
	}

	// The template's id and the owner and priority it gives.
	public void applyTemplate(TKTemplateRemote template) throws MXException, RemoteException {
		if (template == null) return;
		setValue("templateid", template.getString("templateid"), NOACCESSCHECK);
		for (String a : new String[] {"ownergroup", "owner", "internalpriority"})
			if (!template.isNull(a)) setValue(a, template.getString(a), NOACCESSCHECK);
	}
}
