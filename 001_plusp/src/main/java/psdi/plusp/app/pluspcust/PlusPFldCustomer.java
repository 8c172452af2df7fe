package psdi.plusp.app.pluspcust;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

/**
 * A field holding a customer number, validated against PLUSPCUSTOMER.
 */
public class PlusPFldCustomer extends MAXTableDomain
{
    public PlusPFldCustomer(MboValue mbv)
    {
        super(mbv);
        String attr = getMboValue().getName();
        setRelationship("PLUSPCUSTOMER", "customer = :" + attr);
        setLookupKeyMapInOrder(new String[] {attr}, new String[] {"customer"});
    }
}
