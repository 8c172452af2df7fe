/*
 * Supplies the value list for a calculation field on a PlusPGBTrans record and, when the owning
 * record's internal status is WAPPR or CLOSE, switches that record's fields writable on init and
 * read-only once a value is chosen. Choosing a value also zeroes linePrice.
 */
package psdi.plusp.app.pluspbill;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.StatefulMboRemote;
import psdi.mbo.SynonymDomain;
import psdi.util.MXException;

public class PlusPFldGBTransCalculation extends SynonymDomain{

	public PlusPFldGBTransCalculation(MboValue mbv) throws MXException, RemoteException {
		super(mbv);
	}

	@Override
	public void init() throws MXException, RemoteException {
		super.init();
		setFieldsReadOnly(false);
	}
	
	@Override
	public void action() throws MXException, RemoteException {
		super.action();
		setFieldsReadOnly(true);
		// NOACCESSCHECK lets linePrice be zeroed even though the line above may have just made the
		// fields read-only.
		getMboValue("linePrice").setValue(0.0, MboConstants.NOACCESSCHECK);
	}
	
	private void setFieldsReadOnly(boolean action) throws MXException, RemoteException{
		MboRemote parent = getMboValue().getMbo().getOwner();
		// Without an owner there is no status to test, so field access stays as it is.
		if (parent==null)
			return;
		if (parent instanceof StatefulMboRemote){
			String status = parent.getString("status");
			StatefulMboRemote stateful = (StatefulMboRemote) parent;
			String synonymDomain = stateful.getStatusListName();
			
			// Translating to the internal value lets site-defined synonyms of WAPPR or CLOSE match
			// as well.
			String internal = getTranslator().toInternalString(synonymDomain, status, parent);
			if ("WAPPR".equalsIgnoreCase(internal) || "CLOSE".equalsIgnoreCase(internal)){
				((PlusPGBTrans) getMboValue().getMbo()).setFieldsReadOnly(action);
			}
		}
		
	}
	
	public MboSetRemote getList() throws MXException, RemoteException{
		// Offers only PLUSPGBCALC entries whose internal value is not FIXED.
		setListCriteria("maxvalue <> 'FIXED' and domainid='PLUSPGBCALC'");
		return super.getList();
	}
}
