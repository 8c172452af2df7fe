/*
 * Response plan set: it makes PlusPResponsePlan rows, hands apply to PlusPRPFinder, and builds the
 * where clause that picks the candidate plans for a record.
 */
package psdi.plusp.app.plusprespplan;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreementSet;
import psdi.util.MXException;

public class PlusPResponsePlanSet extends PlusPServiceAgreementSet
{
    public PlusPResponsePlanSet(MboServerInterface ms) throws RemoteException, MXException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusPResponsePlan(ms);
    }

    public String[] apply(MboRemote subject) throws MXException, RemoteException
    {
        return new PlusPRPFinder().applyRP(this, subject);
    }

    /**
     * Active response plans for the subject's object that are linked to no customer or to the
     * subject's customer.
     */
    public String getWhereClause(MboRemote subject) throws MXException, RemoteException
    {
        // A record whose object has a pluspcustomer attribute is matched on it; any other record
        // is matched on customer.
        String customer = subject.getThisMboSet().getMboValueInfoStatic("pluspcustomer") != null ? "pluspcustomer" : "customer";
        // A plan linked to customers through pluspcustrp qualifies only when the subject's
        // customer is among them, while a plan with no such link serves every customer; the status
        // may be any synonym of ACTIVE.
        SqlFormat sql = new SqlFormat("servicetype = 'RP' and objectname = :1 and status in (select value from synonymdomain "
            + "where maxvalue = 'ACTIVE' and domainid = 'PLUSPRPSTATUS') and (not exists (select 1 from pluspcustrp c where c.responseplan = pluspservagree.sanum) "
            + "or sanum in (select responseplan from pluspcustrp where customer = :2))");
        sql.setObject(1, "MAXOBJECT", "OBJECTNAME", subject.getName());
        sql.setObject(2, "PLUSPCUSTOMER", "CUSTOMER", subject.getString(customer));
        return sql.format();
    }
}
