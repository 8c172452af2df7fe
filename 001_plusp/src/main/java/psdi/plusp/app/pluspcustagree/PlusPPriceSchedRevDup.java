/*
 * Base row for the lines of an agreement price schedule. It copies key values from its owner on
 * add and on key propagation, and skips those keys when it is copied. It stamps the owner's change
 * fields before saving and runs the owner's activity check before a delete. Subclasses pass their
 * own field-locking method to lockForAgreementStatus from init.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreementRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPPriceSchedRevDup extends Mbo implements MboRemote {

    public PlusPPriceSchedRevDup(MboSet ms) throws RemoteException {

        super(ms);

    }

    /** A row's lock of its fields by an agreement status. */
    interface StatusLock {

        void apply(String status) throws RemoteException, MXException;

    }

    /** Locks the row's fields by the status of the agreement above its schedule, when there is one. */
    protected void lockForAgreementStatus(StatusLock lock) throws MXException {

        try {

            // A null status, meaning no agreement was found, leaves every flag untouched.
            String status = PlusPPriceSched.getAgreementStatus(this);

            if (status != null) {

                lock.apply(status);

            }

        } catch (RemoteException error) {

            // The RemoteException is wrapped so this can be called from an init that may throw
            // only MXException.
            throw new MXApplicationException("system", "remoteexception");

        }

    }

    @Override
    public void propagateKeyValue(String keyName, String keyValue) throws MXException, RemoteException {

        MboRemote owner = getOwner();

        // Both keys are read from the owner whatever key is being propagated, so the row always
        // follows its schedule's agreement and revision. The owner must be present.
        setValue("revisionnum", owner.getString("revisionnum"));

        setValue("agreement", owner.getString("agreement"));

    }

    @Override
    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {

        // These keys come from the new owner in add and in propagateKeyValue, so copying them
        // would carry the source schedule's values into the copy.
        if (mvi.getName().equalsIgnoreCase("AGREEMENT")) { return true; }

        if (mvi.getName().equalsIgnoreCase("SANUM")) { return true; }

        if (mvi.getName().equalsIgnoreCase("REVISIONNUM")) { return true; }

        return super.skipCopyField(mvi);

    }

    @Override
    public void canDelete() throws MXException, RemoteException {

        super.canDelete();

        MboRemote owner = getOwner();

        // This check runs only for service agreement owners; other owners rely on the base delete
        // checks alone.
        if (owner instanceof PlusPServiceAgreementRemote) {

            ((PlusPServiceAgreementRemote)owner).isActive(true);

        }

    }

    @Override
    protected void save() throws MXException, RemoteException {

        MboRemote parent = getOwner();

        // record on the parent who changed it and when
        parent.setValue("changeby", getUserName(), 11L);

        // The owner's change fields are set before this row is saved by super.save.
        Date today = MXServer.getMXServer().getDate();

        parent.setValue("changedate", today, 11L);

        super.save();

    }

    @Override
    public void add() throws MXException, RemoteException {

        super.add();

        MboRemote owner = getOwner();

        String scheduleField = "priceschedule";

        // A set that defines a schedule attribute stores the number there; other sets use
        // priceschedule. Both read the owner's priceschedule.
        if (getThisMboSet().getMboSetInfo().getMboValueInfo("schedule") != null) {

            scheduleField = "schedule";

        }

        setValue(scheduleField, owner.getString("priceschedule"), 11L);

        setValue("orgid", owner.getString("orgid"), 11L);

        setValue("agreement", owner.getString("agreement"), 11L);

        setValue("revisionnum", owner.getInt("revisionnum"), 11L);

        setValue("sanum", owner.getString("sanum"), 11L);

    }

}
