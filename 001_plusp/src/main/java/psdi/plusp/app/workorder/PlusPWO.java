/*
 * Work order that adds the add-on's behaviour through a PlusPWorkorderUtil helper made on first
 * use. Init, add, delete, undelete, duplicate and applyAssetLoc run the host's step first and then
 * the helper's, while save runs the helper first. The remaining public methods forward to the
 * helper.
 */
package psdi.plusp.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WO;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.util.MXException;

/**
 * The add-on's work order: the host's work order hooks run the add-on's PlusPWorkorderUtil.
 */
public class PlusPWO extends WO implements PlusPWORemote
{
	// The prompt key used when a work order in a bill batch is saved or its fees are changed.
	static final String SAVE_KEY = "pluspwoSaveContinue";

	private PlusPWorkorderUtil util;

	public PlusPWO(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	// Made on first use: the host may run init() before the field initialisers.
	private PlusPWorkorderUtil util()
	{
		if (util == null)
			util = new PlusPWorkorderUtil(this);
		return util;
	}

	public void init() throws MXException
	{
		super.init();
		util().init();
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		util().add();
	}

	public void save() throws MXException, RemoteException
	{
		// The helper runs before the host's save and gets SAVE_KEY, so a work order in a bill
		// batch can prompt before its changes are written.
		util().save(SAVE_KEY);
		super.save();
	}

	public void delete(long accessModifier) throws MXException, RemoteException
	{
		// The host's delete runs first, then the helper's with the same access modifier.
		super.delete(accessModifier);
		util().delete(accessModifier);
	}

	public void undelete() throws MXException, RemoteException
	{
		super.undelete();
		util().undelete();
	}

	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		// A field is skipped when either the helper or the host skips it.
		return util().skipCopyField(mvi) || super.skipCopyField(mvi);
	}

	public MboRemote duplicate() throws MXException, RemoteException
	{
		MboRemote newWO = super.duplicate();
		// The helper works on the copy only after the host has made it.
		util().duplicateExtraMbos(newWO);
		return newWO;
	}

	public void applyAssetLoc(boolean calcSafetyPlan) throws MXException, RemoteException
	{
		super.applyAssetLoc(calcSafetyPlan);
		util().applyAssetLoc(calcSafetyPlan);
	}

	public boolean canPropagateKey() throws MXException, RemoteException
	{
		// Whether the key propagates is decided by the helper alone; the host's rule is not
		// consulted.
		return util().canPropagateKey();
	}

	public void setBillBatchWarned(boolean b) throws RemoteException
	{
		util().setBillBatchWarned(b);
	}

	public boolean warnAssociatedWithBillBatch() throws MXException, RemoteException
	{
		// Uses the same SAVE_KEY prompt as save.
		return util().warnAssociatedWithBillBatch(SAVE_KEY);
	}

	public void calculateTotals() throws MXException, RemoteException
	{
		// A static routine that takes the work order itself, not the per-row helper.
		PlusPWorkorderUtil.calculateTotals(this, true);
	}

	public void initQuote() throws MXException, RemoteException
	{
		util().initQuote();
	}

	public void copyQuoteFields() throws MXException, RemoteException
	{
		util().copyQuoteFields();
	}

	public void undoQuoteChanges() throws MXException, RemoteException
	{
		util().undoQuoteChanges();
	}

	public void setModifyPSFlags() throws MXException, RemoteException
	{
		util().setModifyPSFlags();
	}

	public void setStreetAddress() throws MXException, RemoteException
	{
		util().setStreetAddress();
	}

	public boolean canAddEditFeesCharges() throws MXException, RemoteException
	{
		return util().canAddEditFeesCharges();
	}

	public boolean removePS(String msgKeyBilling, String msgKeyRemove) throws MXException, RemoteException
	{
		return util().removePS(msgKeyBilling, msgKeyRemove);
	}

	public void recalculatePrices(MboRemote priceSched) throws MXException, RemoteException
	{
		util().recalculatePrices(priceSched);
	}

	public void copyPlanFeeChargeToGBTransSet(MboSetRemote planGBSet) throws MXException, RemoteException
	{
		util().copyPlanFeeChargeToGBTransSet(planGBSet);
	}
}
