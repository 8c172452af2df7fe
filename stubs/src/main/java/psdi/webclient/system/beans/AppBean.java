// Stand-in for the host: the main bean of an application (its record, save and delete).
package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class AppBean extends DataBean {
	// The app opens on the first record of its set.
	public void initializeApp() throws MXException, RemoteException {
		getMboSet().moveFirst();
		setCurrentRow(0);
	}

	public int SAVE() throws MXException, RemoteException {
		save();
		return 1;
	}

	public void save() throws MXException, RemoteException {
		getMboSet().save();
		fireDataChangedEvent();
	}

	public int DELETE() throws MXException, RemoteException {
		MboRemote m = getMbo();
		if (m != null) {
			m.delete();
			save();
		}
		return 1;
	}

	// Every bean of the app shows the data again.
	public void fireDataChangedEvent() { for (DataBean b : app.getBeans()) b.invalidateTableData(); }

	// Asked before leaving a record: pending changes raise the save-or-continue question.
	public boolean saveYesNoCheck() throws MXException {
		try {
			MboRemote m = getMbo();
			if (m != null && m.toBeSaved()) throw new MXApplicationException("jspmessages", "savecontinue");
		} catch (RemoteException e) {
			handleRemoteException(e);
		}
		return true;
	}
}
