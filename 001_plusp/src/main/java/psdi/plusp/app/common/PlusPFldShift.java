/*
 * Lookup domain for a shift field. The list is limited to the record's organization and to shifts
 * that have work periods in the record's calendar. A calendar must be set before the list can
 * open.
 */
package psdi.plusp.app.common;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPFldShift extends MAXTableDomain
{

	String calendar = "calendar";
	String orgid = "orgid";
	/**
	 * Evaluated after super(mbv) returns, so this is the name of the attribute the domain is
	 * attached to.
	 */
	String shift = getMboValue().getMboValueInfo().getAttributeName();  
	
    public PlusPFldShift(MboValue mbv)
        throws RemoteException
    {
        super(mbv);
        setRelationship("SHIFT",orgid + " = :" +
                        orgid+" and " +
                        "shiftnum = :" +
                        shift);
        String source[] = {orgid, "shiftnum"};
        String target[] = {orgid, shift};
        addConditionalListWhere(orgid, "1", orgid+"=:"+orgid);
        // The subquery binds :calendar from the current record, so the list changes when the
        // calendar changes.
        setListCriteria( "shiftnum in ( select distinct shiftnum from workperiod where calnum = :"+calendar + " )");
		setLookupKeyMapInOrder(target,source);	
    }

	public MboSetRemote getList() throws MXException, RemoteException
	{
		// Runs before the list is built, so an empty calendar never reaches the subquery bind.
		checkCalendar();
		return super.getList() ;
	}

	private void checkCalendar()
    throws MXException, RemoteException
	{
		if(getMboValue().getMbo().isNull(calendar))
		{
			// Clears the shift first, so a shift is never kept without a calendar.
			getMboValue().setValueNull(MboConstants.NOACCESSCHECK);
			throw new MXApplicationException("pluspservprov", "calendarEmpty");
		}
	
	}
}
