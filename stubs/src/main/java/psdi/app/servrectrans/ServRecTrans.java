// Stand-in for the host: a service receipt transaction (a service received against a work order).
package psdi.app.servrectrans;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class ServRecTrans extends Mbo implements ServRecTransRemote {
	public ServRecTrans(MboSet ms) throws RemoteException { super(ms); }

	// The keys of the owning work order; cost starts at zero.
	public void add() throws MXException, RemoteException {
		super.add();
		setValue("linecost", 0.0, 11L);
		setValue("loadedcost", 0.0, 11L);
		MboRemote o = getOwner();
		if (o == null || !o.isBasedOn("WORKORDER")) return;
		setValue("refwo", o.getString("wonum"), 11L);
		setValue("siteid", o.getString("siteid"), 11L);
		setValue("orgid", o.getString("orgid"), 11L);
	}
}
