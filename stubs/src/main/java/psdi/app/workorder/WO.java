// Stand-in for the host: the work order (also its activity and change objects on the same table).
package psdi.app.workorder;

import java.rmi.RemoteException;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.server.MXServer;
import psdi.util.MXException;

public class WO extends StatefulMbo implements WORemote {
	public WO(MboSet ms) throws RemoteException { super(ms); }

	public String getStatusListName() { return "WOSTATUS"; }

	protected MboSetRemote getStatusHistory() throws MXException, RemoteException { return getMboSet("WOSTATUS"); }

	protected StatusHandler getStatusHandler() { return new StatusHandler(this); }

	// Host defaults: a key, the class of the object (WOACTIVITY -> ACTIVITY), WAPPR, and the keys of
	// an owning record; a work order added under another one is its child (a task for activities).
	public void add() throws MXException, RemoteException {
		super.add();
		String n = getName();
		if (isNull("wonum")) setValue("wonum", String.valueOf(getUniqueIDValue()), 11L);
		if (isNull("woclass")) setValue("woclass", n.startsWith("WO") && !n.equals("WORKORDER") ? n.substring(2) : "WORKORDER", 11L);
		if (isNull("status")) setValue("status", getTranslator().toExternalDefaultValue("WOSTATUS", "WAPPR", this), 11L);
		setValue("statusdate", MXServer.getMXServer().getDate(), 11L);
		setValue("reportdate", MXServer.getMXServer().getDate(), 11L);
		setValue("historyflag", false, 11L);
		setValue("istask", false, 11L);
		MboRemote o = getOwner();
		if (o != null && canPropagateKey()) {
			if (!o.isNull("siteid")) setValue("siteid", o.getString("siteid"), 11L);
			if (!o.isNull("orgid")) setValue("orgid", o.getString("orgid"), 11L);
			if (o.isBasedOn("WORKORDER")) {
				setValue("parent", o.getString("wonum"), 11L);
				setValue("istask", isBasedOn("WOACTIVITY"), 11L);
			}
		}
	}

	// The host keeps WOANCESTOR: a new work order (or one given another parent) gets its parent at level 1
	// and the parent's ancestors one level further.
	protected void save() throws MXException, RemoteException {
		super.save();
		if (toBeDeleted() || !toBeAdded() && !isModified("parent")) return;
		MboSetRemote anc = getMboSet("$WOANCESTOR", "WOANCESTOR", "wonum = :wonum and siteid = :siteid");
		anc.deleteAll(11L);
		if (isNull("parent")) return;
		MboSetRemote up = getMboSet("$PARENTANCESTOR", "WOANCESTOR", "wonum = :parent and siteid = :siteid");
		for (int i = -1; i < up.count(); i++) {
			MboRemote a = anc.addAtEnd(11L);
			a.setValue("wonum", getString("wonum"), 11L);
			a.setValue("siteid", getString("siteid"), 11L);
			a.setValue("ancestor", i < 0 ? getString("parent") : up.getMbo(i).getString("ancestor"), 11L);
			a.setValue("hierarchylevels", i < 0 ? 1 : up.getMbo(i).getInt("hierarchylevels") + 1, 11L);
		}
	}

	// Whether the keys of the owning record are copied into a new work order.
	public boolean canPropagateKey() throws MXException, RemoteException { return true; }

	// Run when the location (or asset) of the work order changes; the base work order takes
	// nothing more from them.
	public void applyAssetLoc(boolean calcSafetyPlan) throws MXException, RemoteException { }

	// The work order with this number that was combined into this one, or null.
	public MboRemote getWoFromCombined(String wonum) throws MXException, RemoteException {
		SqlFormat sqf = new SqlFormat(this, "wonum = :1 and siteid = :siteid and combinedwonum = :wonum");
		sqf.setObject(1, "WORKORDER", "WONUM", wonum);
		return getMboSet("$COMBINED_" + wonum, "WORKORDER", sqf.format()).getMbo(0);
	}

	// A copy gets its own number and status.
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {
		String a = mvi.getName();
		return a.equals("WONUM") || a.equals("STATUS") || a.equals("STATUSDATE") || a.equals("HISTORYFLAG") || super.skipCopyField(mvi);
	}
}
