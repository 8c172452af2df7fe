// Stand-in for the host: start date and time of a labor line; a change picks the contract revision.
package psdi.app.labor;

import java.rmi.RemoteException;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

public class FldLabTransStartDate extends MboValueAdapter {
	public FldLabTransStartDate(MboValue mbv) { super(mbv); }

	public void action() throws MXException, RemoteException { ((LabTrans) getMboValue().getMbo()).setContractRevision(); }
}
