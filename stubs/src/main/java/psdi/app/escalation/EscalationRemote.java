// Stand-in for the host: the remote face of an escalation.
package psdi.app.escalation;

import java.rmi.RemoteException;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface EscalationRemote extends MboRemote {
	boolean isEscalationActive() throws MXException, RemoteException;

	void activateCronTaskInstance() throws MXException, RemoteException;

	void deactivateCronTaskInstance() throws MXException, RemoteException;
}
