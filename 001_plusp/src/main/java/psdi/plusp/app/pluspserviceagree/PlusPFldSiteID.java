/*
 * Validates a site against active SITE records and keeps the owning record's organization in step
 * with it. After a change, records named PLUSPAPPLASSET lose their asset type and number, with
 * asset number and the site made required, and PLUSPAPPLLOC records lose their location; both then
 * refresh their description. The list is limited to active sites and, for location records that
 * have an organization, to that organization.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.app.site.SiteRemote;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusPFldSiteID extends MAXTableDomain
{

    public PlusPFldSiteID(MboValue mbv)
    {
        super(mbv);
        setRelationship("SITE", "siteid = :siteid and active = :yes");
        setListCriteria("active = :yes");
        String[] lookupMaxNames = {
                "siteid"
            };
        String lookupKeys[] = {
                "siteid"
            };
        setLookupKeyMapInOrder(lookupMaxNames, lookupKeys);
    }

    public void action()
        throws MXException, RemoteException
    {
        super.action();
        MboValue mboValue = getMboValue();
        Mbo mbo;
        String mboName;
        // Assigns mbo inside the condition; a missing value or a missing record ends the action
        // before anything is changed.
        if(mboValue == null || (mbo = getMboValue().getMbo()) == null)
            return;
        mboName = mbo.getName();
        // Record names are trimmed and compared ignoring case.
        if(mboName.trim().equalsIgnoreCase("PLUSPAPPLASSET"))
        {
            mbo.setValueNull("assettype", 11L);
            mbo.setValueNull("assetnum", 11L);
            mbo.setFieldFlag("assettype", MboConstants.REQUIRED, false);
            mbo.setFieldFlag("assetnum", MboConstants.REQUIRED, true);
            mboValue.setFlag(MboConstants.REQUIRED, true);
            ((PlusPAppliesToAssetRemote)mbo).setDescription();
        } else
        if(mboName.trim().equalsIgnoreCase("PLUSPAPPLLOC"))
        {
            mbo.setValueNull("location");
            ((PlusPAppliesToLocRemote)mbo).setDescription();
        }
        // Reads the first record of the SITE relationship for the new siteid; when none exists,
        // orgid keeps its current value.
        SiteRemote siteMbo = (SiteRemote)mbo.getMboSet("SITE", "SITE", "siteid = :siteid").getMbo(0);
        if(siteMbo != null)
            mbo.setValue("orgid", siteMbo.getString("orgid"), 11L);
    }

    public MboSetRemote getList()
        throws MXException, RemoteException
    {
        String listCriteria = "active = :yes";
        String mboName;
        Mbo mbo = getMboValue().getMbo();
        if(mbo != null)
        {
            mboName = mbo.getName();
            // Asset records get no organization filter, so any active site can be chosen there.
            if(mboName.trim().equalsIgnoreCase("PLUSPAPPLLOC") && !getMboValue().getMbo().isNull("orgid"))
                listCriteria = listCriteria.concat(" and orgid = :orgid");
        }
        setListCriteria(listCriteria);
        return super.getList();
    }

    public void setValueFromLookup(MboRemote mboremote)
        throws MXException, RemoteException
    {
        super.setValueFromLookup(mboremote);
        Mbo mbo = getMboValue().getMbo();
        // Copies the chosen site's orgid straight from the lookup record, without the SITE query
        // that action performs.
        mbo.setValue("orgid", mboremote.getString("orgid"), 11L);
    }
}
