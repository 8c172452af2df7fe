package psdi.plusp.app.sla;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatusHandler;
import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreement;
import psdi.util.MXException;

/**
 * An SLA record: a service agreement whose escalation is reached through its escalation attribute,
 * as a response plan's is.
 */
public class PlusPSLA extends PlusPServiceAgreement implements PlusPSLARemote
{
    public PlusPSLA(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected StatusHandler getStatusHandler()
    {
        return new StatusHandler(this);
    }

    protected MboSetRemote getStatusHistory()
    {
        return null;
    }

    public String getStatusListName()
    {
        return "SLASTATUS";
    }
}
