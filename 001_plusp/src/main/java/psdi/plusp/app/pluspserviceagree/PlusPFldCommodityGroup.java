/*
 * Passes the parent field class a list filter limiting commodity groups to service entries whose
 * SERVICETYPE synonym maps to BOTH or PROVIDE.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;

public class PlusPFldCommodityGroup extends psdi.plusp.app.pluspcustagree.PlusPFldCommodityGroup
{

    public PlusPFldCommodityGroup(MboValue mbv)
        throws RemoteException
    {
        super(mbv, null,"isservice = :yes and servicetype in (select value from synonymdomain where domainid = 'SERVICETYPE' and maxvalue in ('BOTH', 'PROVIDE'))");
    }
}
