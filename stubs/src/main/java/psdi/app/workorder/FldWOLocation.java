// Stand-in for the host: the work order's location field; a new location is applied to the work order.
package psdi.app.workorder;

import java.rmi.RemoteException;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldWOLocation extends MboValueAdapter {
	public FldWOLocation(MboValue mbv) { super(mbv); }

	public void action() throws MXException, RemoteException { ((WO) getMboValue().getMbo()).applyAssetLoc(true); }
}
