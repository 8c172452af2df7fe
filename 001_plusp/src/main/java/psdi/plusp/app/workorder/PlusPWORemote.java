/*
 * Declares remote work-order operations beyond the base work order interface: bill batch warnings,
 * totals, quotes, price schedules, fees and charges. Every method can raise RemoteException, and
 * all but setBillBatchWarned can also raise MXException.
 */
package psdi.plusp.app.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusPWORemote extends WORemote
{
	public void setBillBatchWarned(boolean b) throws RemoteException;

	public boolean warnAssociatedWithBillBatch() throws MXException, RemoteException;

	public void calculateTotals() throws MXException, RemoteException;

	public void initQuote() throws MXException, RemoteException;

	public void copyQuoteFields() throws MXException, RemoteException;

	public void undoQuoteChanges() throws MXException, RemoteException;

	public void setModifyPSFlags() throws MXException, RemoteException;

	public void setStreetAddress() throws MXException, RemoteException;

	public boolean canAddEditFeesCharges() throws MXException, RemoteException;

	public boolean removePS(String msgKeyBilling, String msgKeyRemove) throws MXException, RemoteException;

	public void recalculatePrices(MboRemote priceSched) throws MXException, RemoteException;

	public void copyPlanFeeChargeToGBTransSet(MboSetRemote planGBSet) throws MXException, RemoteException;
}
