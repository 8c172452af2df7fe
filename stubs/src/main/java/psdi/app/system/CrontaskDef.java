// Stand-in for the host: a cron task definition.
package psdi.app.system;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class CrontaskDef extends Mbo implements CrontaskDefRemote {
	public CrontaskDef(MboSet ms) throws RemoteException { super(ms); }
}
