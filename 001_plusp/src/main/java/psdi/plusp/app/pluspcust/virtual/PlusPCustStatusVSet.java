/*
 * Backs a non-persistent change-status set for customers, whose rows are PlusPCustStatusV records.
 * It hands each target customer the chosen status, change date and memo through changeStatus. The
 * targets are a fresh set filtered to the given customer when that customer's own set has selected
 * rows, and otherwise the owner's set.
 */
package psdi.plusp.app.pluspcust.virtual;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.app.common.virtual.ChangeStatusSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMboRemote;
import psdi.plusp.app.pluspcust.PlusPCustomerRemote;
import psdi.util.MXException;

public class PlusPCustStatusVSet extends ChangeStatusSet implements NonPersistentMboSetRemote
{
    public PlusPCustStatusVSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms)
    throws MXException, RemoteException
    {
        return new PlusPCustStatusV(ms);
    }

    protected void changeMboStatus(MboRemote customer, MboRemote param)
    throws MXException, RemoteException
    {
        ((StatefulMboRemote)customer).changeStatus(param.getString(
            "status"), param.getDate("changedate"), param.getString("memo"));
    }
    
    protected MboSetRemote getMboIntoSet(MboRemote mbo)
	  throws MXException, RemoteException
	{
		MboSetRemote csSet = mbo.getThisMboSet();
		Vector selection = csSet.getSelection();
		
		// A null selection and an empty selection both fall back to the owner's set.
		boolean doneUsingSelect = selection != null && !selection.isEmpty();
	
		MboSetRemote changeSet = null;
		//if there's no selection then changeSet will be based on getOwner
		if(doneUsingSelect){
			// Opens a new set of the same object type under this set's user, narrowed to the one
			// customer by binding :customer from the given record.
			changeSet = getMboServer().getMboSet(((PlusPCustomerRemote)mbo).getName(), getUserInfo());
			SqlFormat sqf = new SqlFormat(mbo, "customer = :customer");
			changeSet.setWhere(sqf.format());
		}else{
			changeSet = getOwner().getThisMboSet();
		}
			
		
		return changeSet;
	}
}
