// Stand-in for the host: the communication template of an escalation notification.
package psdi.app.escalation;

import java.rmi.RemoteException;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class FldEscNotificatTemplId extends MAXTableDomain {
	public FldEscNotificatTemplId(MboValue mbv) throws MXException, RemoteException {
		super(mbv);
		setRelationship("COMMTEMPLATE", "templateid = :" + mbv.getAttributeName());
		setErrorMessage("commtemplate", "invalidtemplate");
	}
}
