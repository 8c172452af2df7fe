/*
 * Runs the inherited customer action on a bill record, then copies the selected customer's bill-to
 * address fields into the record. The agreement is cleared on every change, even when no customer
 * row is found. getList limits the choices to customers whose status is a synonym of ACTIVE.
 */
package psdi.plusp.app.pluspbill;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusPFldCustomer extends psdi.plusp.app.pluspcust.PlusPFldCustomer {

	public PlusPFldCustomer(MboValue mbv) {
		super(mbv);
	}

	public void action() throws MXException, java.rmi.RemoteException {
		super.action();
		//Copy the customer's bill-to address
		MboRemote toReceiveCopy = getMboValue().getMbo();
		// Row 0 of this field's related set is the chosen customer. When it is absent, the address
		// stays unchanged.
		MboRemote toBeCopied = getMboSet().getMbo(0);
		if (toBeCopied != null) {
			toReceiveCopy.setValue("billtostreetaddr", toBeCopied.getString("billtostreetadd"));
			toReceiveCopy.setValue("billtoaddressline2", toBeCopied.getString("billtoaddressline2"));
			toReceiveCopy.setValue("billtoaddressline3", toBeCopied.getString("billtoaddressline3"));
			toReceiveCopy.setValue("billtocity", toBeCopied.getString("billtocity"));
			toReceiveCopy.setValue("billtoregion", toBeCopied.getString("billtoregion"));
			toReceiveCopy.setValue("billtocounty", toBeCopied.getString("billtocounty"));
			toReceiveCopy.setValue("billtostateprov", toBeCopied.getString("billtostateprov"));
			toReceiveCopy.setValue("billtopostalcode", toBeCopied.getString("billtopostalcode"));
			toReceiveCopy.setValue("billtocountry", toBeCopied.getString("billtocountry"));			
		}	
		getMboValue("agreement").setValueNull(MboConstants.NOACCESSCHECK);		   		
    }
	
	public MboSetRemote getList()throws MXException, java.rmi.RemoteException {
		// Clears any earlier conditional where clause so that only the ACTIVE-status criteria
		// filters the list.
		clearConditionalListWhere();
		setListCriteria("status in (select value from synonymdomain where maxvalue='ACTIVE' and domainid='PLUSPCUSTSTATUS')");
		return super.getList();
    }


}
