/*
 * Remote view of an escalation that adds one call, externalEscalation, which can fail with a
 * server or RMI error.
 */
package psdi.plusp.app.escalation;

import java.rmi.RemoteException;

import psdi.app.escalation.EscalationRemote;
import psdi.util.MXException;

public interface PlusPEscalationRemote extends EscalationRemote
{
    public void externalEscalation() throws MXException, RemoteException;
}
