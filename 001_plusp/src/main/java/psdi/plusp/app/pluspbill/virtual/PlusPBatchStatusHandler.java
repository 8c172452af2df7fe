/*
 * Validates and applies bill batch status changes using a fixed transition table. On a move into
 * BILLED it rolls each billable line's billed price and tax into the matching agreement and price
 * schedule revisions. Each status change also writes one history record per bill line, carrying
 * the memo. The status strings passed in are display values, so each method converts them to
 * internal values through the PLUSPBILLBATCHST list before comparing. The integer codes below are
 * the row and column indexes into the table.
 */
package psdi.plusp.app.pluspbill.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatefulMboRemote;
import psdi.mbo.StatusHandler;
import psdi.plusp.app.pluspbill.PlusPBillLine;
import psdi.plusp.app.pluspcustagree.PlusPAgreementRemote;
import psdi.plusp.app.pluspcustagree.PlusPPriceSchedRemote;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPBatchStatusHandler extends StatusHandler {
    private StatefulMbo parent;

    protected static final int INPROGRESS = 0;
    protected static final int PREBILL = 1;
    protected static final int REVIEWED = 2;
    protected static final int BILLED = 3;
    protected static final int CANCEL = 4;


    /**
     * Row is the current status and column the desired one, both in the order INPROGRESS, PREBILL,
     * REVIEWED, BILLED, CANCEL. For example, REVIEWED can go back to PREBILL, or on to BILLED or
     * CANCEL. BILLED and CANCEL rows are all false, so those statuses are final.
     */
    public static boolean[][] statusChangeMatrix = {{false, true, false, false, true},
            {true, false, true, false, true},
            {false, true, false, true, true},
            {false, false, false, false, false},
            {false, false, false, false, false}};

    public PlusPBatchStatusHandler(StatefulMbo sm) {
        super(sm);
        parent = sm;
    }


    /**
     * Expects an internal value, not a display value. The match ignores case. An unlisted value
     * gives -1.
     */
    static int convertStatusToInt(String internalStatus) {
        if (internalStatus.equalsIgnoreCase("INPROGRESS")) {
            return INPROGRESS;
        }
        if (internalStatus.equalsIgnoreCase("PREBILL")) {
            return PREBILL;
        }
        if (internalStatus.equalsIgnoreCase("REVIEWED")) {
            return REVIEWED;
        }
        if (internalStatus.equalsIgnoreCase("BILLED")) {
            return BILLED;
        }
        if (internalStatus.equalsIgnoreCase("CANCEL")) {
            return CANCEL;
        }
        return -1;
    }


    public String toInternalStatus(String status)
            throws MXException {
        return parent.getTranslator().toInternalString("PLUSPBILLBATCHST", status);
    }

    /**
     * Both arguments are display values and are translated before lookup. A false cell rejects the
     * change with the contract/invalidstatuschange message.
     */
    public void possibleStatusChange(String currentMaxStatus, String desiredMaxStatus) throws MXException, RemoteException {
        int row = convertStatusToInt(toInternalStatus(currentMaxStatus));
        int column = convertStatusToInt(toInternalStatus(desiredMaxStatus));

        if (!statusChangeMatrix[row][column]) {
            throw new MXApplicationException("contract", "invalidstatuschange");
        }
    }

    /**
     * The new status is set before the loop. Each history record added below reads the batch
     * status from its line's owner, so it records the desired status, not the old one. Each line
     * gets one new history record, added with NOACCESSCHECK, whose memo is the one passed in.
     */
    public void changeStatus(String currentStatus, String desiredStatus, Date date, String memo) throws MXException, RemoteException {
        parent.setValue("status", desiredStatus, 0L);
        parent.setValue("statusdate", date, NOVALIDATION_AND_NOACTION);
        MboSetEnumeration mse = new MboSetEnumeration(parent.getMboSet("PLUSPBILLBATCH_BILLLINE"));
        while (mse.hasMoreElements()) {
            StatefulMboRemote billLine = (StatefulMboRemote) mse.nextMbo();
            billLine.getMboSet("PLUSPBILLLINE_LINESTHIST").add(NOACCESSCHECK).setValue("memo", memo, NOACCESSCHECK);

        }


    }

    public void checkStatusChangeAuthorization(String desiredStatus) throws MXException, RemoteException {
    }


    public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier) throws MXException, RemoteException {
        super.canChangeStatus(currentStatus, desiredStatus, accessModifier);

        // NOACCESSCHECK in the access modifier skips the transition matrix check.
        if (!(new BitFlag(accessModifier).isFlagSet(NOACCESSCHECK))) {
            possibleStatusChange(currentStatus, desiredStatus);
        }
    }


    public void updateMboForStatus(String status) throws MXException, RemoteException {
        //set the revieweddate and reviewedby on the batch when it is reviewed

        if (parent != null && toInternalStatus(status).equalsIgnoreCase("REVIEWED")) {
            parent.setValue("reviewedby", parent.getUserName(), NOACCESSCHECK);
            parent.setValue("revieweddate", MXServer.getMXServer().getDate(), NOACCESSCHECK);
        }


    }

    public void postStatusChange(String currentStatus, String status, Date asOfDate, String memo)
            throws MXException, RemoteException {
        // The rollup runs only on the step into BILLED from another status. A save that leaves a
        // batch already BILLED does not add the totals twice.
        if (!"BILLED".equals(toInternalStatus(currentStatus)) && "BILLED".equals(toInternalStatus(status))) {
            parent.setValue("lastbilldate", MXServer.getMXServer().getDate(), 11L);
            MboRemote customer = parent.getMboSet("$CUSTOMER", "PLUSPCUSTOMER", "customer=:customer").getMbo(0);
            if (customer != null) {
                customer.setValue("lastbilldate", MXServer.getMXServer().getDate(), 11L);
            }

            // Agreement revisions are sorted newest first, so position 0 is the highest revision.
            // Price schedules are grouped by schedule, newest revision first. Each reset makes the
            // new order take effect before positions are looked up.
            MboSetRemote agreementSet = parent.getMboSet("$BILLBATCH_AGREEMENT", "PLUSPAGREEMENT", "agreement=:agreement AND orgid=:orgid");
            agreementSet.setOrderBy("REVISIONNUM DESC");
            agreementSet.reset();
            MboSetRemote psSet = parent.getMboSet("$BILLBATCH_PS", "PLUSPPRICESCHED", "agreement=:agreement AND orgid=:orgid");
            psSet.setOrderBy("PRICESCHEDULE,REVISIONNUM DESC");
            psSet.reset();
            MboSetRemote lineSet = parent.getMboSet("PLUSPBILLBATCH_BILLLINE");
            MboSetEnumeration mse = new MboSetEnumeration(lineSet);

            while (mse.hasMoreElements()) {
                PlusPBillLine billLine = (PlusPBillLine) mse.nextMbo();
                String intStatus = parent.getTranslator().toInternalString("PLUSPBILLLINEST", billLine.getString("STATUS"));
                // Only lines in APPROVED or RESOLVED status are counted; held, disputed or removed
                // lines add nothing.
                if (new PlusPLineStatusHandler(billLine).isStatusBillable(intStatus)) {
                    double billedPrice = billLine.getDouble("BILLEDPRICE");
                    double totalTransTax = billLine.getDouble("TOTALTRANSTAX");

                    //here we determin the Agreement revision
                    int currentAgree = fetchCorrectAgreePosition(billLine.getInt("revnum"), agreementSet);

                    if (currentAgree != -1) {
                        PlusPAgreementRemote currAgree = null;
                        // The loop walks from the matched position toward position 0, which means
                        // from the line's revision up through every newer revision. After the
                        // decrement, i + 1 is the position just read, so the revision total grows
                        // only on the line's own revision. For example, with revisions 3, 2, 1 at
                        // positions 0, 1, 2 and a line on revision 2, position 1 gets all three
                        // increments and position 0 gets only the pre-tax and tax totals.
                        for (int i = currentAgree; (currAgree = (PlusPAgreementRemote) agreementSet.getMbo(i--)) != null;) {
                            currAgree.setValue("lastbilldate", MXServer.getMXServer().getDate(), 11L);
                            if (currentAgree == (i + 1)) {
                                currAgree.incrementRevPreTaxTotal(billedPrice);
                            }
                            currAgree.incrementPreTaxTotal(billedPrice);
                            currAgree.incrementTaxTotal(totalTransTax);

                        }

                        //only the matching price schedule revision is updated, once per bill line
                        int currentPS = fetchCorrectPSPosition(billLine.getInt("revnum"), billLine.getString("pricesched"), psSet);
                        if (currentPS != -1) {
                            PlusPPriceSchedRemote currPS = (PlusPPriceSchedRemote) psSet.getMbo(currentPS);
                            currPS.incrementTotalCost(billedPrice);
                            currPS.incrementTotalTax(totalTransTax);
                        }

                    }

                }

            }


        }
        super.postStatusChange(currentStatus, status, asOfDate, memo);
    }


    //get the appropriate revision from the agreement set using the revission number
    private int fetchCorrectAgreePosition(int revisionnum, MboSetRemote set) throws RemoteException, MXException {
        final int notFound = -1;
        int position = notFound;
        MboRemote mbo = null;
        // Returns the first position whose revision number equals the line's. Rows with a null
        // revision number are skipped. It gives -1 when none match, and the caller then skips both
        // agreement and price schedule updates.
        for (int i = 0; (mbo = set.getMbo(i)) != null; i++) {
            if (!mbo.isNull("revisionnum") && revisionnum == mbo.getInt("revisionnum")) {
                return i;
            }
        }
        return position;
    }


    //get the appropriate revision from the ps set using the revission number
    private int fetchCorrectPSPosition(int revisionnum, String priceSchedule, MboSetRemote set) throws RemoteException, MXException {
        final int notFound = -1;
        int position = notFound;
        MboRemote mbo = null;
        // A row matches only on both the schedule name and the revision number. Because the set is
        // sorted by schedule and then by revision, the first hit is that single row.
        for (int i = 0; (mbo = set.getMbo(i)) != null; i++) {
            if (priceSchedule.equals(mbo.getString("priceschedule")) && !mbo.isNull("revisionnum") && revisionnum == mbo.getInt("revisionnum")) {
                return i;
            }
        }
        return position;
    }


}
