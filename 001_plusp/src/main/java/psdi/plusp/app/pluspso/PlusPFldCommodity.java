/*
 * Validates a commodity on a sales order against COMMODITIES and offers only child service
 * commodities of the provide or both service types. The lookup fills both commodity and commodity
 * group from the chosen row's commodity and parent.
 */
package psdi.plusp.app.pluspso;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusPFldCommodity extends MAXTableDomain
{

    public PlusPFldCommodity(MboValue mbv)
        throws MXException
    {
        super(mbv);
        setRelationship("COMMODITIES", "commodity = :commodity");
        addConditionalListWhere("commoditygroup", "1", "parent=:commoditygroup");
        String lookupMaxNames[] = {
            "commodity", "commoditygroup"
        };
        String lookupKeys[] = {
            "commodity", "parent"
        };
        setLookupKeyMapInOrder(lookupMaxNames, lookupKeys);
        setErrorMessage("commodity", "invalidcode");
    }

    public MboSetRemote getList()
        throws MXException, RemoteException
    {
        // This cast means the field must sit on a PlusPSalesOrder record.
        PlusPSalesOrder mbo = (PlusPSalesOrder)getMboValue().getMbo();
        String serviceTypes[] = {
            "BOTH", "PROVIDE"
        };
        String typeCodes = getTranslator().toExternalList("SERVICETYPE", serviceTypes, mbo);
        String criteria = (new StringBuffer("parent is not null and isservice=:yes and servicetype in (")).append(typeCodes).append(")").toString();
        // When editHist is set, the list is also tied to the current commodity group; otherwise
        // every qualifying child commodity is shown.
        if(mbo.editHist)
            criteria = (new StringBuffer(String.valueOf(criteria))).append(" and parent=:commoditygroup").toString();
        setListCriteria(criteria);
        return super.getList();
    }
}
