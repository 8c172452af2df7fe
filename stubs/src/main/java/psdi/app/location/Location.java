// Stand-in for the host: a location.
package psdi.app.location;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

public class Location extends Mbo implements LocationRemote {
	// True on a row made by duplicate().
	protected boolean isDuplicated;

	public Location(MboSet ms) throws RemoteException { super(ms); }

	public MboRemote duplicate() throws MXException, RemoteException {
		Location l = (Location) super.duplicate();
		l.isDuplicated = true;
		return l;
	}

	// A copy needs a location code of its own.
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {
		return mvi.getName().equals("LOCATION") || super.skipCopyField(mvi);
	}
}
