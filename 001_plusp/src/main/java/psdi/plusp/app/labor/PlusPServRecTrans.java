package psdi.plusp.app.labor;

import java.rmi.RemoteException;

import psdi.app.servrectrans.ServRecTrans;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.plusp.app.pluspcustagree.PlusPAgreementFinder;
import psdi.util.MXException;

/**
 * Service receipt carrying the add-on's price fields.
 */
public class PlusPServRecTrans extends ServRecTrans implements PlusPServRecTransRemote {
	private boolean priceRecalculated = false;

	public PlusPServRecTrans(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	/** Set when the work order has repriced the receipt (PlusPWorkorderUtil.recalculatePrices). */
	public void setPriceRecalculated(boolean priceRecalculated) {
		this.priceRecalculated = priceRecalculated;
	}

	/**
	 * A new, deleted or repriced receipt moves its work order's actual service price sums
	 * (pluspactsrvprice, pluspsrvbillpr).
	 */
	protected void save() throws MXException, RemoteException {
		super.save();
		if (toBeAdded() || toBeDeleted() || priceRecalculated) {
			MboRemote owner = getOwner();
			PlusPAgreementFinder.updateOwnerPriceSum(this, owner != null && owner.isBasedOn("WORKORDER") ? owner : null, "actsrv", true);
		}
		priceRecalculated = false;
	}
}
