/*
 * Remote view of an escalation set that adds a call taking an escalation task and an instance
 * name, callable over RMI.
 */
package psdi.plusp.app.escalation;

import java.rmi.RemoteException;

import psdi.app.escalation.EscalationSetRemote;
import psdi.app.escalation.engine.EscalationTask;

public interface PlusPEscalationSetRemote extends EscalationSetRemote
{
    public void postResponsePlanTaskToAfterCommit(EscalationTask task, String instanceName) throws RemoteException;
}
