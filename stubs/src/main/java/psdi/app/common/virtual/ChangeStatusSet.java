// Stand-in for the host: the change-status dialog. Its one row holds the new status, date and memo;
// on OK (execute) the owner, or each selected row of the owner's set, gets the change, each saved
// in the set getMboIntoSet gives for it.
package psdi.app.common.virtual;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

public abstract class ChangeStatusSet extends NonPersistentMboSet {
	public ChangeStatusSet(MboServerInterface ms) throws RemoteException { super(ms); }

	protected abstract void changeMboStatus(MboRemote target, MboRemote param) throws MXException, RemoteException;

	// The set the target row is changed and saved in.
	protected MboSetRemote getMboIntoSet(MboRemote mbo) throws MXException, RemoteException { return mbo.getThisMboSet(); }

	public void execute() throws MXException, RemoteException {
		MboRemote param = getMbo(0), owner = getOwner();
		Vector sel = owner.getThisMboSet().getSelection();
		List<?> targets = sel == null || sel.isEmpty() ? List.of(owner) : sel;
		for (Object o : targets) {
			MboRemote m = (MboRemote) o;
			MboSetRemote s = getMboIntoSet(m);
			MboRemote t = s == m.getThisMboSet() ? m : s.getMboForUniqueId(m.getUniqueIDValue());
			if (t == null) continue;
			changeMboStatus(t, param);
			s.save();
		}
	}
}
