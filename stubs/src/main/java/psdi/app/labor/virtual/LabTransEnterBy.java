// Stand-in for the host: the non-persistent header of the enter-labor-by-person dialog; its labor
// lines are plain transactions.
package psdi.app.labor.virtual;

import java.rmi.RemoteException;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;

public class LabTransEnterBy extends NonPersistentMbo {
	public LabTransEnterBy(MboSet ms) throws RemoteException { super(ms); }
}
