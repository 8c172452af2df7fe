package psdi.plusp.app.pluspcust;

import psdi.mbo.MboValue;

/**
 * The customer of a service agreement's customer row.
 */
public class PlusPFldCustSACustomer extends PlusPFldCustomer
{
    public PlusPFldCustSACustomer(MboValue mbv)
    {
        super(mbv);
    }
}
