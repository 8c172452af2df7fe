/*
 * Controls bill line statuses with a six-status transition table, translating display values
 * through the PLUSPBILLLINEST list. It also tells the batch handler which line statuses count
 * toward billed totals. Status and status date are written without validation once the base
 * handler has made the change.
 */
package psdi.plusp.app.pluspbill.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.plusp.app.pluspbill.PlusPBillLine;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPLineStatusHandler extends StatusHandler {
    private PlusPBillLine parent;

    protected static final int HOLD = 0;
    protected static final int WAPPR = 1;
    protected static final int APPROVED = 2;
    protected static final int DISPUTE = 3;
    protected static final int RESOLVED = 4;
    protected static final int REMOVED = 5;


    /**
     * Rows are the current status and columns the desired one, in the order HOLD, WAPPR, APPROVED,
     * DISPUTE, RESOLVED, REMOVED. For example, APPROVED can only go back to HOLD or WAPPR. REMOVED
     * has no way out, and nothing in the table leads into it.
     */
    public static boolean[][] statusChangeMatrix = {{false, true, true, true, true, false},
            {true, false, true, true, false, false},
            {true, true, false, false, false, false},
            {true, true, false, false, true, false},
            {true, false, false, true, false, false},
            {false, false, false, false, false, false}};

    /**
     * Indexed like the table above, so only APPROVED and RESOLVED lines are included in batch
     * totals.
     */
    public static boolean[] includeInBatchTotalMatrix = {false, false, true, false, true, false};

    public PlusPLineStatusHandler(StatefulMbo sm) {
        super(sm);
        parent = (PlusPBillLine) sm;
    }


    static int convertStatusToInt(String internalStatus) {
        if (internalStatus.equalsIgnoreCase("HOLD")) {
            return HOLD;
        }
        if (internalStatus.equalsIgnoreCase("WAPPR")) {
            return WAPPR;
        }
        if (internalStatus.equalsIgnoreCase("APPROVED")) {
            return APPROVED;
        }
        if (internalStatus.equalsIgnoreCase("DISPUTE")) {
            return DISPUTE;
        }
        if (internalStatus.equalsIgnoreCase("RESOLVED")) {
            return RESOLVED;
        }
        if (internalStatus.equalsIgnoreCase("REMOVED")) {
            return REMOVED;
        }
        return -1;
    }


    /**
     * Unlike the batch handler, this takes internal values; canChangeStatus translates them first.
     */
    public void possibleStatusChange(String currentMaxStatus, String desiredMaxStatus) throws MXException, RemoteException {
        int row = convertStatusToInt(currentMaxStatus);
        int column = convertStatusToInt(desiredMaxStatus);

        if (!statusChangeMatrix[row][column]) {
            throw new MXApplicationException("contract", "invalidstatuschange");
        }
    }

    public void changeStatus(String currentStatus, String desiredStatus, Date date, String memo) throws MXException, RemoteException {
        super.changeStatus(currentStatus, desiredStatus, date, memo);

        parent.setValue("status", desiredStatus, NOVALIDATION);
        parent.setValue("statusdate", date, NOVALIDATION);

    }

    public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier) throws MXException, RemoteException {
        super.canChangeStatus(currentStatus, desiredStatus, accessModifier);

        // The check is skipped only when the modifier equals exactly 11. Any other combination of
        // flags, even one that contains those bits, still runs the table check.
        if (accessModifier != 11L) {

            possibleStatusChange(parent.getTranslator().toInternalString(parent.getStatusListName(), currentStatus), parent.getTranslator().toInternalString(parent.getStatusListName(), desiredStatus));
        }
    }

    public void postStatusChange(String currentStatus, String status, Date asOfDate, String memo)
            throws MXException, RemoteException {
        super.postStatusChange(currentStatus, status, asOfDate, memo);

    }

    public String toInternalStatus(String status)
            throws MXException {
        return parent.getTranslator().toInternalString("PLUSPBILLLINEST", status);
    }


    public void checkStatusChangeAuthorization(String desiredStatus) throws MXException, RemoteException {
    }


    /**
     * Expects an internal value; the batch handler translates the line's STATUS before calling
     * this.
     */
    public boolean isStatusBillable(String internalStatus) {
        int statusIndex = convertStatusToInt(internalStatus);
        return includeInBatchTotalMatrix[statusIndex];
    }


}
