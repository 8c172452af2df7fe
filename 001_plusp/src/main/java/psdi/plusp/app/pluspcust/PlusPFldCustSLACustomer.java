package psdi.plusp.app.pluspcust;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusPFldCustSLACustomer extends PlusPFldCustSACustomer
{
    public PlusPFldCustSLACustomer(MboValue mbv)
    throws RemoteException, MXException
    {
        super(mbv);
    }

    /**
     * Returns the list of customers that is relevant.
     * The list of customers that should be returned should NOT include
     * any customers that already appear in the SLA customer set.
     * @return psdi.mbo.MboSetRemote
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        // If the slanum is null then set an empty where clause
        // on this field.
        if (getMboValue().getMbo().isNull("slanum"))
        {
            setListCriteria("");
        }
        // Otherwise exclude customers already linked
        // to this SLA.
        else
        {
            setListCriteria("customer not in (select customer from pluspcustsla where slanum = :slanum)");
        }

        return super.getList();
    }
}
