/*
 * Validates and lists actions for a field whose attribute name becomes the bind variable in the
 * ACTION relationship. Each time the list or validation set is requested, the owner chain is
 * walked three levels up, and if that ancestor is a response plan the list is narrowed to
 * non-group actions for the plan's object. New records get the field marked required.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.Translate;
import psdi.util.MXException;

public class PlusPFldActionGroupMember extends MAXTableDomain
{

    public PlusPFldActionGroupMember(MboValue mbv)
        throws RemoteException, MXException
    {
        super(mbv);
        String thisAttr = getMboValue().getAttributeName();
        // For an attribute named X, the relationship clause reads "action =:X", so the stored
        // value is matched against the action column.
        setRelationship("ACTION", (new StringBuffer("action =:")).append(thisAttr).toString());
        setErrorMessage("action", "NotValidAction");
        resetListCriteria();
    }

    private void resetListCriteria()
        throws RemoteException, MXException
    {
        MboRemote owner = getMboValue().getMbo().getOwner();
        if(owner == null)
            return;
        // Any getOwner step can return null when the record is not nested deeply enough, and the
        // criteria are then left as they were.
        owner = owner.getOwner();
        if(owner == null)
            return;
        owner = owner.getOwner();
        if(owner == null)
            return;
        if(!owner.isBasedOn("PLUSPRESPPLAN"))
        {
            return;
        } else
        {
            Translate tr = getMboValue().getMbo().getTranslator();
            String type = tr.toExternalList("ACTIONTYPE", "GROUP");
            String objname = owner.getString("objectname");
            // The group type codes come from the translator's external list, and the plan's
            // objectname is placed inside the quoted literal.
            setListCriteria((new StringBuffer("type not in(")).append(type).append(") and objectname in ('").append(objname).append("')").toString());
            return;
        }
    }

    public MboSetRemote getList()
        throws MXException, RemoteException
    {
        // Recomputed here and in getMboSet, so the criteria follow the owner chain at the time of
        // the request rather than at construction.
        resetListCriteria();
        return super.getList();
    }

    public MboSetRemote getMboSet()
        throws MXException, RemoteException
    {
        resetListCriteria();
        return super.getMboSet();
    }

    @Override
	public void initValue()
        throws MXException, RemoteException
    {
        super.initValue();
        getMboValue().setFlag(MboConstants.REQUIRED, true);
    }
}
