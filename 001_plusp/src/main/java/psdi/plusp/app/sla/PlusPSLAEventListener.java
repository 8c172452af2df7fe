/*
 * Guards escalations that service agreements use: checkEscalations throws escalationInUse, naming
 * the first agreement found whose escalation attribute holds this escalation.
 */
package psdi.plusp.app.sla;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.plusp.app.escalation.PlusPEscalation;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPSLAEventListener
{
    /**
     * Refuses to let an escalation go while a service agreement still uses it.
     */
    public static void checkEscalations(PlusPEscalation escalation) throws MXException, RemoteException
    {
        // Fetching the first match is enough; its sanum fills the message.
        MboRemote sa = escalation.getMboSet("$PLUSPSAESC", "PLUSPSERVAGREE", "escalation = :escalation").getMbo(0);
        if (sa != null)
            throw new MXApplicationException("pluspescalation", "escalationInUse", new Object[] {sa.getString("sanum")});
    }
}
