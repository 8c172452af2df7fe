package psdi.plusp.app.pluspcust;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusPFldCustRPCustomer extends PlusPFldCustSACustomer
{
    public PlusPFldCustRPCustomer(MboValue mbv)
    {
        super(mbv);
    }

    /**
     * Returns the list of customers that is relevant.
     * The list of customers that should be returned should NOT include
     * any customers that already appear in the response plan customer set.
     * @return psdi.mbo.MboSetRemote
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        // If the responseplan is null then set an empty where clause
        // on this field.
        if (getMboValue().getMbo().isNull("responseplan"))
        {
            setListCriteria("");
        }
        // Otherwise exclude customers already linked
        // to this response plan.
        else
        {
            setListCriteria("customer not in (select customer from pluspcustrp where responseplan = :responseplan)");
        }

        return super.getList();
    }
}
