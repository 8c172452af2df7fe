/*
 * Set of agreement price schedules. It creates PlusPPriceSched rows, applies them to a subject
 * through PlusPAgreementFinder, and changes the status of each row in turn. It also builds the SQL
 * that finds approved schedules for a customer and object type, and asks the owning agreement's
 * canPerformEdit before a row is added.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.workorder.WO;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMboRemote;
import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreementSet;
import psdi.plusp.app.workorder.PlusPWorkorderUtil;
import psdi.util.MXException;

public class PlusPPriceSchedSet extends PlusPServiceAgreementSet implements PlusPPriceSchedSetRemote {

    public PlusPPriceSchedSet(MboServerInterface ms) throws RemoteException, MXException {

        super(ms);

    }

    /**
     * This Methods provides a way for subclasses of MboSet to specify the particular
     * mbo class to be used in creating mbos.  This method should be overridden with
     * a method to return a custom mbo.
     */
    @Override
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {

        return new PlusPPriceSched(this);

    }

    @Override
    public String[] apply(MboRemote subject) throws MXException, RemoteException {

        PlusPAgreementFinder finder = new PlusPAgreementFinder();

        return finder.applyPS(this, subject);

    }

    @Override
    public void changeStatus(String status, Date asOfDate, String memo, long accessModifier)

      throws RemoteException, MXException {

        if (!isEmpty()) {

            StatefulMboRemote mboStateful = null;

            // An empty set skips the loop. An exception from one row stops the loop, leaving later
            // rows unchanged.
            for (int i = 0; i < count(); i++) {

                // Each row must implement StatefulMboRemote, or the cast fails.
                mboStateful = (StatefulMboRemote)getMbo(i);

                mboStateful.changeStatus(status, asOfDate, memo, accessModifier);

            }

        }

    }

    @Override
    public void canAdd() throws MXException {

        super.canAdd();

        MboRemote owner = getOwner();

        if (owner instanceof PlusPAgreement) {

            ((PlusPAgreement)owner).canPerformEdit();

        }

    }

    public String getWhereClause(MboRemote parentMbo) throws MXException, RemoteException {

        // The prefix picked for the parent names the customer column read below, as prefix plus
        // "customer".
        String customerFldPrefix = PlusPAgreementFinder.getFieldPrefix(parentMbo);

        //maxobject
        String objectName = parentMbo.getName();

        if (parentMbo instanceof WO) {

            // For a work order, the class name from PlusPWorkorderUtil is used instead of the
            // object name.
            objectName = PlusPWorkorderUtil.getWOClassName(parentMbo);

        }

        // Status is matched against every value whose maxvalue is APPR in the agreement status
        // domain, so any synonym of approved qualifies.
        SqlFormat sql = new SqlFormat(

              "objectname = :1 and customer = :2 and status in (select value from synonymdomain "

              + "where maxvalue = 'APPR' and domainid = 'PLUSPAGREESTATUS')");

        // Parameters are bound through SqlFormat with the named attributes' types, so values are
        // formatted for SQL rather than pasted into the text.
        sql.setObject(1, "MAXOBJECT", "OBJECTNAME", objectName);

        sql.setObject(2, "PLUSPCUSTOMER", "CUSTOMER", parentMbo.getString(customerFldPrefix + "customer"));

        return sql.format();

    }

}
