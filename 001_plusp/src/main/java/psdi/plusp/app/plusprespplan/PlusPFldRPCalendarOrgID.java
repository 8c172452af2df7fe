package psdi.plusp.app.plusprespplan;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * The organization of a response plan's calendar: the shift follows it (see enableCalendarFields).
 */
public class PlusPFldRPCalendarOrgID extends MboValueAdapter
{
    public PlusPFldRPCalendarOrgID(MboValue mbv)
    {
        super(mbv);
    }

    public void action() throws MXException, RemoteException
    {
        super.action();
        ((PlusPResponsePlanRemote)getMboValue().getMbo()).enableCalendarFields();
    }
}
