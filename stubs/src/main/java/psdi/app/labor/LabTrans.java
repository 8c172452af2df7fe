// Stand-in for the host: a labor transaction (hours of a craft on a work order or ticket).
package psdi.app.labor;

import java.rmi.RemoteException;
import java.time.ZoneId;
import java.util.Date;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class LabTrans extends Mbo implements LabTransRemote {
	public LabTrans(MboSet ms) throws RemoteException { super(ms); }

	// Host defaults: dates, who entered it, zero hours and cost, and the keys of the owning work
	// order or ticket.
	public void add() throws MXException, RemoteException {
		super.add();
		Date now = MXServer.getMXServer().getDate();
		setValue("transdate", now, 11L);
		setValue("enterdate", now, 11L);
		setValue("enterby", getUserName(), 11L);
		if (isNull("startdate")) setValue("startdate", Date.from(now.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant()), 11L);
		if (isNull("transtype")) setValue("transtype", getTranslator().toExternalDefaultValue("LTTYPE", "WORK", this), 11L);
		for (String a : new String[] {"regularhrs", "premiumpayhours", "payrate", "premiumpayrate", "linecost"})
			setValue(a, 0.0, 11L);
		setValue("outside", false, 11L);
		MboRemote o = getOwner();
		if (o == null) return;
		if (o.isBasedOn("WORKORDER")) setValue("refwo", o.getString("wonum"), 11L);
		else if (o.isBasedOn("TICKET")) {
			setValue("ticketid", o.getString("ticketid"), 11L);
			setValue("ticketclass", o.getString("class"), 11L);
		} else return;
		setValue("siteid", o.getString("siteid"), 11L);
		setValue("orgid", o.getString("orgid"), 11L);
	}

	// Run when the start date or time changes: the host picks the contract revision in force on
	// that date; the stand-in keeps no labor contracts.
	public void setContractRevision() throws MXException, RemoteException { }

	// Line cost = regular hours at the pay rate plus premium hours at the premium rate.
	void calculateLineCost() throws MXException, RemoteException {
		setValue("linecost", getDouble("regularhrs") * getDouble("payrate") + getDouble("premiumpayhours") * getDouble("premiumpayrate"), NOACCESSCHECK);
	}
}
