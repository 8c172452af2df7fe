// Stand-in for the host: a bean over a set and its current row, with the table it shows.
package psdi.webclient.system.beans;

import java.rmi.RemoteException;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

public class DataBean {
	protected WebClientSession sessionContext;
	protected AppInstance app;
	private MboSetRemote mboSet;
	private int currentRow;
	// Rows the table shows; -1 when they must be read again.
	private int tableRows = -1;

	public void setup(WebClientSession session, AppInstance app, MboSetRemote set) {
		sessionContext = session; this.app = app; mboSet = set;
	}

	public MboSetRemote getMboSet() { return mboSet; }

	public MboRemote getMbo() throws MXException, RemoteException { return getMbo(currentRow); }

	public MboRemote getMbo(int row) throws MXException, RemoteException { return mboSet == null ? null : mboSet.getMbo(row); }

	public int getCurrentRow() { return currentRow; }

	public void setCurrentRow(int row) { currentRow = row; }

	public synchronized void setValue(int nRow, String attribute, String value, long accessModifier) throws MXException {
		try {
			getMbo(nRow).setValue(attribute, value, accessModifier);
		} catch (RemoteException e) {
			handleRemoteException(e);
		}
	}

	// Adds a row and makes it current.
	public int addrow() throws MXException {
		try {
			MboRemote m = mboSet.add();
			for (int i = 0; mboSet.getMbo(i) != null; i++)
				if (mboSet.getMbo(i) == m) currentRow = i;
			invalidateTableData();
		} catch (RemoteException e) {
			handleRemoteException(e);
		}
		return 1;
	}

	// Marks the current row deleted, or undeletes it.
	public int toggledeleterow() throws MXException {
		try {
			MboRemote m = getMbo();
			if (m == null) return 1;
			if (m.toBeDeleted()) m.undelete();
			else m.delete();
		} catch (RemoteException e) {
			handleRemoteException(e);
		}
		return 1;
	}

	public void setQbe(String attribute, String value) throws MXException, RemoteException { mboSet.setQbe(attribute, value); }

	public void reset() throws MXException, RemoteException {
		mboSet.reset();
		currentRow = 0;
		invalidateTableData();
	}

	public void invalidateTableData() { tableRows = -1; }

	public void reloadTable() throws MXException {
		try {
			tableRows = mboSet.count();
		} catch (RemoteException e) {
			handleRemoteException(e);
		}
	}

	public int getTableRows() { return tableRows; }

	public void handleRemoteException(RemoteException e) throws MXException { throw new MXSystemException("system", "remoteexception", e); }
}
