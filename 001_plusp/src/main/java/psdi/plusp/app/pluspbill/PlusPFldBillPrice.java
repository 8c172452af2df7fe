/*
 * Runs when a bill price or tax field changes on a transaction. It passes the change from the
 * previous value to the bill line's updateTotalValues, so the line and batch totals follow.
 * Editing any attribute whose name lacks "tax" also sets the price-adjusted flag, which makes
 * calculateTotal use the bill price from then on.
 */
package psdi.plusp.app.pluspbill;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.plusp.app.pluspcustagree.PlusPAgreementFinder;
import psdi.util.MXException;

public class PlusPFldBillPrice extends MboValueAdapter {
	public PlusPFldBillPrice(MboValue mbv) {
		super(mbv);
	}

	public void action() throws MXException, java.rmi.RemoteException {
		super.action();
		MboRemote trans = getMboValue().getMbo();
		// GB transactions use unprefixed attribute names, and the other transactions use the plusp
		// prefix.
		String prefix = trans.isBasedOn("PLUSPGBTRANS") ? "" : "plusp";
		double deltaTax = 0.0, deltaPrice = 0.0;
				
		if (getMboValue().getAttributeName().toLowerCase().indexOf("tax") == -1) {
			trans.setValue(prefix + "priceadj", true, MboConstants.NOACCESSCHECK);
			// Example: a previous value of 100 and a new value of 130 give deltaPrice 30 and
			// deltaTax 0.
			deltaPrice = getMboValue().getDouble() - getMboValue().getPreviousValue().asDouble();
		} else
			deltaTax = getMboValue().getDouble() - getMboValue().getPreviousValue().asDouble();

		// Lookups go through the top owner's set, and that set is passed on for finding the batch.
		MboSet sourceSet = ((MboSet) PlusPAgreementFinder.getTopOwner(trans).getThisMboSet());
		MboRemote owner = trans.getOwner();
		// An owner based on PlusPBillLine is used as it is. Otherwise a bill line is searched for
		// with a clause chosen by transaction type, and any type other than labor, material,
		// service, tool or GB returns without change.
		if (owner != null && owner.isBasedOn("PlusPBillLine")) {		
		} else {
			String whereClause = "ticketclass=:ticketclass and ticketid = :ticketid or " +
					"((salesordernum = :salesordernum or refwo = :wonum " +
					"or refwo in (select parent from workorder where wonum = :wonum)) " +
					"and orgid = :orgid)";
			if (trans.isBasedOn("LABTRANS")) {
				whereClause = "(ticketid = :ticketid and ticketclass = :ticketclass) or ( (refwo = :refwo or refwo in (select parent from workorder where wonum = :refwo) ) and orgid = :orgid)";
			} else if (trans.isBasedOn("MATUSETRANS") || trans.isBasedOn("SERVRECTRANS")
					|| trans.isBasedOn("TOOLTRANS")) {
				whereClause = "(refwo = :refwo or refwo in (select parent from workorder where wonum = :refwo)) and orgid = :orgid";
			} else if (!trans.isBasedOn("PLUSPGBTRANS")) {
				return;
			}
			// Only the first matching bill line receives the delta.
			owner = sourceSet.getSharedMboSet("PLUSPBILLLINE", new SqlFormat(trans, whereClause).format()).getMbo(0);
		}
		if (owner == null) {
			return;
		}
		PlusPBillLineRemote boMbo = (PlusPBillLineRemote) owner;
		boMbo.updateTotalValues(deltaPrice, deltaTax, sourceSet);
	}
}
