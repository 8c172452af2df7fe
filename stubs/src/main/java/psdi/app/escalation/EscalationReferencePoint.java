// Stand-in for the host: a reference point of an escalation (when, relative to its records, it fires).
package psdi.app.escalation;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class EscalationReferencePoint extends Mbo implements EscalationReferencePointRemote {
	public EscalationReferencePoint(MboSet ms) throws RemoteException { super(ms); }

	// Its id, the next number within the escalation, and the owning escalation.
	public void add() throws MXException, RemoteException {
		super.add();
		setValue("refpointid", getUniqueIDValue(), 11L);
		setValue("refpointnum", getThisMboSet().count(), 11L);
		MboRemote o = getOwner();
		if (o != null && o.isBasedOn("ESCALATION")) setValue("escalation", o.getString("escalation"), 11L);
	}
}
