// Stand-in for the host: a set of cron task definitions.
package psdi.app.system;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class CrontaskDefSet extends MboSet implements CrontaskDefSetRemote {
	public CrontaskDefSet(MboServerInterface ms) throws RemoteException { super(ms); }

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException { return new CrontaskDef(ms); }
}
