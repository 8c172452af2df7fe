/*
 * When a line status history record is added under a bill line, it fills in its date, status,
 * batch number, line number, organization and user from that line and the current session. It also
 * records the status of the bill batch. The line and organization fields are made read-only
 * afterwards. A record added with no owner keeps none of these values.
 */
package psdi.plusp.app.pluspbill;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusPLineStatusHistory extends Mbo implements PlusPLineStatusHistoryRemote {
    private static final String[] alwaysReadOnly = {"LINENUM", "STATUS", "ORGID"};


    public PlusPLineStatusHistory(MboSet ms) throws MXException, RemoteException {
        super(ms);
    }

    public void add() throws MXException, RemoteException {
        super.add();
        MboRemote owner = getOwner();
        if (owner != null) {
            final long flags = 11L;
            Date currentDT = MXServer.getMXServer().getDate();
            String status = owner.getString("status");
            String billBatchNum = owner.getString("billbatchnum");
            int lineNum = owner.getInt("linenum");
            String orgID = owner.getString("orgid");
            setValue("CHANGEDATE", currentDT, flags);
            setValue("STATUS", status, flags);
            setValue("BILLBATCHNUM", billBatchNum, flags);
            setValue("LINENUM", lineNum, flags);
            setValue("ORGID", orgID, flags);
            setValue("CHANGEBY", getUserInfo().getUserName(), flags);

            //find the batch record and get the batch status

            MboRemote billBatch = owner.getOwner();

            // The line's own owner is used only if it is a PLUSPBILLBATCH record for the same
            // batch number. Otherwise the batch is looked up by batch number and organization, so
            // a line reached some other way still gets a batch status.
            if (billBatch == null || !billBatch.isBasedOn("PLUSPBILLBATCH") || !billBatch.getString("billbatchnum").equals(owner.getString("billbatchnum"))) {
                billBatch = owner.getMboSet("$PLUSPBILLBATCH", "PLUSPBILLBATCH", "billbatchnum = :billbatchnum and orgid = :orgid").getMbo(0);
            }
            if (billBatch != null) {
                setValue("BATCHSTATUS", billBatch.getString("status"), flags);
            }
            // This runs last, after every copied value has been written.
            setFieldFlag(alwaysReadOnly, READONLY, true);
        }
    }


}
