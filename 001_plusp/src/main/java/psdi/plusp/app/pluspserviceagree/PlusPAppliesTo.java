package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * An applies-to row of a service agreement: it belongs to its owner through ownertable and ownerid.
 */
public class PlusPAppliesTo extends Mbo
{
    public PlusPAppliesTo(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void add() throws MXException, RemoteException
    {
        super.add();
        MboRemote owner = getOwner();
        if (owner instanceof PlusPServiceAgreement)
        {
            setValue("ownertable", owner.getName(), 11L);
            setValue("ownerid", owner.getString(((PlusPServiceAgreement)owner).getIdField()), 11L);
            if (getThisMboSet().getMboValueInfoStatic("orgid") != null)
                setValue("orgid", owner.getString("orgid"), 11L);
        }
    }

    /**
     * The description is the one of the record the row names, empty when it names none.
     */
    protected void setDescription(String object, String where) throws MXException, RemoteException
    {
        MboRemote named = getMboSet("$PLUSPDESC", object, where).getMbo(0);
        setValue("description", named == null ? "" : named.getString("description"), 11L);
    }
}
