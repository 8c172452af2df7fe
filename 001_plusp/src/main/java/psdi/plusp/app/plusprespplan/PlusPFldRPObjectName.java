package psdi.plusp.app.plusprespplan;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * The object a response plan applies to: the job plan, ticket template and calendar fields follow it.
 */
public class PlusPFldRPObjectName extends MboValueAdapter
{
    public PlusPFldRPObjectName(MboValue mbv)
    {
        super(mbv);
    }

    public void action() throws MXException, RemoteException
    {
        super.action();
        PlusPResponsePlanRemote rp = (PlusPResponsePlanRemote)getMboValue().getMbo();
        rp.validateAgainstAppliesTo(getMboValue());
        rp.enableCalendarFields();
    }
}
