/*
 * Holds the term rows of an agreement: each row it creates is a PlusPAgreeTerms, and adding rows
 * is refused unless the owning PlusPAgreement is in an editable status.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusPAgreeTermsSet extends MboSet implements PlusPAgreeTermsSetRemote {

    public PlusPAgreeTermsSet(MboServerInterface ms) throws MXException, RemoteException {
		super(ms);
    }
    
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
    	return new PlusPAgreeTerms(ms);
    }
    
    public void canAdd() throws MXException{
    	super.canAdd();
    	
    	MboRemote owner = getOwner();
    	// A null owner or an owner of another type skips the check; otherwise canPerformEdit
    	// throws unless the internal status is WAPPR, DRAFT or PNDREV.
    	if (owner instanceof PlusPAgreement){
    		((PlusPAgreement)owner).canPerformEdit();
    	}  	
    }
}
