/*
 * Validates an organization against active ORGANIZATION records, lists only active ones, and maps
 * the lookup's orgid back to the field. After a valid change, the owning record's siteid is
 * cleared.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusPFldOrgID extends MAXTableDomain
{

    public PlusPFldOrgID(MboValue mbv)
    {
        super(mbv);
        setRelationship("ORGANIZATION", "orgid = :orgid and active = :yes");
        setListCriteria("active=:yes");
        String lookupMaxNames[] = {
            "orgid"
        };
        String lookupKeys[] = {
            "orgid"
        };
        setLookupKeyMapInOrder(lookupMaxNames, lookupKeys);
    }

    public void action()
        throws MXException, RemoteException
    {
        super.action();
        Mbo mbo = getMboValue().getMbo();
        if(mbo == null)
        {
            return;
        } else
        {
            // NOACCESSCHECK lets the clear go through even when siteid is read-only for the user.
            mbo.setValue("siteid", (String)null, MboConstants.NOACCESSCHECK);
            return;
        }
    }
}
