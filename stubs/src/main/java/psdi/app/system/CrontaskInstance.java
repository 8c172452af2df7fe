// Stand-in for the host: a cron task instance (a named, scheduled run of a cron task).
package psdi.app.system;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class CrontaskInstance extends Mbo implements CrontaskInstanceRemote {
	public CrontaskInstance(MboSet ms) throws RemoteException { super(ms); }
}
