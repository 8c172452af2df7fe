// Stand-in for the host: a set of an object without a table; its rows live in memory only.
package psdi.mbo;

import java.rmi.RemoteException;

public class NonPersistentMboSet extends MboSet implements NonPersistentMboSetRemote {
	public NonPersistentMboSet(MboServerInterface ms) throws RemoteException { super(ms); }
}
