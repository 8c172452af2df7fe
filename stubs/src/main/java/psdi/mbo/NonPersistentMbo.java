// Stand-in for the host: a row of an object without a table.
package psdi.mbo;

import java.rmi.RemoteException;

public class NonPersistentMbo extends Mbo implements NonPersistentMboRemote {
	public NonPersistentMbo(MboSet ms) throws RemoteException { super(ms); }
}
