package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.List;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.labor.PlusPLabTrans;
import psdi.plusp.app.pluspbill.PlusPGBTransRemote;
import psdi.plusp.app.pluspserviceagree.PlusPFinder;
import psdi.plusp.app.workorder.PlusPWORemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Finds and applies the price schedule of a customer agreement, and keeps the agreement and
 * price fields of the priced records. Work orders, tickets and their transactions name these
 * fields with the "plusp" prefix (pluspagreement), sales orders and fee lines without it.
 */
public class PlusPAgreementFinder extends PlusPFinder {

	/**
	 * Applies the best approved price schedule for the subject's object and customer (see
	 * getFilteredSA): the subject takes its agreement, revision and schedule, and its lines are
	 * repriced. Returns the applied schedule. The candidates are read into a set of their own, as
	 * the set the call comes from may be bound to the subject's current schedule.
	 */
	public String[] applyPS(PlusPPriceSchedSet set, MboRemote subject) throws MXException, RemoteException {
		List found = getFilteredSA((MboSet) subject.getMboSet("$PLUSPAPPLYPS", "PLUSPPRICESCHED"), subject);
		if (found.isEmpty())
			throw new MXApplicationException("pluspservprov", "psNotFound");
		MboRemote ps = (MboRemote) found.get(0);
		String prefix = getFieldPrefix(subject);
		subject.setValue(prefix + "agreement", ps.getString("agreement"), 11L);
		subject.setValue(prefix + "revnum", ps.getInt("revisionnum"), 11L);
		subject.setValue(prefix + "pricesched", ps.getString("priceschedule"), 11L);
		if (subject instanceof PlusPWORemote) {
			subject.setValue("pluspallowquote", ps.getBoolean("allowpricequote"), 11L);
			((PlusPWORemote) subject).recalculatePrices(ps);
		} else if (subject.isBasedOn("TICKET")) {
			// a ticket's labor lines take the schedule's prices
			MboSetRemote lines = subject.getMboSet("LABTRANS");
			for (int i = 0; lines.getMbo(i) != null; i++)
				if (lines.getMbo(i) instanceof PlusPLabTrans)
					((PlusPLabTrans) lines.getMbo(i)).updateActualLabPrice();
		}
		// fee and charge lines take the schedule's prices; each is made current first, as a new
		// line links its fixed child line to the set's current row
		MboSetRemote fees = subject.getMboSet("PLUSPGBTRANS");
		for (int i = 0; fees.getMbo(i) != null; i++)
			((PlusPGBTransRemote) fees.moveTo(i)).updateLinePrice();
		return new String[] { ps.getString("priceschedule") };
	}

	/** "plusp" when the record names its agreement field pluspagreement, else "". */
	public static String getFieldPrefix(MboRemote owner) throws RemoteException, MXException {
		return hasAttribute(owner, "PLUSPAGREEMENT") ? "plusp" : "";
	}

	private static boolean hasAttribute(MboRemote mbo, String attr) throws RemoteException, MXException {
		return mbo.getMboSetInfo().getMboValueInfo(attr) != null;
	}

	/** The record at the top of the owner chain. */
	public static MboRemote getTopOwner(MboRemote mbo) throws RemoteException, MXException {
		while (mbo.getOwner() != null)
			mbo = mbo.getOwner();
		return mbo;
	}

	/**
	 * The agreement fields of a priced line are set by the program only, and its prices are
	 * locked once the owner's bill batch is BILLED.
	 */
	public static void adjustBillingReadOnlyState(MboRemote line) throws MXException {
		try {
			String prefix = getFieldPrefix(line);
			line.setFieldFlag(new String[] { prefix + "agreement", prefix + "revnum", prefix + "pricesched" }, MboConstants.READONLY, true);
			MboRemote owner = line.getOwner();
			if (owner == null)
				return;
			String status = getFieldPrefix(owner) + "bbstatus";
			if (hasAttribute(owner, status) && "BILLED".equals(owner.getTranslator().toInternalString("PLUSPBILLBATCHST", owner.getString(status))))
				line.setFieldFlag(new String[] { prefix + "lineprice", prefix + "billprice" }, MboConstants.READONLY, true);
		} catch (RemoteException e) {
			throw new MXApplicationException("system", "remoteexception", new Object[] { e.getMessage() });
		}
	}

	/**
	 * Adds the change of a line's price (kind "actlab": labor, "actfee": fees) to its owner's
	 * sum, e.g. pluspactlabprice; with billPrice also its bill price to the owner's bill sum,
	 * e.g. plusplabbillpr. The change is measured against the line's stored row: a new line adds
	 * its whole price, a deleted one takes it off.
	 */
	public static void updateOwnerPriceSum(MboRemote line, MboRemote owner, String kind, boolean billPrice) throws RemoteException, MXException {
		if (owner == null)
			return;
		String ownerPrefix = getFieldPrefix(owner);
		String linePrefix = getFieldPrefix(line);
		MboRemote stored = null;
		if (!line.toBeAdded()) {
			MboSetRemote storedSet = MXServer.getMXServer().getMboSet(line.getName(), line.getUserInfo());
			storedSet.setWhere(line.getUniqueIDName() + " = " + line.getUniqueIDValue());
			stored = storedSet.getMbo(0);
		}
		addDelta(line, stored, linePrefix + "lineprice", owner, ownerPrefix + kind + "price");
		if (billPrice)
			addDelta(line, stored, linePrefix + "billprice", owner, ownerPrefix + kind.substring(3) + "billpr");
	}

	private static void addDelta(MboRemote line, MboRemote stored, String lineAttr, MboRemote owner, String ownerAttr) throws RemoteException, MXException {
		if (!hasAttribute(owner, ownerAttr))
			return;
		double delta = (line.toBeDeleted() ? 0 : line.getDouble(lineAttr)) - (stored == null ? 0 : stored.getDouble(lineAttr));
		if (delta != 0)
			owner.setValue(ownerAttr, owner.getDouble(ownerAttr) + delta, 11L);
	}
}
