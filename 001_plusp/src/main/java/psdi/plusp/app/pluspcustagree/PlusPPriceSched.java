package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.Arrays;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.StatusHandler;
import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreement;
import psdi.util.MXException;

/**
 * A price schedule of a customer agreement. It takes its keys, customer and status from the
 * agreement and follows the agreement's status changes; its detail rows (craft prices, markups,
 * asset prices) are copied and deleted with it.
 */
public class PlusPPriceSched extends PlusPServiceAgreement implements PlusPPriceSchedRemote {

	/** The relationships to the detail rows. */
	static final String[] DETAILS = { "PLUSPCRAFTPRIC", "PLUSPCRAFTMU", "PLUSPMATMU", "PLUSPSERVMU", "PLUSPTOOLSMU",
			"PLUSPPSASSETMGT", "PLUSPPSASSETPERF", "PLUSPPSASSETUSE" };

	public PlusPPriceSched(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	public String getStatusListName() {
		return "PLUSPAGREESTATUS";
	}

	/** The agreement decides the status changes; a schedule takes each of them. */
	protected StatusHandler getStatusHandler() {
		return new StatusHandler(this);
	}

	protected MboSetRemote getStatusHistory() {
		return null;
	}

	public void add() throws MXException, RemoteException {
		super.add();
		MboRemote agreement = getOwner();
		if (agreement instanceof PlusPAgreement) {
			String[] keys = { "agreement", "revisionnum", "orgid", "customer", "status" };
			for (int i = 0; i < keys.length; i++)
				setValue(keys[i], agreement.getString(keys[i]), 11L);
		}
		setValue("totalcost", 0.0, 11L);
		setValue("totaltax", 0.0, 11L);
	}

	/** The detail sets can take rows only while the agreement can be edited. */
	public void initRelationship(String relationName, MboSetRemote mboSet) throws MXException, RemoteException {
		super.initRelationship(relationName, mboSet);
		MboRemote agreement = getOwner();
		if (agreement instanceof PlusPAgreement && Arrays.asList(DETAILS).contains(relationName.toUpperCase()))
			mboSet.setFlag(MboConstants.READONLY, !((PlusPAgreement) agreement).isStatusEditable());
	}

	/** The internal status of the agreement above a detail row's schedule, or null. */
	static String getAgreementStatus(MboRemote detail) throws MXException, RemoteException {
		MboRemote owner = detail.getOwner();
		owner = owner == null ? null : owner.getOwner();
		return owner instanceof PlusPAgreement ? ((PlusPAgreement) owner).getInternalStatus() : null;
	}

	/** A schedule is active while its agreement is approved or waiting to start. */
	public boolean isActive() throws MXException, RemoteException {
		String status = getInternalStatus();
		return "APPR".equals(status) || "WSTART".equals(status);
	}

	/** Status, keys and totals come from the new owner, not from the copied schedule. */
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException {
		String name = mvi.getName();
		return super.skipCopyField(mvi) || name.equals("AGREEMENT") || name.equals("REVISIONNUM") || name.equals("TOTALCOST")
				|| name.equals("TOTALTAX");
	}

	public MboRemote copy(MboSetRemote target, long flags) throws MXException, RemoteException {
		MboRemote copy = super.copy(target, flags);
		for (int i = 0; i < DETAILS.length; i++)
			getMboSet(DETAILS[i]).copy(copy.getMboSet(DETAILS[i]));
		return copy;
	}

	public void delete(long accessModifier) throws MXException, RemoteException {
		super.delete(accessModifier);
		for (int i = 0; i < DETAILS.length; i++)
			getMboSet(DETAILS[i]).deleteAll(MboConstants.NOACCESSCHECK);
	}

	public void incrementTotalCost(double amount) throws MXException, RemoteException {
		setValue("totalcost", getDouble("totalcost") + amount, MboConstants.NOACCESSCHECK);
	}

	public void incrementTotalTax(double amount) throws MXException, RemoteException {
		setValue("totaltax", getDouble("totaltax") + amount, MboConstants.NOACCESSCHECK);
	}
}
