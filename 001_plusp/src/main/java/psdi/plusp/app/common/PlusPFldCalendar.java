/*
 * Lookup domain for a calendar field, restricted to the record's organization. Choosing a value
 * clears the record's shift, and opening the list requires an organization.
 */
package psdi.plusp.app.common;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPFldCalendar extends MAXTableDomain
{
	String shift = "shift";
	String orgid = "orgid";
	/**
	 * Field initializers run after super(mbv) has returned, so getMboValue() is already set here.
	 * This holds the name of whatever attribute the domain is attached to.
	 */
	String calendar = getMboValue().getMboValueInfo().getAttributeName();
	

	public PlusPFldCalendar(MboValue mbv)
	throws MXException, RemoteException
	{
		super(mbv);
		addConditionalListWhere(orgid, "1", orgid+"=:"+orgid);
		setRelationship("CALENDAR","calnum=:"+calendar+" and "+orgid+" = :"+orgid);
		String source[] = {"orgid", "calnum"};
		String target[] = {orgid,calendar};
		// Maps CALENDAR.orgid to orgid and CALENDAR.calnum to the attached attribute, pairing
		// target and source arrays by position.
		setLookupKeyMapInOrder(target,source);	

	}
	private void checkCalcOrg()
	throws MXException, RemoteException
	{
		if(getMboValue().getMbo().isNull(orgid))
		{
			// The field is cleared before throwing so no value is kept without an organization.
			getMboValue().setValueNull(MboConstants.NOACCESSCHECK);
			throw new MXApplicationException("sla", "orgEmpty");
		}
	}

	public void action()
	throws MXException, RemoteException
	{
		super.action();
		// The shift is cleared because its valid values depend on the calendar; PlusPFldShift
		// lists only shifts with work periods in it.
		getMboValue().getMbo().setValueNull(this.shift,11L);
	}
	
	
	public MboSetRemote getList()
	throws MXException, RemoteException
	{
		checkCalcOrg();
		return super.getList();
	}

}
