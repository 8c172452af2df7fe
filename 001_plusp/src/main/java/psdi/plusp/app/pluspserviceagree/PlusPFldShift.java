/*
 * Validates a shift number against SHIFT records of the chosen organization and narrows the lookup
 * to shifts that have work periods in the record's calendar. The organization attribute is orgid
 * for price schedules and calendarorgid otherwise. The constructor picks it once, and both the
 * relationship and the lookup mapping use it. Listing requires a calendar: without one the value
 * is nulled and an error is raised.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPFldShift extends MAXTableDomain
{

    public PlusPFldShift(MboValue mbv)
        throws RemoteException
    {
        super(mbv);
        String attribute = getMboValue().getMboValueInfo().getAttributeName();
        calendar = "calendar";
        if(!mbv.getMbo().isBasedOn("PLUSPPRICESCHED"))
            orgid = "calendarorgid";
        else
            orgid = "orgid";
        // For an attribute SHIFT on a record that is not a price schedule, the clause reads "orgid
        // = :calendarorgid and shiftnum = :SHIFT".
        setRelationship("SHIFT", (new StringBuffer("orgid = :")).append(orgid).append(" and shiftnum = :").append(attribute).toString());
        String lookupKeys[] = {
            "orgid", "shiftnum"
        };
        String autoKeys[] = {
            orgid, "shift"
        };
        // The lookup's orgid and shiftnum fill the record's organization attribute and its shift
        // attribute, in that order.
        setLookupKeyMapInOrder(autoKeys, lookupKeys);
    }

    public MboSetRemote getList()
        throws MXException, RemoteException
    {
        calendar = "calendar";
        checkCalendar();
        MboRemote mbo = getMboValue().getMbo();
        if(!mbo.isNull(calendar))
            setListCriteria((new StringBuffer("orgid=:")).append(orgid).append(" and shiftnum in ( select distinct shiftnum from workperiod where calnum = :").append(calendar).append(" )").toString());
        return super.getList();
    }

    private void checkCalendar()
        throws MXException, RemoteException
    {
        if(getMboValue().getMbo().isNull(calendar))
        {
            // Clears the field before throwing, so no stale shift remains when the calendar is
            // empty.
            getMboValue().setValueNull(11L);
            throw new MXApplicationException("pluspservprov", "calendarEmpty");
        } else
        {
            return;
        }
    }

    private String calendar;
    private String orgid;
}
