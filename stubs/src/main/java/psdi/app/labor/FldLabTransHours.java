// Stand-in for the host: hours and pay rate fields of a labor line; a change recomputes the line cost.
package psdi.app.labor;

import java.rmi.RemoteException;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldLabTransHours extends MboValueAdapter {
	public FldLabTransHours(MboValue mbv) { super(mbv); }

	public void action() throws MXException, RemoteException { ((LabTrans) getMboValue().getMbo()).calculateLineCost(); }
}
