/*
 * Adds service-provider pricing, billing and service-address behaviour to one work order, which
 * every instance method reads and updates. Location changes cascade through a chain of calls: the
 * work order's responsible customer, charge account, cost center and service address are filled
 * from the location and its ancestors in an address system. Quote handling builds a QUOTE
 * fee/charge row, pushes its type and price to the bill lines, and then sets the bill prices of
 * the actual transactions. The static calculateTotals rebuilds the PLUSPWOTOTALS rows, and
 * optionally the PLUSPWOGRTOTALS rows, from the planned and actual rows of the work order and all
 * its descendants. A per-thread flag and a shared map of already-counted ids stop the same
 * transaction from being counted twice.
 */
package psdi.plusp.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import psdi.app.common.MboSetEnumeration;
import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.StatefulMbo;
import psdi.plusp.app.labor.PlusPServRecTransRemote;
import psdi.plusp.app.pluspbill.PlusPBillLineRemote;
import psdi.plusp.app.pluspbill.PlusPGBTransRemote;
import psdi.plusp.app.pluspcustagree.PluspPriceCalculator;
import psdi.plusp.app.sla.PlusPSLAUtil;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

/**
 * Holds no state of its own beyond the wrapped work order, the cached answer to the address prompt
 * and the bill-batch warning flag, so one instance is meant to stay with one work order.
 */
public class PlusPWorkorderUtil
{
	/**
	 * The work order every instance method reads and writes; the constructor casts the Mbo it is
	 * given, so anything that is not a StatefulMbo fails there.
	 */
	private StatefulMbo workorder;
		
	// Per thread, so that two requests computing totals at once do not read each other's flag.
	private static ThreadLocal<Boolean> hasActualTrans = ThreadLocal.withInitial(() -> false);

	/**
	 * Upper-case attribute names that skipCopyField reports as not to be copied; static, so one
	 * set is shared by all instances and filled only once.
	 */
	protected static HashSet skipFieldCopy = new HashSet();
	/**
	 * Guarded by the lock on skipFieldCopy in skipCopyField; once true, later calls reuse the
	 * filled set.
	 */
	protected static boolean isHashSetLoaded = false;
	
	/**
	 * Returns true or throws and never returns false. The edit setting is looked up by the work
	 * order's org and its current internal status, and only the first matching row is checked. A
	 * missing row counts the same as one with pluspeditfees off, so both refuse the edit.
	 */
	public boolean canAddEditFeesCharges() throws MXException, RemoteException
	{
		MboSetRemote mboSet = workorder.getMboSet("$editsettings", "WPEDITSETTING", "orgid = :orgid and status = '"+workorder.getInternalStatus()+"'");
		MboRemote wpEditSetting = mboSet.moveFirst();
		if ((wpEditSetting != null) && (wpEditSetting.getBoolean("pluspeditfees")))
		{
			return true;
		}
		else
		{
			throw new MXApplicationException("pluspservprov",
			"cannotAddRowFeesAndChargesTabIsReadOnly");
		}
	}

	public PlusPWorkorderUtil(Mbo wo)
	{
		this.workorder = (StatefulMbo) wo;
	}

	/**
	 * Sets field access once the work order is loaded; a RemoteException is printed rather than
	 * rethrown, so initialisation carries on without these flags.
	 */
	public void init() throws MXException
	{
		try
		{
			String streetAddDetailsMaxvars = workorder.getMboServer().getMaxVar().getString("PLUSPSTREETADDRDET", "");
			// With the street-address detail setting at REQUIRED, the single-line street address
			// becomes read-only; setStreetAddress still rebuilds it from the parts because it
			// writes with NOACCESSCHECK.
			if (streetAddDetailsMaxvars != null && streetAddDetailsMaxvars.equals("REQUIRED"))
			{
				workorder.setFieldFlag("pluspstreetaddress", MboConstants.READONLY, true);
			}
			
			// the customer PO number is read only on existing tasks
			if((!workorder.toBeAdded() && workorder.getBoolean("istask")))
				workorder.setFieldFlag("pluspcustponum", MboConstants.READONLY, true);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Guards the save of a work order that sits in a bill batch. A change to status or to the
	 * batch itself skips the prompt. So does an earlier confirmation through setBillBatchWarned, a
	 * work order with no top-level app (getTopWOOwnerApp gives null), or one with nothing
	 * modified. A refusal from warnAssociatedWithBillBatch stops the save with recordNotSaved.
	 */
	public void save(String msgKey) throws MXException, RemoteException
	{
		if(!workorder.isNull("pluspbillbatch"))
		{
			if(!workorder.isModified("status") 
					&& !workorder.isModified("pluspbillbatch"))
			{
				if ((!billBatchWarned)
						&& getTopWOOwnerApp(workorder) != null
						&& workorder.isModified()
						&& !warnAssociatedWithBillBatch(msgKey)) 
				{
					throw new MXApplicationException("pluspservprov",
							"recordNotSaved");
				}
			}

		}
	}
	
		
	/**
	 * Walks up the owner chain while the owner is itself a work order and returns the app of the
	 * top-most set. For example, a task owned by a work order shown in an app returns that app's
	 * name; a work order with no app, as in a background process, gives null.
	 */
	private String getTopWOOwnerApp(MboRemote localWo) throws RemoteException
	{
		if (localWo.getOwner() != null
				&& localWo.getOwner().isBasedOn("WORKORDER"))
			return getTopWOOwnerApp(localWo.getOwner());
		return localWo.getThisMboSet().getApp();
	}
	
	/**
	 * Prepares a new work order. The 15 estimate, actual and bill price fields start at zero and
	 * any bill batch link is cleared, so a new record never inherits billing state. When the owner
	 * is a work order, location, customer, cost center, charge account and service address come
	 * from that owner.
	 */
	public void add() throws MXException, RemoteException {
		MboRemote owner = workorder.getOwner();
		String customer = null;

		workorder.setValue("PLUSPESTLABPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPESTMATPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPESTSRVPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPESTTOOLPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPESTFEEPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPACTLABPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPACTMATPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPACTSRVPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPACTTOOLPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPACTFEEPRICE", 0.0d, 11L);
		workorder.setValue("PLUSPLABBILLPR", 0.0d, 11L);
		workorder.setValue("PLUSPMATBILLPR", 0.0d, 11L);
		workorder.setValue("PLUSPSRVBILLPR", 0.0d, 11L);
		workorder.setValue("PLUSPTOOLBILLPR", 0.0d, 11L);
		workorder.setValue("PLUSPFEEBILLPR", 0.0d, 11L);
		workorder.setValueNull("PLUSPBILLBATCH", 11L);
		workorder.setValueNull("PLUSPBBSTATUS", 11L);

		// Only an empty status is defaulted, to the external value of the internal WAPPR status,
		// so a status that was already supplied is kept.
		if (workorder.isNull("status")) {
			String status = workorder.getTranslator().toExternalDefaultValue("WOSTATUS",
					"WAPPR", workorder);
			workorder.setValue("status", status, 11L);
		}

		if ((owner != null)
				&& (owner.isBasedOn("WORKORDER"))) {
			// The customer is looked up only after the owner's location has been copied, because
			// getCustomer reads the new work order's own LOCATION relationship.
			if (!owner.isNull("location")) {
				workorder.setValue("location", owner.getString("location"), 11L);
				customer = getCustomer();
				if (customer != null) {
					workorder.setValue("PLUSPCUSTOMER", customer, 11L);
				}
			}
			if (!owner.isNull("pluspcostcenter")) {
				workorder.setValue("pluspcostcenter", owner
						.getString("pluspcostcenter"), 11L);
			}
			if (!owner.isNull("pluspcustchacct")) {
				workorder.setValue("pluspcustchacct", owner
						.getString("pluspcustchacct"), 11L);
			}

			// The service address comes from the owner's location, even when the owner has no
			// location; then the relationship is empty and the address fields are left as they
			// are.
			MboRemote location = owner.getMboSet("LOCATION").getMbo(0);
			if (location != null) {
				copyLocationServiceAddress(location);
			}

			// An activity task inherits the owner's agreement, price schedule and revision only
			// when it has a location and its responsible customer is the owner's customer. For
			// example, owner customer C1 with a task location whose responsible customer is C2
			// leaves the task without an agreement.
			if ((workorder.isBasedOn("WOACTIVITY"))
					&& (!workorder.isNull("istask"))
					&& (workorder.getBoolean("istask")) && (customer != null)
					&& (!workorder.isNull("location"))
					&& (!owner.isNull("pluspagreement"))
					&& (customer.equals(owner.getString("pluspcustomer")))) {
				workorder.setValue("PLUSPAGREEMENT", owner
						.getString("pluspagreement"), 11L);
				workorder.setValue("PLUSPPRICESCHED", owner
						.getString("plusppricesched"), 11L);
				workorder.setValue("PLUSPREVNUM", owner.getInt("plusprevnum"), 11L);
			}
		}
	}

	/**
	 * Compares the supertype reported by PlusPSLAUtil with PLUSPSALESORDER; a null supertype would
	 * throw here.
	 */
	protected boolean isSalesOrder(MboRemote mbo) throws RemoteException
	{
		String type = PlusPSLAUtil.getSuperType(mbo);
		if (type.equals("PLUSPSALESORDER"))
			return true;
		else
			return false;
	}
	
	/**
	 * Gets the customer of the first customer-location row flagged responsible on the work order's
	 * location. It returns null when there is no location, no responsible row, or no matching
	 * customer record.
	 */
	private String getCustomer() throws RemoteException, MXException
	{
		MboRemote customer = null;
		MboRemote location = workorder.getMboSet("LOCATION").getMbo(0);
		
		if (location == null)
		{
			return null;
		}

		MboSetRemote customerLocSet = location.getMboSet("PLUSPCUSTLOC");
		MboRemote customerLoc = customerLocSet.moveFirst();
		for (; customerLoc != null; customerLoc = customerLocSet.moveNext())
		{
			if (customerLoc.getBoolean("responsible") == true)
			{
				customer = customerLoc.getMboSet("PLUSPCUST").getMbo(0);
				break;
			}
		}

		if (customer == null)
			return null;
		return customer.getString("customer");
	}
	
	/**
	 * Used on transaction rows. With a price schedule, its agreement, schedule and revision are
	 * copied. Without one, the three links are cleared and the price-adjustment field is set to
	 * the string "0".
	 */
	private void setAgreementValues(MboRemote subject, MboRemote ps) throws MXException, RemoteException
	{
		if (ps != null)
		{
			subject.setValue("pluspagreement", ps.getString("agreement"), 11L);
			subject.setValue("plusppricesched", ps.getString("priceschedule"), 11L);
			subject.setValue("plusprevnum", ps.getInt("revisionnum"), 11L);
		}
		else
		{
			subject.setValue("plusppriceadj", "0", 11L);
			subject.setValueNull("pluspagreement", 11L);
			subject.setValueNull("plusppricesched", 11L);			 
			subject.setValueNull("plusprevnum", 11L);			
		}
	}
	
	/**
	 * Recalculate the prices of the planned labor, material, service and tool rows
	 * and of the actual transactions.
	 */
	public void recalculatePrices(MboRemote priceSched) throws RemoteException, MXException
	{
		MboSetRemote set = workorder.getMboSet("WPLABOR");
		MboRemote wpLabor = null;
		for (int i = set.count() - 1; i >= 0; i--)
		{
			wpLabor = set.getMbo(i);
			PluspPriceCalculator.recalculateLaborPrice(wpLabor, priceSched);
		}
		
		set = workorder.getMboSet("WPMATERIAL");
		MboRemote wpMaterial = null;
		for (int i = set.count() - 1; i >= 0; i--)
		{
			wpMaterial = set.getMbo(i);
			PluspPriceCalculator.recalculateMaterialPrice(wpMaterial, priceSched);
		}
		
		set = workorder.getMboSet("WPSERVICE");
		MboRemote wpService = null;
		for (int i = set.count() - 1; i >= 0; i--)
		{
			wpService = set.getMbo(i);
			PluspPriceCalculator.recalculateServicePrice(wpService, priceSched);
		}

		set = workorder.getMboSet("WPTOOL");
		MboRemote wpTool = null;
		for (int i = set.count() - 1; i >= 0; i--)
		{
			wpTool = set.getMbo(i);
			PluspPriceCalculator.recalculateToolPrice(wpTool, priceSched);
		}

		// And now recalculate the transaction prices
		set = workorder.getMboSet("LABTRANS");
		MboRemote labTrans = null;
		for (int i = set.count() - 1; i >= 0; i--)
		{
			labTrans = set.getMbo(i);
			PluspPriceCalculator.recalculateLaborPrice(labTrans, priceSched);
			setAgreementValues(labTrans, priceSched);
		}

		set = workorder.getMboSet("MATUSETRANS");
		MboRemote matTrans = null;
		for (int i = set.count() - 1; i >= 0; i--)
		{
			matTrans = set.getMbo(i);
			PluspPriceCalculator.recalculateMaterialPrice(matTrans, priceSched);
			setAgreementValues(matTrans, priceSched);
		}

		set = workorder.getMboSet("SERVICES");
		PlusPServRecTransRemote servTrans = null;
		for (int i = set.count() - 1; i >= 0; i--)
		{
			servTrans = (PlusPServRecTransRemote)set.getMbo(i);
			PluspPriceCalculator.recalculateServicePrice(servTrans, priceSched);
			// Flags the service receipt as repriced before its agreement values change; what the
			// flag controls lies in PlusPServRecTransRemote.
			servTrans.setPriceRecalculated(true);
			setAgreementValues(servTrans, priceSched);
		}

		set = workorder.getMboSet("TOOLTRANS");
		MboRemote toolTrans = null;
		for (int i = set.count() - 1; i >= 0; i--)
		{
			toolTrans = set.getMbo(i);
			PluspPriceCalculator.recalculateToolPrice(toolTrans, priceSched);
			setAgreementValues(toolTrans, priceSched);
		}
	}

	/**
	 * A work order owned by a planned or actual fee/charge row returns false, so its key is not
	 * propagated; any other owner returns true. A work order with no owner would throw at the
	 * first isBasedOn call.
	 */
	public boolean canPropagateKey() throws MXException, RemoteException
	{
		MboRemote owner = workorder.getOwner();
		
		if (owner.isBasedOn("PLUSPWPGENBILL") || owner.isBasedOn("PLUSPGBTRANS")){
			
			return false;}
		else
			return true;
	}
	
	/**
	 * Update the customer, charge account, cost center and service address from the new location
	 */
	public void modifyLocation(String msgKey, String retainLocationMsgKey) throws RemoteException, MXException
	{
		//check location passed belongs to the customer in case the WO is a TASK			
		MboRemote location = workorder.getMboSet("LOCATION").getMbo(0);

		// A task's new location must have a responsible customer, and that customer must match the
		// owning work order's customer.
		if(workorder.getBoolean("istask") && location != null)
		{
			// The :yes bind takes the boolean true from the platform, so only customer-location
			// rows flagged responsible match.
			String whereClause = "location=:location and siteid=:siteid and responsible=:yes";

			MboSetRemote custLocSet = location.getMboSet("$PLUSPCUSTLOC_RESPONSIBLE", "PLUSPCUSTLOC", whereClause);
			MboRemote custLoc = custLocSet.getMbo(0);
			if(custLoc == null)
				throw new MXApplicationException("pluspwo", "cantModifyLocation");
			// A task opened on its own has no owner, so its parent work order is read instead.
			MboRemote parentWO = workorder.getOwner() != null ? workorder.getOwner()
					: workorder.getMboSet("$PARENTWO", "WORKORDER", "wonum=:parent and siteid=:siteid").getMbo(0);
			// The customers are compared without regard to case; a mismatch, or a task whose
			// parent cannot be read, stops the change.
			if(!custLoc.getString("customer").equalsIgnoreCase(parentWO.getString("pluspcustomer")))
				throw new MXApplicationException("pluspwo", "cantModifyLocation");
		}
		
		// Copy the Location Service Address, or ask the user first if the address
		// has been changed by the user
		if (workorder.getBoolean("pluspaddrischanged") == false)
		{
			copyLocationServiceAddress(location);
		}
		else if (promptCopyOrRetainLocationServiceAddress(location, retainLocationMsgKey) == false)
		{
			return;
		}
		
		String customerName = null;
		String plusPCustChAcct = null;
		String plusPCostCenter = null;
		MboRemote customer = null;
		if (location != null)
		{
			plusPCustChAcct = location.getString("plusPCustChAcct");
			plusPCostCenter = location.getString("plusPCostCenter");

			// Uses the same first-responsible-row search as getCustomer, but keeps the customer
			// Mbo so that its status can be checked below.
			MboSetRemote customerLocSet = location.getMboSet("PLUSPCUSTLOC");
			MboRemote customerLoc = customerLocSet.moveFirst();
			for (; customerLoc != null; customerLoc = customerLocSet.moveNext())
			{
				if (customerLoc.getBoolean("responsible") == true)
				{
					customer = customerLoc.getMboSet("PLUSPCUST").getMbo(0);
					break;
				}
			}
		}

		if (customer != null)
		{
			customerName = customer.getString("customer");
			String custStatus = workorder.getTranslator().toInternalString("PLUSPCUSTSTATUS", customer.getString("status"));
			// Only a customer whose status translates to the internal value ACTIVE may become the
			// work order's customer.
			if(custStatus.equals("ACTIVE") == false)
			{
				throw new MXApplicationException("pluspservprov", "locationCustomerNotActive");
			}
		}
			
		// When an agreement is present, any change of customer is refused, including a change to
		// no customer, since equals(null) is false. The caller's msgKey is used for the error.
		if (workorder.isNull("pluspagreement") == false &&
			workorder.getString("pluspcustomer").equals(customerName) == false )
		{
			throw new MXApplicationException("pluspservprov", msgKey);
		}
		else 
		{
			// The customer is pushed to the actual transactions before the work order field
			// changes, and only when it really differs.
			if(workorder.getString("pluspcustomer").equals(customerName) == false)
			{
				updateWOChildrenInformation(workorder, "CUSTOMER", customerName);
			}
			
			workorder.setValue("pluspcustomer", customerName, 11L);
			workorder.setValue("plusPCustChAcct", plusPCustChAcct, 11L);
			workorder.setValue("plusPCostCenter", plusPCostCenter, 11L);
		}
	}
	
	/**
	 * NULL means the user has not answered the address prompt.
	 */
	int addressUserInput = MXApplicationYesNoCancelException.NULL;
	
	/**
	 * Clears the cached answer so that the next edited-address location change prompts again;
	 * applyAssetLoc calls it after each modifyLocation.
	 */
	public void resetAddressUserInput() throws RemoteException
	{
		addressUserInput = MXApplicationYesNoCancelException.NULL;
	}
	
	/**
	 * Returns true when the location change should go on (YES copies the address, NO keeps it) and
	 * false on cancel. A non-NULL cached answer is reused without prompting, which lets a repeated
	 * modifyLocation call after the user's reply skip the question.
	 */
	private boolean promptCopyOrRetainLocationServiceAddress(MboRemote location, String msgKey) throws RemoteException, MXException
	{
		if (addressUserInput != MXApplicationYesNoCancelException.NULL)
		{
			return addressUserInput == MXApplicationYesNoCancelException.YES || addressUserInput == MXApplicationYesNoCancelException.NO;
		}
		
		// Since UserInput is invalid, prompt user for decision here
		addressUserInput = MXApplicationYesNoCancelException.getUserInput(msgKey, MXServer.getMXServer(), workorder.getUserInfo());
		// NULL means no answer yet. Throwing the yes/no/cancel exception lets the user answer,
		// after which the call is repeated with the answer. YES copies the address, NO keeps it,
		// and anything else cancels.
		switch (addressUserInput)
		{
			case MXApplicationYesNoCancelException.NULL:
				// Launch yesnocancel message as this is our first time through
				throw new MXApplicationYesNoCancelException(msgKey, "pluspservprov", msgKey);
			case MXApplicationYesNoCancelException.YES:
				// Copy the address
				copyLocationServiceAddress(location);
				return true;
			case MXApplicationYesNoCancelException.NO:
				// Retain the Address
				return true;
			default:
				// Cancel the operation
				return false;
		}
	}
	
	/**
	 * Fills every service-address field of the work order from the address found for the
	 * location's address system, or clears them all when none is found. In both cases the address
	 * is then marked as unchanged, so the next location change copies again without a prompt.
	 */
	private void copyLocationServiceAddress(MboRemote location) throws MXException, RemoteException
	{
		String addressSystem = getAddressSystemForLocation(location);
		// Find service address that would match up with address system
		MboRemote serviceAddress = findLocationServiceAddress(location, addressSystem);
		
		if (serviceAddress != null)
		{
				workorder.setValue("pluspstreetaddress", serviceAddress.getString("streetaddress"), 11L);
				workorder.setValue("pluspaddressline2", serviceAddress.getString("addressline2"), 11L);
				workorder.setValue("pluspaddressline3", serviceAddress.getString("addressline3"), 11L);
				workorder.setValue("pluspcity", serviceAddress.getString("city"), 11L);
				workorder.setValue("pluspregiondistr", serviceAddress.getString("regiondistrict"), 11L);
				workorder.setValue("pluspcounty", serviceAddress.getString("county"), 11L);
				workorder.setValue("pluspregiondistr", serviceAddress.getString("regiondistrict"), 11L);
				workorder.setValue("pluspstateprovince", serviceAddress.getString("stateprovince"), 11L);
				workorder.setValue("plusppostalcode", serviceAddress.getString("postalcode"), 11L);
				workorder.setValue("pluspcountry", serviceAddress.getString("country"), 11L);
				workorder.setValue("pluspgeocode", serviceAddress.getString("geocode"), 11L);
				workorder.setValue("plusptimezone", serviceAddress.getString("timezone"), 11L);
				// Latitude and longitude are double fields, so a missing value is written as null
				// instead of being read as a number.
				if (serviceAddress.isNull("latitude"))
				{
					workorder.setValueNull("plusplatitude", 11L);
				}
				else
				{
					workorder.setValue("plusplatitude", serviceAddress.getDouble("latitude"), 11L);
				}
				
				if (serviceAddress.isNull("longitude"))
				{
					workorder.setValueNull("plusplongitude");
				}
				else
				{
					workorder.setValue("plusplongitude", serviceAddress.getDouble("longitude"), 11L);
				}
				
				workorder.setValue("plusprefpoint", serviceAddress.getString("referencepoint"), 11L);
				// The directions and their long description are written with NOACCESSCHECK, so
				// they are set even when their access flags would refuse a normal write.
				workorder.setValue("pluspdirections", serviceAddress.getString("directions"), MboConstants.NOACCESSCHECK);
				workorder.setValue("pluspdirections_longdescription", serviceAddress.getString("directions_longdescription"), MboConstants.NOACCESSCHECK);
				workorder.setValue("pluspstaddrnumber", serviceAddress.getString("staddrnumber"), 11L);
				workorder.setValue("pluspstaddrdirprfx", serviceAddress.getString("staddrdirprfx"), 11L);
				workorder.setValue("pluspstaddrstreet", serviceAddress.getString("staddrstreet"), 11L);
				workorder.setValue("pluspstaddrsttype", serviceAddress.getString("staddrsttype"), 11L);
				workorder.setValue("pluspstaddrdirsfx", serviceAddress.getString("staddrdirsfx"), 11L);
				workorder.setValue("pluspstaddrunitnum", serviceAddress.getString("staddrunitnum"), 11L);
		}
		else
		{
			workorder.setValueNull("pluspstreetaddress", 11L);
			workorder.setValueNull("pluspaddressline2", 11L);
			workorder.setValueNull("pluspaddressline3", 11L);
			workorder.setValueNull("pluspcity", 11L);
			workorder.setValueNull("pluspregiondistr", 11L);
			workorder.setValueNull("pluspcounty", 11L);
			workorder.setValueNull("pluspregiondistr", 11L);
			workorder.setValueNull("pluspstateprovince", 11L);
			workorder.setValueNull("plusppostalcode", 11L);
			workorder.setValueNull("pluspcountry", 11L);
			workorder.setValueNull("pluspgeocode", 11L);
			workorder.setValueNull("plusptimezone", 11L);
			workorder.setValueNull("plusplatitude", 11L);
			workorder.setValueNull("plusplongitude", 11L);
			workorder.setValueNull("plusprefpoint", 11L);
			workorder.setValueNull("pluspdirections", MboConstants.NOACCESSCHECK);
			workorder.setValueNull("pluspdirections_longdescription", MboConstants.NOACCESSCHECK);
			workorder.setValueNull("pluspstaddrnumber", 11L);
			workorder.setValueNull("pluspstaddrdirprfx", 11L);
			workorder.setValueNull("pluspstaddrstreet", 11L);
			workorder.setValueNull("pluspstaddrsttype", 11L);
			workorder.setValueNull("pluspstaddrdirsfx", 11L);
			workorder.setValueNull("pluspstaddrunitnum", 11L);
		}

	    workorder.setValue("pluspaddrischanged", false, 11L);
	}

	/**
	 * Returns the system id of the first location system on the location that is flagged as an
	 * address system, or null when the location is null or none is flagged.
	 */
	private String getAddressSystemForLocation(MboRemote location) throws MXException, RemoteException
	{
		String addressSystem = null;
		if (location != null)
		{
			MboSetRemote locSystemSet = location.getMboSet("LOCSYSTEMS_FOR_LOCATION");
			for (MboRemote locSystem = locSystemSet.moveFirst(); locSystem != null; locSystem = locSystemSet.moveNext())
			{
				if (locSystem.getBoolean("pluspaddresssystem") == true)
				{
					addressSystem = locSystem.getString("systemid");
					break;
				}
			}
		}
		return addressSystem;
	}
	
	/**
	 * Selects the location's parent within the given system from lochierarchy, with the current
	 * location and site taken from bind variables on the set's owner.
	 */
	private String getParentLocationWhereClause(String systemId)
	{
		return "location in (select parent from lochierarchy where location = :location and siteid = :siteid and systemid = '" + 
			systemId + "')";
	}
	
	/**
	 * Searches upward for a service address. If the location has none, the search goes on in its
	 * parent within the address system until an address is found or there is no parent. For
	 * example, with a room under a floor under a building, and only the building holding an
	 * address, the room gets the building's address after two recursive calls.
	 */
	private MboRemote findLocationServiceAddress(MboRemote location, String addressSystem) throws MXException, RemoteException
	{
		MboRemote serviceAddress = null;
		if (location != null)
		{
			// Look in this location for a serviceAddress
			serviceAddress = location.getMboSet("PLUSPSERVADDR").getMbo(0); 
			
			if (serviceAddress == null)
			{
				// Look in the parent location within the address system
				serviceAddress = findLocationServiceAddress(location.getMboSet("$LOCATIONS_" + location.getString("location"), "LOCATIONS", 
						getParentLocationWhereClause(addressSystem)).getMbo(0), addressSystem);
			}
		}
		
		return serviceAddress;
	}
	
	/**
	 * Once set to true through setBillBatchWarned, save does not prompt about the bill batch again
	 * for this instance.
	 */
	private boolean  billBatchWarned = false;
	public void setBillBatchWarned(boolean b) throws RemoteException
	{
		billBatchWarned = b;
	}
	
	/**
	 * Returns true without a prompt when the work order is opened under a bill line or bill batch.
	 * Otherwise the yes/no/cancel cycle asks the user; any reply other than OK refuses the save.
	 */
	public boolean warnAssociatedWithBillBatch(String msgKey) throws RemoteException, MXException
	{
		MboRemote owner = workorder.getOwner();
		
		if (owner != null && (owner.isBasedOn("PlusPBillLine") || owner.isBasedOn("PlusPBillBatch")))
		{
			return true;
		}
		else
		{
			int userInput = MXApplicationYesNoCancelException.getUserInput(msgKey, MXServer.getMXServer(), workorder.getUserInfo());
			
			// OK allows the save, CANCEL refuses it, and NULL throws so the user is prompted with
			// the batch, batch status and line status.
			switch(userInput)
			{
				case MXApplicationYesNoCancelException.OK:
				{
					return true;
				}		
				case MXApplicationYesNoCancelException.CANCEL:
				{
					return false;
				}		
				case MXApplicationYesNoCancelException.NULL:
				{
					String[] params = { workorder.getString("pluspbillbatch"), workorder.getString("pluspbbstatus"), workorder.getString("pluspbblinestatus") };
					throw new MXApplicationYesNoCancelException(msgKey,"pluspservprov", msgKey, params);
				}	
				default:
				{
					return false;
				}
			}
		}
	}
		
	/**
	 * Appends to the actual fee/charge set of this work order a copy of each planned row in
	 * planGBSet, carrying only description, long description, line price, task id and type.
	 */
	public void copyPlanFeeChargeToGBTransSet(MboSetRemote planGBSet) throws RemoteException, MXException
	{
		MboSetRemote gbTransSet = workorder.getMboSet("PLUSPSHOWACTUALFEECHARGE");
		String[] srcAttributes = new String[] {"DESCRIPTION","DESCRIPTION_LONGDESCRIPTION","LINEPRICE","TASKID","TYPE"};
		String[] destAttributes = new String[] {"DESCRIPTION","DESCRIPTION_LONGDESCRIPTION","LINEPRICE","TASKID","TYPE"};
		gbTransSet.copy(planGBSet, srcAttributes, destAttributes);
	}
	
	/**
	 * Deletes the planned fees and charges with the work order; access checks are skipped so the
	 * deletion is not blocked by read-only rows.
	 */
	public void delete(long accessModifier) throws MXException, RemoteException 
	{
		workorder.getMboSet("pluspwpgenbill").deleteAll(MboConstants.NOACCESSCHECK);
	}
	
	/**
	 * Reverses delete by restoring every planned fee/charge row that delete marked.
	 */
	public void undelete() throws MXException, RemoteException 
	{
		workorder.getMboSet("pluspwpgenbill").undeleteAll();
	}
	
	/**
	 * Rebuilds the totals rows of the work order and, with includeChildren, the grand totals rows
	 * over all its descendants. Then, when the work order has its own actual prices, it applies
	 * its quote to the two bill-price fields. A work order under a bill line gets the quote
	 * applied to its transactions' bill prices before totalling instead.
	 */
	public static void calculateTotals(MboRemote workorder, boolean includeChildren)throws MXException, RemoteException 
	{
		// Shared by the work order and every descendant: a transaction id counted once is skipped
		// anywhere else it appears, so a row seen through both a parent and a child adds only
		// once.
		HashMap controlTotalDuplicates = new HashMap();
		MboSetRemote woTotalsSet = workorder.getMboSet("PLUSPWOTOTALS");
		// Resetting drops the rows of any earlier calculation, because the private calculateTotals
		// only appends rows.
		woTotalsSet.reset();

		MboRemote woOwner = workorder.getOwner();
		boolean quoteApplied = false;
		if(woOwner != null 
				&& woOwner.isBasedOn("PLUSPBILLLINE")) {
			PlusPWorkorderUtil.applyWOQuote(workorder);
			quoteApplied = true;
		}

		calculateTotals(workorder, woTotalsSet, controlTotalDuplicates);
		// Read straight after this work order's own totals, because each child's calculateTotals
		// in deepIterateChildren overwrites the per-thread flag.
		boolean woHasActualTrans = hasActualTrans.get();

		if (includeChildren) {
			MboSetRemote woGrTotalsSet = workorder.getMboSet("PLUSPWOGRTOTALS");
			woGrTotalsSet.reset();
			
			// The grand totals start as a copy of this work order's six rows, and each
			// descendant's rows are then added to them by position.
			calculateGrTotalsParent(woTotalsSet, woGrTotalsSet, workorder);
			
			// add the totals of all descendant work orders and tasks to the grand totals
			MboSetRemote children = workorder.getMboSet("$WO_CHILDREN_AND_TASKS", "WORKORDER", "wonum in " +
                    "(select wonum from woancestor where siteid = :siteid and ancestor = :wonum and " +
                    "hierarchylevels > 0 )");
			
			deepIterateChildren(children, woGrTotalsSet, workorder, controlTotalDuplicates);
			
		}
		
		// This is skipped when the quote was already applied above for a bill-line owner. It also
		// needs actual prices on this work order itself (not on its children).
		if(!quoteApplied && woHasActualTrans) {
			MboRemote gbTransQuote = workorder.getMboSet("QUOTE").getMbo(0);
			if(gbTransQuote != null) {
				String quoteType = gbTransQuote.getString("quotetype");
				MboSetRemote grTotals = workorder.getMboSet("PLUSPWOGRTOTALS");
				int grTotalsCount = grTotals.count();
				double quotedPrice = gbTransQuote.getDouble("quotedprice");
				// A FIXED quote replaces the billed amount outright. For example, a quoted price
				// of 1000 sets both the total and the grand-total bill price to 1000 and zeroes
				// every actualprice row.
				if("FIXED".equals(quoteType))
				{
						setActualPriceValue(workorder.getMboSet("PLUSPWOGRTOTALS"), 0.0d);
						setActualPriceValue(workorder.getMboSet("PLUSPWOTOTALS"), 0.0d);
						workorder.setValue("plusptotalbillpr", quotedPrice, MboConstants.NOACCESSCHECK);
						workorder.setValue("pluspgrtotalbillpr", quotedPrice, MboConstants.NOACCESSCHECK);
				}
				else if("NTE".equals(quoteType))
				{
						// An NTE quote caps the bill. The last grand-totals row is the Total row,
						// as it is appended last. For example, with a quoted price of 1000 and a
						// grand-total bill price of 1200, both bill prices become 1000 and the
						// actual prices are zeroed; at 900 nothing changes.
						if(quotedPrice < workorder.getDouble("pluspgrtotalbillpr")
								|| (grTotalsCount > 0 && quotedPrice < grTotals.getMbo(grTotalsCount - 1).getDouble("actualprice"))) 
						{
								setActualPriceValue(grTotals, 0.0d);
								setActualPriceValue(workorder.getMboSet("PLUSPWOTOTALS"), 0.0d);
								workorder.setValue("plusptotalbillpr", quotedPrice, MboConstants.NOACCESSCHECK);
								workorder.setValue("pluspgrtotalbillpr", quotedPrice, MboConstants.NOACCESSCHECK);
						}
				
				}
			}
		}
	}

	/**
	 * For each descendant, rebuilds its own totals, adds them row by row into the ancestor's grand
	 * totals and adds its total bill price to the ancestor's grand-total bill price.
	 */
	private static void deepIterateChildren(MboSetRemote children,
			MboSetRemote woGrTotalsSet, MboRemote workorder, HashMap controlTotalDuplicates)
			throws RemoteException, MXException {
				
		MboRemote child;
		for (int i = 0; (child = children.getMbo(i)) != null; i++) {
			
			MboSetRemote childTotalsSet = child.getMboSet("PLUSPWOTOTALS");
			childTotalsSet.reset();
			calculateTotals(child, childTotalsSet, controlTotalDuplicates);
			calculateGrTotalsChildren(childTotalsSet, woGrTotalsSet, workorder);
			workorder.setValue("pluspgrtotalbillpr", workorder.getDouble("pluspgrtotalbillpr") + child.getDouble("plusptotalbillpr"), 11L);
		}

	}
	
	
	/**
	 * Appends six rows in a fixed order: labor, material, service, tool, fees and charges, and
	 * Total. calculateGrTotalsChildren adds rows by position, so this order must not change. Each
	 * resource row is filled from its planned and actual relationship. The work order's total bill
	 * price is reset to zero and rebuilt from the actual rows' bill prices.
	 */
	private static void calculateTotals(MboRemote workorder, MboSetRemote totalsSet, HashMap controlTotalDuplicates)
			throws MXException, RemoteException {

		boolean isFees = false;

		// Creating woTotal for each resource type.
		MboRemote laborWOTotal = totalsSet.add(0L);
		MboRemote materialWOTotal = totalsSet.addAtEnd();
		MboRemote serviceWOTotal = totalsSet.addAtEnd();
		MboRemote toolWOTotal = totalsSet.addAtEnd();
		MboRemote feeWOTotal = totalsSet.addAtEnd();
		MboRemote totals = totalsSet.addAtEnd();

		setTotalValuesNull(laborWOTotal, workorder.getMessage("pluspservprov", "Labor"));
		setTotalValuesNull(materialWOTotal, workorder.getMessage("pluspservprov", "Material"));
		setTotalValuesNull(serviceWOTotal, workorder.getMessage("pluspservprov", "Service"));
		setTotalValuesNull(toolWOTotal, workorder.getMessage("pluspservprov", "Tool"));
		setTotalValuesNull(feeWOTotal, workorder.getMessage("pluspservprov", "FeesAndCharges"));
		setTotalValuesNull(totals, "Total");
		
		workorder.setValue("plusptotalbillpr", 0.0d, 11L);
		
		// Fetching planned labor budget and actual labor.
		setTotalValues(workorder, laborWOTotal, "SHOWPLANLABOR", "plans", isFees, controlTotalDuplicates);
		setTotalValues(workorder, laborWOTotal, "SHOWACTUALLABOR", "actuals", isFees, controlTotalDuplicates);

		// Fetching planned Material budget and actual Material.
		setTotalValues(workorder, materialWOTotal, "SHOWPLANMATERIAL", "plans", isFees, controlTotalDuplicates);
		setTotalValues(workorder, materialWOTotal, "SHOWACTUALMATERIAL", "actuals", isFees, controlTotalDuplicates);

		// Fetching planned Service budget and actual Service.
		setTotalValues(workorder, serviceWOTotal, "SHOWPLANSERVICE", "plans", isFees, controlTotalDuplicates);
		setTotalValues(workorder, serviceWOTotal, "SHOWACTUALSERVICE", "actuals", isFees, controlTotalDuplicates);

		// Fetching planned Tool budget and actual Tool.
		setTotalValues(workorder, toolWOTotal, "SHOWPLANTOOL", "plans", isFees, controlTotalDuplicates);
		setTotalValues(workorder, toolWOTotal, "SHOWACTUALTOOL", "actuals", isFees, controlTotalDuplicates);

		// Fetching planned and actual fees and charges.
		isFees = true;
		setTotalValues(workorder, feeWOTotal, "PLUSPWPGENBILL", "plans", isFees, controlTotalDuplicates);
		setTotalValues(workorder, feeWOTotal, "PLUSPSHOWACTUALFEECHARGE", "actuals", isFees, controlTotalDuplicates);
			
		// Total values
		hasActualTrans.set(false);
		totals.setValue("estimatedcost", 
				(laborWOTotal.getDouble("estimatedcost")
				+ materialWOTotal.getDouble("estimatedcost")
				+ serviceWOTotal.getDouble("estimatedcost")
				+ toolWOTotal.getDouble("estimatedcost")
				+ feeWOTotal.getDouble("estimatedcost")),
				11L);

		totals.setValue("estimatedprice", 
				(laborWOTotal.getDouble("estimatedprice")
				+ materialWOTotal.getDouble("estimatedprice")
				+ serviceWOTotal.getDouble("estimatedprice")
				+ toolWOTotal.getDouble("estimatedprice")
				+ feeWOTotal.getDouble("estimatedprice")),
				11L);

		totals.setValue("actualcost", 
				(laborWOTotal.getDouble("actualcost")
				+ materialWOTotal.getDouble("actualcost")
				+ serviceWOTotal.getDouble("actualcost")
				+ toolWOTotal.getDouble("actualcost")
				+ feeWOTotal.getDouble("actualcost")),
				11L);
		
		totals.setValue("actualprice", 
				(laborWOTotal.getDouble("actualprice")
				+ materialWOTotal.getDouble("actualprice")
				+ serviceWOTotal.getDouble("actualprice")
				+ toolWOTotal.getDouble("actualprice")
				+ feeWOTotal.getDouble("actualprice")),
				11L);											
		
		totals.setValue("totaltranstax", 
				(laborWOTotal.getDouble("totaltranstax")
				+ materialWOTotal.getDouble("totaltranstax")
				+ serviceWOTotal.getDouble("totaltranstax")
				+ toolWOTotal.getDouble("totaltranstax")
				+ feeWOTotal.getDouble("totaltranstax")),
				11L);
		
		if(totals.getDouble("actualprice") > 0){
			hasActualTrans.set(true);
		}
	}

	/**
	 * Copies each totals row into a new grand-totals row and seeds the grand-total bill price with
	 * the work order's own total bill price, so descendants can later be added on top.
	 */
	private static void calculateGrTotalsParent(MboSetRemote woTotalsSet, MboSetRemote woGrTotalsSet, MboRemote workorder) throws MXException, RemoteException {
		
		int i = 0;
		MboRemote woTotal;
		
		for (; (woTotal = woTotalsSet.getMbo(i)) != null; i++) {
			MboRemote woGrTotal = woGrTotalsSet.addAtEnd();
			woGrTotal.setValue("resource", woTotal.getString("resource"), 11L);
			woGrTotal.setValue("estimatedcost", woTotal.getDouble("estimatedcost"), 11L);
			woGrTotal.setValue("estimatedprice", woTotal.getDouble("estimatedprice"), 11L);
			woGrTotal.setValue("actualcost", woTotal.getDouble("actualcost"), 11L);
			woGrTotal.setValue("actualprice", woTotal.getDouble("actualprice"), 11L);
			woGrTotal.setValue("totaltranstax", woTotal.getDouble("totaltranstax"), 11L);
		}
		workorder.setValue("pluspgrtotalbillpr", workorder.getDouble("plusptotalbillpr"), 11L);
	}
	
	/**
	 * Adds each of the child's totals rows to the grand-totals row at the same index. This relies
	 * on both sets having been built by calculateTotals in the same six-row order.
	 */
	private static void calculateGrTotalsChildren(MboSetRemote woTotalsSet, MboSetRemote woGrTotalsSet, MboRemote workorder)
		throws MXException, RemoteException {

		int i = 0;
		MboRemote woTotal;
		for (; (woTotal = woTotalsSet.getMbo(i)) != null; i++) {
			woGrTotalsSet.getMbo(i).setValue("estimatedcost",
							woGrTotalsSet.getMbo(i).getDouble("estimatedcost")
							+ woTotal.getDouble("estimatedcost"),
							11L);
				woGrTotalsSet.getMbo(i).setValue("estimatedprice",
						woGrTotalsSet.getMbo(i).getDouble("estimatedprice")
							+ woTotal.getDouble("estimatedprice"),
							11L);			
			woGrTotalsSet.getMbo(i).setValue("actualcost",
							woGrTotalsSet.getMbo(i).getDouble("actualcost")
							+ woTotal.getDouble("actualcost"),
							11L);
			woGrTotalsSet.getMbo(i).setValue("actualprice",
						woGrTotalsSet.getMbo(i).getDouble("actualprice")
							+ woTotal.getDouble("actualprice"),
							11L);	
			woGrTotalsSet.getMbo(i).setValue("totaltranstax",
					woGrTotalsSet.getMbo(i).getDouble("totaltranstax")
						+ woTotal.getDouble("totaltranstax"),
						11L);	
				}
		}

	/**
	 * Sets actualprice to zero on every row of the set; a null set is ignored.
	 */
	private static void setActualPriceValue(MboSetRemote mboSet, double value) throws RemoteException, MXException
	{	
				
		if (mboSet != null) {
			int mbos = mboSet.count();
			for (int i = 0; i < mbos; i++) {
				MboRemote total = mboSet.getMbo(i);
				total.setValue("actualprice",0.0);
			}
		}
					
	}
		
	/**
	 * Labels a new totals row and zeroes its four cost and price fields so that the additions in
	 * setTotalValues start from zero.
	 */
	private static void setTotalValuesNull(MboRemote woTotal, String resource)
		throws MXException, RemoteException {
		
		woTotal.setValue("resource", resource,
				11L);
		woTotal.setValue("estimatedcost", 0.0d,
						11L);
		woTotal.setValue("estimatedprice", 0.0d, 
				11L);
		woTotal.setValue("actualcost",
				0.0d, 11L);
		woTotal.setValue("actualprice",
				0.0d, 11L);
	}
	
	/**
	 * Adds each not-yet-counted row of the relationship to one totals row: plans go into the
	 * estimated fields and actuals into the actual fields, the work order's bill price and the tax
	 * total. An empty relationship leaves the row as it is.
	 */
	private static void setTotalValues(MboRemote workorder, MboRemote woTotal, 
			String relationship, String type, boolean isFees, HashMap controlTotalDuplicates)
			throws RemoteException, MXException {

		MboSetRemote mboSet = workorder.getMboSet(relationship);
		MboRemote mbo; 
		
		Set uniqueValues = null;
		
		if(!mboSet.isEmpty()){
			 // Unique id values already counted, per unique id name
			 uniqueValues = (Set) controlTotalDuplicates.get(mboSet.getMbo(0).getUniqueIDName());
			 if(uniqueValues == null){
				 uniqueValues = new HashSet();
				 controlTotalDuplicates.put(mboSet.getMbo(0).getUniqueIDName(), uniqueValues);
			 }
			 
			 for (int i = 0; (mbo = mboSet.getMbo(i)) != null; i++) {
				// Set.add returns false for an id already counted, for this work order or an
				// earlier one in the same calculation, so that row is skipped.
				if(uniqueValues.add(""+mbo.getUniqueIDValue())){
					if (type.equalsIgnoreCase("plans")) {
						if (isFees) {
							woTotal.setValue("estimatedprice",
									(woTotal.getDouble("estimatedprice") + mbo
											.getDouble("lineprice")), 11L);
						} else {
							woTotal.setValue("estimatedcost",
									(woTotal.getDouble("estimatedcost") + mbo
											.getDouble("linecost")), 11L);
							woTotal.setValue("estimatedprice",
									(woTotal.getDouble("estimatedprice") + mbo
											.getDouble("plusplineprice")), 11L);
						}
					} else if (type.equalsIgnoreCase("actuals"))
						if (isFees) {
							woTotal.setValue("actualprice", (woTotal.getDouble("actualprice") + mbo
									.getDouble("lineprice")), 11L);
							workorder.setValue("plusptotalbillpr", (workorder.getDouble("plusptotalbillpr") + mbo
									.getDouble("billprice")), 11L);
							woTotal.setValue("totaltranstax", (woTotal.getDouble("totaltranstax") + mbo
									.getDouble("tax1amt")+mbo.getDouble("tax2amt")+mbo.getDouble("tax3amt")
									+mbo.getDouble("tax4amt")+mbo.getDouble("tax5amt")+mbo.getDouble("tax6amt")), 11L);
						} else {
							// Service receipts add their loaded cost to actual cost; every other
							// actual transaction adds its line cost.
							String costField = "linecost";
							// service receipts use the loaded cost
							if (mbo.isBasedOn("ServRecTrans"))
								costField = "LOADEDCOST";
							woTotal.setValue("actualcost", (woTotal
									.getDouble("actualcost") + mbo
									.getDouble(costField)), 11L);
							woTotal
									.setValue(
											"actualprice",
											(woTotal
													.getDouble("actualprice") + mbo
													.getDouble("plusplineprice")),
											11L);
							workorder
							.setValue(
									"plusptotalbillpr",
									(workorder
											.getDouble("plusptotalbillpr") + mbo
											.getDouble("pluspbillprice")),
									11L);
							woTotal.setValue("totaltranstax", (woTotal.getDouble("totaltranstax")
									+mbo.getDouble("plusptax1amt")+mbo.getDouble("plusptax2amt")
									+mbo.getDouble("plusptax3amt")+mbo.getDouble("plusptax4amt")
									+mbo.getDouble("plusptax5amt")+mbo.getDouble("plusptax6amt")),
							11L);

						}
					}
			}
		}
	}
	
	
	
	// Creates the quote fee/charge when the price schedule allows price quotes
	// and sets the access of the quote fields
	public void initQuote() throws  RemoteException, MXException {

		String[] fields = new String[] { "quotetype", "quotedprice" };
		MboSetRemote quoteSet = workorder.getMboSet("QUOTE");
		MboRemote quote = null;
		boolean allowPriceQuote = false;
		
		// look at ALLOWPRICEQUOTE on the price schedule of the approved agreement
		MboSetRemote agreementSet = workorder.getMboSet("$WORKORDER_AGREEMENT", "PLUSPAGREEMENT", "agreement = :pluspagreement and orgid = :orgid and status = '" +
				workorder.getTranslator().toExternalDefaultValue("PLUSPAGREESTATUS", "APPR", workorder) + "'"); 
		// Sorting by revision descending makes getMbo(0) the newest approved revision of the
		// agreement.
		agreementSet.setOrderBy("REVISIONNUM DESC");
		
		if (!agreementSet.isEmpty()) 
		{
			MboRemote agreement = agreementSet.getMbo(0);
			MboSetRemote priceSchedSet = agreement.getMboSet("PLUSPPRICESCHED");
			
			if (!priceSchedSet.isEmpty()) 
			{
				MboRemote priceSched = priceSchedSet.getMbo(0);
				allowPriceQuote = priceSched.getBoolean("ALLOWPRICEQUOTE");
			}
		}
		
		if (quoteSet.isEmpty() && allowPriceQuote)
		{
			quote = quoteSet.add();
			// set GBTRANS type to quote
			quote.setValue("type", workorder.getTranslator().toExternalDefaultValue("PLUSPGBTRANSTYPE", "QUOTE", quote),
					11L
			);
		}
		else
		{
			quote = quoteSet.getMbo(0);
			if (quote != null)
				quote.setFieldFlag(fields, MboConstants.REQUIRED, false);
		}
		
	
		if (quote != null)
		{
			// The quote fields are read-only on a task, with no agreement, or with quotes not
			// allowed, unless the work order is already in a bill batch. Otherwise they are
			// editable and a checkpoint is taken for undoQuoteChanges.
			if ((workorder.getBoolean("istask") || workorder.isNull("pluspagreement") || !workorder.getBoolean("pluspallowquote")) && workorder.isNull("pluspbillbatch"))
			{
				quote.setFieldFlag(fields, MboConstants.READONLY, true);
			}
			else
			{
				quote.setFieldFlag(fields, MboConstants.READONLY, false);
				// The checkpoint marks the quote state that undoQuoteChanges rolls back to.
				quote.startCheckpoint();
			}
		}
	}
	
	/**
	 * Validates the quote first, so an invalid quote throws before anything is copied. A changed
	 * type or price is copied to the work order and to each bill line referring to it, then
	 * applied to the transactions' bill prices. The first quote ever made is also recorded as the
	 * original one.
	 */
	public void copyQuoteFields() throws RemoteException, MXException 
	{
		// make sure we set all bill line values if the quote changes
		MboSetRemote quoteSet = workorder.getMboSet("QUOTE");
		MboRemote quote = quoteSet.getMbo(0);
		
		quote.validate();
		
		if (quote.isModified("quotetype") || quote.isModified("quotedprice"))
		{
			// change the workorder quote values first
			String quotetype = quote.getString("quotetype");
			double quotedprice = quote.getDouble("quotedprice");
			workorder.setValue("pluspquotetype", quotetype, 11L);
			workorder.setValue("pluspquotedprice", quotedprice, 11L);
			
			//propagate down the billlines and set values
			MboSetRemote billLineSet = workorder.getMboSet("$WORKORDER_PLUSPBILLLINE","PLUSPBILLLINE","refwo = :wonum and orgid = :orgid");
			MboRemote billLine = null;
			int i=0;
			while ((billLine = billLineSet.getMbo(i)) != null)
			{
				billLine.setValue("quotetype", quotetype, 11L);
				billLine.setValue("quotedprice", quotedprice, 11L);
				i++;
			}
			// apply the quote to the bill prices of the transactions
			applyWOQuote(workorder);

			//copy the first quote information into the original quote fields
			String user = workorder.getUserInfo().getPersonId();
			Date sysDate = MXServer.getMXServer().getDate();

			// The original quote fields are filled only while they are empty, so later changes
			// never overwrite the first quote.
			if (quote.isNull("origquotetype") == true)
			{
				quote.setValue("origquotetype", quotetype, 11L);
				quote.setValue("origquotedprice", quotedprice, 11L);
				quote.setValue("origquoteby", user, 11L);
				quote.setValue("origquotedate", sysDate, 11L);
				workorder.setValue("plusporigqtype", quotetype, 11L);
				workorder.setValue("plusporigqprice", quotedprice, 11L);
			}
		}
		
		// Run whether or not the quote changed, so the field flags and checkpoint match the
		// quote's new state.
		initQuote();
	}
	
	/**
	 * Rolls the quote back to the checkpoint taken by initQuote. Its type and price are then
	 * marked required only when a quote type is still present after the rollback.
	 */
	public void undoQuoteChanges() throws RemoteException, MXException 
	{
		MboRemote quote = workorder.getMboSet("QUOTE").getMbo(0);
		
		quote.rollbackToCheckpoint();
		
		String[] fields = new String[] { "quotetype", "quotedprice" };
		
		if (quote.isNull("quotetype") == true)
		{
			quote.setFieldFlag(fields, MboConstants.REQUIRED, false);
		}
		else
		{
			quote.setFieldFlag(fields, MboConstants.REQUIRED, true);
		}
	}
	
	/**
	 * Delegates to initQuote, so the quote field flags follow the current price schedule and
	 * agreement.
	 */
	public void setModifyPSFlags() throws RemoteException, MXException
	{
		initQuote();
	}
	
	/**
	 * Returns true when the price schedule was removed and false when the user declined. Tasks are
	 * refused outright. A work order whose batch is BILLED with its line APPROVED or RESOLVED
	 * cannot lose its schedule. Any other batch member takes the billing prompt, which shows the
	 * batch details, and work orders outside a batch take the plain prompt.
	 */
	public boolean removePS(String msgKeyBilling, String msgKeyRemove) throws RemoteException, MXException
	{
		// the price schedule cannot be deselected on a task
		if(workorder.getBoolean("istask"))
			throw new MXApplicationWarningException("pluspwo", "cannotDeselectPS");
		
		boolean returnVal = true;
		// If the WO is Already Selected for Billing return
		if (workorder.isNull("pluspbillbatch") == false)
		{
			String batchStatus = workorder.getTranslator().toInternalString("PLUSPBILLBATCHST", workorder.getString("pluspbbstatus"));
			String lineStatus = workorder.getTranslator().toInternalString("PLUSPBILLLINEST", workorder.getString("pluspbblinestatus"));
			if (batchStatus.equalsIgnoreCase("BILLED") && (lineStatus.equalsIgnoreCase("APPROVED")
																					|| lineStatus.equalsIgnoreCase("RESOLVED")))
				throw new MXApplicationException("pluspservprov", "woAlreadyBilled", new String[] {workorder.getName()});

			returnVal =  warnRemovePSWOExtractedForBilling(msgKeyBilling);
		}
		else
		{
			returnVal = warnRemovePS(msgKeyRemove);
		}
		
		return returnVal;
	}
	
	/**
	 * Used while the work order is in a bill batch. YES takes it off its bill line and deselects
	 * the price schedule, NULL throws to show the prompt with the batch, batch status and line
	 * status, and any other answer keeps everything.
	 */
	private boolean warnRemovePSWOExtractedForBilling(String msgKey) throws RemoteException, MXException
	{
		int userInput = MXApplicationYesNoCancelException.getUserInput(msgKey, MXServer.getMXServer(), workorder.getUserInfo());
		
		switch (userInput)
		{
			case MXApplicationYesNoCancelException.YES:
			{	
				removeFromBillLine();
				
				// Remove the Plus Services
				deselectPS();
				
				return true;
			}
			case MXApplicationYesNoCancelException.NULL:
			{
				throw new MXApplicationYesNoCancelException(msgKey, "pluspservprov", msgKey, new String[] { 
						workorder.getString("pluspbillbatch"), 
						workorder.getString("pluspbbstatus"),
						workorder.getString("pluspbblinestatus")
						});
			}
			default:
			{
				return false;
			}
				
		}
	}
	
	/**
	 * Works like warnRemovePSWOExtractedForBilling but shows the prompt without batch parameters;
	 * removeFromBillLine still runs on YES.
	 */
	private boolean warnRemovePS(String msgKey) throws RemoteException, MXException
	{	
		int userInput = MXApplicationYesNoCancelException.getUserInput(msgKey, MXServer.getMXServer(), workorder.getUserInfo());
		
		switch (userInput)
		{
			case MXApplicationYesNoCancelException.YES:
			{
				// Remove the work order from the Bill Batch
				removeFromBillLine();
				
				deselectPS();
				
				return true;
			}
			case MXApplicationYesNoCancelException.NULL:
			{
				throw new MXApplicationYesNoCancelException(msgKey, "pluspservprov", msgKey);
			}
			default:
			{
				return false;
			}
				
		}
	}
	
	/**
	 * Marks the work order's bill line REMOVED and then clears its bill batch fields. The order
	 * matters: the query binds :pluspbillbatch and :pluspbblinenum from the work order, so
	 * clearing them first would find no line.
	 */
	private void removeFromBillLine() throws RemoteException, MXException
	{
		MboSetRemote billLineSet = workorder.getMboSet("$WO_BILLLINE", "PLUSPBILLLINE", "billbatchnum = :pluspbillbatch and linenum = :pluspbblinenum and orgid = :orgid");
		PlusPBillLineRemote billLine = null;
		for (int i = 0; i < billLineSet.count(); i++)
		{
			billLine = (PlusPBillLineRemote)billLineSet.getMbo(i);
			if (billLine != null)
			{
				billLine.changeStatus("REMOVED", MXServer.getMXServer().getDate(), "Work Order Removed from Bill Batch.", 11L);
			}
		}
		
		workorder.setValueNull("pluspbillbatch", 11L);
		workorder.setValueNull("pluspbbstatus", 11L);
		workorder.setValueNull("pluspbblinenum", 11L);
		workorder.setValueNull("pluspbblinestatus", 11L);
	}
	
	/**
	 * Takes off the agreement, price schedule and quote data. Fees and charges that the schedule
	 * added are deleted and the others are detached. Every price is then recalculated with no
	 * schedule, and the quote flags are reset.
	 */
	private void deselectPS() throws MXException, RemoteException
	{
		workorder.setValueNull("pluspagreement", 11L);
		workorder.setValueNull("plusppricesched", 11L);
		workorder.setValueNull("plusprevnum", 11L);
		workorder.setValueNull("pluspquotedprice", 11L);
		workorder.setValueNull("pluspquotetype", 11L);
		workorder.setValue("pluspporeq", false, 11L);
		workorder.setValueNull("pluspmaxprice", 11L);
		workorder.setValue("pluspallowquote", false, 11L);

		//clear all sub WO records as well
		MboSetRemote woChildren = workorder.getMboSet("CHILDREN");
		// Only direct children that still carry an agreement are cleared; children with an empty
		// agreement are left as they are.
		for (int i = 0; i < woChildren.count(); i++)
		{
			MboRemote child = woChildren.getMbo(i);
			if(child.getString("pluspagreement").length() > 0)
			{
				child.setValueNull("pluspagreement", 11L);
				child.setValueNull("plusppricesched", 11L);
				child.setValueNull("plusprevnum", 11L);
				child.setValueNull("pluspquotedprice", 11L);
				child.setValueNull("pluspquotetype", 11L);
				child.setValue("pluspporeq", false, 11L);
				child.setValueNull("pluspmaxprice", 11L);
				child.setValue("pluspallowquote", false, 11L);
				
			}
		}
		
		//delete the actual fees and charges added by the price schedule, deselect the others
		MboSetRemote gbTransSet = workorder.getMboSet("PLUSPSHOWACTUALFEECHARGE");
		int count = gbTransSet.count();
		for (int i = 0; i < count; i++)
		{
			MboRemote gbTrans = gbTransSet.getMbo(i);
			if(gbTrans.getBoolean("addedbyprsched"))
			{
				gbTrans.delete(MboConstants.NOACCESSCHECK);
			}
			else
			{
				// Actual fee/charge rows entered by hand are kept but detached from the schedule
				// through their own deselectPS.
				PlusPGBTransRemote plusPGBTrans = (PlusPGBTransRemote)gbTrans;
				plusPGBTrans.deselectPS();
			}
		}
		//delete the planned fees and charges added by the price schedule
		MboSetRemote wpGenBillSet = workorder.getMboSet("PLUSPSHOWALLPLANFEECHARGE");
		count = wpGenBillSet.count();
		for (int i = 0; i < count; i++)
		{
			MboRemote wpGenBill = wpGenBillSet.getMbo(i);
			if(wpGenBill.getBoolean("addedbyprsched"))
			{
				wpGenBill.delete(MboConstants.NOACCESSCHECK);
			}
			
		}
		
		//clear the quote
		MboRemote quote = workorder.getMboSet("QUOTE").getMbo(0);
		if (quote != null)
		{
			quote.setValueNull("quotetype", 11L);
			quote.setValueNull("quotedprice", 11L);
			quote.setValueNull("updatedby", 11L);
			quote.setValueNull("updatedate", 11L);
			quote.setValue("billprice", 0.0d, 11L);
		}
		
		//recalculate the prices without a price schedule
		recalculatePrices(null);
		initQuote();
	}
	
		
	
	
			/**
			 * Builds the one-line street address from its parts, with single spaces between the
			 * parts that are present. For example, 12, N, Main, St and unit 4 give "12 N Main St
			 * #4". With suffix E the result is "12 N Main St E, #4". Trimming removes the leading
			 * space when the number is missing.
			 */
			public void setStreetAddress() throws MXException, RemoteException
			{
				StringBuffer streetAddress = new StringBuffer("");		
				if(!workorder.isNull("pluspstaddrnumber"))
					streetAddress.append(workorder.getString("pluspstaddrnumber"));
				if(!workorder.isNull("pluspstaddrdirprfx"))
					streetAddress.append(" ").append(workorder.getString("pluspstaddrdirprfx"));
				if(!workorder.isNull("pluspstaddrstreet"))
					streetAddress.append(" ").append(workorder.getString("pluspstaddrstreet"));
				if(!workorder.isNull("pluspstaddrsttype"))
					streetAddress.append(" ").append(workorder.getString("pluspstaddrsttype"));
				if(!workorder.isNull("pluspstaddrdirsfx"))
				{
					streetAddress.append(" ").append(workorder.getString("pluspstaddrdirsfx"));
					if(!workorder.isNull("pluspstaddrunitnum"))
						streetAddress.append(", #").append(workorder.getString("pluspstaddrunitnum"));
				}
				else 
				{
					if(!workorder.isNull("pluspstaddrunitnum"))
						streetAddress.append(" #").append(workorder.getString("pluspstaddrunitnum"));
				}
				
				workorder.setValue("pluspstreetaddress", streetAddress.toString().trim(), MboConstants.NOACCESSCHECK);			
			}
			//Copies the fees and charges not added by the price schedule to the new work order.
		public void duplicateExtraMbos(MboRemote newWOMbo) throws MXException, RemoteException
		{
			MboSetRemote wpGenBillSet = workorder.getMboSet("PLUSPWPGENBILL");
			MboSetEnumeration wpGenBillEnum = new MboSetEnumeration(wpGenBillSet);
			MboRemote element;
			MboSetRemote newWpGenBillSet = newWOMbo.getMboSet("PLUSPWPGENBILL");
			while ((element = wpGenBillEnum.nextMbo()) != null)
			{
				if(!element.getBoolean("addedbyprsched")){
					element.copy(newWpGenBillSet);
				}
			}
		}
		/**
		 * return true if the attribute is not to be copied.
		 * @param mboValueInfo
		 * @throws RemoteException
		 * @throws MXException
		 */
		public boolean skipCopyField(MboValueInfo mboValueInfo) throws RemoteException, MXException 
		{
			// The set is static, so it is filled once and then shared by every instance; the lock
			// keeps another thread from reading it while it is being filled.
			synchronized (skipFieldCopy) {
				if (!isHashSetLoaded)
					loadSkipFieldCopyHashSet();
			}
			if (skipFieldCopy.contains(mboValueInfo.getName()))
				return true;
			else
				return false;
		}
		
		/**
		 * Sets the loaded flag before adding the names. Callers reach it only inside the lock in
		 * skipCopyField, so other threads wait until the fill is done.
		 */
		protected void loadSkipFieldCopyHashSet() throws MXException, RemoteException
		{
			isHashSetLoaded = true;
			skipFieldCopy.add("PLUSPACTFEEPRICE");
			skipFieldCopy.add("PLUSPACTLABPRICE");
			skipFieldCopy.add("PLUSPACTMATPRICE");
			skipFieldCopy.add("PLUSPACTSRVPRICE");
			skipFieldCopy.add("PLUSPACTTOOLPRICE");
			skipFieldCopy.add("PLUSPAGREEMENT");
			skipFieldCopy.add("PLUSPALLOWQUOTE");
			skipFieldCopy.add("PLUSPBBLINEDATE");
			skipFieldCopy.add("PLUSPBBLINENUM");
			skipFieldCopy.add("PLUSPBBLINESTATUS");
			skipFieldCopy.add("PLUSPBBSTATUS");
			skipFieldCopy.add("PLUSPBILLBATCH");
			skipFieldCopy.add("PLUSPBILLBATCHID");
			skipFieldCopy.add("PLUSPBILLSTATUS");
			skipFieldCopy.add("PLUSPCUSTPONUM");
			skipFieldCopy.add("PLUSPESTFEEPRICE");
			skipFieldCopy.add("PLUSPESTLABPRICE");
			skipFieldCopy.add("PLUSPESTMATPRICE");
			skipFieldCopy.add("PLUSPESTSRVPRICE");
			skipFieldCopy.add("PLUSPESTTOOLPRICE");
			skipFieldCopy.add("PLUSPFEEBILLPR");
			skipFieldCopy.add("PLUSPGRTOTALBILLPR");
			skipFieldCopy.add("PLUSPLABBILLPR");
			skipFieldCopy.add("PLUSPLINESTATUS");
			skipFieldCopy.add("PLUSPMATBILLPR");
			skipFieldCopy.add("PLUSPMAXPRICE");
			skipFieldCopy.add("PLUSPORIGQPRICE");
			skipFieldCopy.add("PLUSPORIGQTYPE");
			skipFieldCopy.add("PLUSPPOREQ");
			skipFieldCopy.add("PLUSPPRICESCHED");
			skipFieldCopy.add("PLUSPPSFILTER");
			skipFieldCopy.add("PLUSPQUOTEDPRICE");
			skipFieldCopy.add("PLUSPQUOTETYPE");
			skipFieldCopy.add("PLUSPREVNUM");
			skipFieldCopy.add("PLUSPRESPONSEPLAN");
			skipFieldCopy.add("PLUSPSRVBILLPR");
			skipFieldCopy.add("PLUSPTOOLBILLPR");
			skipFieldCopy.add("PLUSPTOTALBILLPR");
			skipFieldCopy.add("SLAAPPLIED");

		}
		
		/**
		 * @param wo
		 * @return objectName
		 * @throws MXException
		 * @throws RemoteException
		 */
		public static String getWOClassName(MboRemote wo) throws MXException, RemoteException
		{
			// Without a work order class the object's own name is returned. With one, the internal
			// class in upper case decides: WORKORDER stays WORKORDER and any other class gets the
			// WO prefix, so ACTIVITY gives WOACTIVITY.
			String objectName = wo.getName();
			if(!wo.isNull("woclass"))
			{
				String internalWoClass = MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString("WOCLASS", wo.getString("woclass")).toUpperCase();
				objectName = getPrefix(wo, internalWoClass) + internalWoClass;
				
				// A task that has a class cannot take a price schedule, so this name lookup throws
				// for it.
				if(wo.getBoolean("istask"))
					throw new MXApplicationException("pluspwo", "cannotApplyPS");
			}
			
			return objectName;
		}

		/**
		 * Only the internal class WORKORDER gets no prefix; the work order argument is not read.
		 */
		private static String getPrefix(MboRemote woRemote, String internalWoClass) throws MXException, RemoteException
		{
			if("WORKORDER".equals(internalWoClass))
				return "";
			return "WO";
		}

		/**
		 * Runs the location change with fixed message keys, then clears the cached address answer
		 * so the next asset or location change asks again. The reset is not reached if
		 * modifyLocation throws, including its prompt, so the answer stays cached for the retried
		 * call.
		 */
		public void applyAssetLoc(boolean calcSafetyPlan) throws RemoteException, MXException {
			modifyLocation("workOrderAssociateWithCustomerAgreement", "workOrderRetainOrCopyLocationAddress");
			resetAddressUserInput();
		}

		//Set the attribute value on the actual transactions of the work order
		public static void updateWOChildrenInformation(MboRemote mboWo, String attributeName, String attributeValue) throws RemoteException, MXException
		{
			//update ActLabour.
			MboSetRemote labTransSet = mboWo.getMboSet("LABTRANS");
			for(int i = 0;labTransSet.getMbo(i) != null;i++)
			{
				labTransSet.getMbo(i).setValue("PLUSP"+attributeName, attributeValue, 11L);
			}
			
			//Update ActFee/Charges.
			MboSetRemote gbTransSet = mboWo.getMboSet("PLUSPGBTRANS");
			for(int i = 0;gbTransSet.getMbo(i) != null;i++)
			{
				gbTransSet.getMbo(i).setValue(attributeName, attributeValue, 11L);
			}

			//Update ActTool.
			MboSetRemote toolTransSet = mboWo.getMboSet("SHOWACTUALTOOL");
			for(int i = 0;toolTransSet.getMbo(i) != null;i++)
			{
				toolTransSet.getMbo(i).setValue("PLUSP"+attributeName, attributeValue, 11L);
			}

			//Update ActMaterial.
			MboSetRemote materialTransSet = mboWo.getMboSet("SHOWACTUALMATERIAL");
			for(int i = 0;materialTransSet.getMbo(i) != null;i++)
			{
				materialTransSet.getMbo(i).setValue("PLUSP"+attributeName, attributeValue, 11L);
			}

			//Update ActService.
			MboSetRemote servRecTransSet = mboWo.getMboSet("SHOWACTUALSERVICE");
			for(int i = 0;servRecTransSet.getMbo(i) != null;i++)
			{
				servRecTransSet.getMbo(i).setValue("PLUSP"+attributeName, attributeValue, 11L);
			}
		}
		
		
		/**
		 * This method applies the quote type and quoted price to the bill prices of the transactions of a given work order
		 * @param wo
		 * @throws RemoteException
		 * @throws MXException
		 */
		public static void applyWOQuote(MboRemote wo) throws RemoteException, MXException
		{
			MboSetRemote gbTransQuoteSet = wo.getMboSet("QUOTE");
			if (!gbTransQuoteSet.isEmpty())
			{
				MboRemote gbTrans;
				MboRemote woOwner = wo.getOwner();
				MboSetRemote labTransSet;
				MboSetRemote matUseTransSet;
				MboSetRemote servRecTransSet;
				MboSetRemote toolTransSet;
				MboSetRemote gbTransSet;
				
				//Acquire Sets of Transactions once
				if (woOwner != null && woOwner.isBasedOn("PLUSPBILLLINE"))
				{
					labTransSet = woOwner.getMboSet("PLUSPBILLLINE_LABTRANS");
					matUseTransSet = woOwner.getMboSet("PLUSPBILLLINE_MATUSETRANS");
					servRecTransSet = woOwner.getMboSet("PLUSPBILLLINE_SERVRECTRANS");
					toolTransSet = woOwner.getMboSet("PLUSPBILLLINE_TOOLTRANS");
					gbTransSet = woOwner.getMboSet("PLUSPBILLLINE_GBT");
				}
				else
				{
					labTransSet = wo.getMboSet("SHOWACTUALLABOR");
					matUseTransSet = wo.getMboSet("SHOWACTUALMATERIAL");
					servRecTransSet = wo.getMboSet("SHOWACTUALSERVICE");
					toolTransSet = wo.getMboSet("SHOWACTUALTOOL");
					gbTransSet = wo.getMboSet("PLUSPSHOWACTUALFEECHARGE");
				}	
				
			
				
				for (int x = 0; (gbTrans = gbTransQuoteSet.getMbo(x)) != null; x++) 
				{				
					String gbTransType = ((Mbo)wo).getTranslator().toInternalString("PLUSPGBTRANSTYPE", gbTrans.getString("type"));
					String gbTransQuoteType = ((Mbo)wo).getTranslator().toInternalString("PLUSPQUOTETYPE", gbTrans.getString("quotetype"));

					//make sure we have a quoted gbtrans
					if ("QUOTE".equals(gbTransType))
					{
						if ("FIXED".equals(gbTransQuoteType))
						{
									//make sure we carry the quote price to the billprice
									gbTrans.setValue("billprice", gbTrans.getDouble("quotedprice"), 11L);
									setBillPriceValue(labTransSet, 0.0d, true);
									setBillPriceValue(matUseTransSet, 0.0d, true);
									setBillPriceValue(servRecTransSet, 0.0d, true);
									setBillPriceValue(toolTransSet, 0.0d, true);
									setBillPriceValue(gbTransSet, 0.0d, true);
						}
						else if ("NTE".equals(gbTransQuoteType))
						{
							double linePrices = 0.0d;
							
							linePrices += getSumMboSet(labTransSet, "plusplineprice");
							linePrices += getSumMboSet(matUseTransSet, "plusplineprice");
							linePrices += getSumMboSet(servRecTransSet, "plusplineprice");
							linePrices += getSumMboSet(toolTransSet, "plusplineprice");
							linePrices += getSumMboSet(gbTransSet, "lineprice");
							
							// The NTE cap applies only when the sum of line prices is greater than
							// the quote. For example, with a quoted price of 1000, line prices of
							// 800 and 300 (1100) bill 1000 on the quote and 0 on each line. Line
							// prices of 900 bill 0 on the quote and each line's own price.
							if (linePrices > gbTrans.getDouble("quotedprice") )
							{
								//make sure we carry the quote price to the billprice
								gbTrans.setValue("billprice", gbTrans.getDouble("quotedprice"), 11L);
								
								setBillPriceValue(labTransSet, 0.0d, true);
								setBillPriceValue(matUseTransSet, 0.0d, true);
								setBillPriceValue(servRecTransSet, 0.0d, true);
								setBillPriceValue(toolTransSet, 0.0d, true);
								setBillPriceValue(gbTransSet, 0.0d, true);
							}
							else
							{
								
								gbTrans.setValue("billprice", 0.0d, 11L);
								setBillPriceValue(labTransSet, 1.0d, true);
								setBillPriceValue(matUseTransSet, 1.0d, true);
								setBillPriceValue(servRecTransSet, 1.0d, true);
								setBillPriceValue(toolTransSet, 1.0d, true);
								setBillPriceValue(gbTransSet, 1.0d, true);
							}
						}
						else if (gbTransQuoteType == null) {
							//If there is no quote type, bill the line prices and leave the bill prices editable.
									setBillPriceValue(labTransSet, 1.0d, false);
									setBillPriceValue(matUseTransSet, 1.0d, false);
									setBillPriceValue(servRecTransSet, 1.0d, false);
									setBillPriceValue(toolTransSet, 1.0d, false);
									setBillPriceValue(gbTransSet, 1.0d, false);
						}
					}
				}
			}
		}
		
		
		/**
		 * Adds up one double attribute over the rows of the set in index order; an empty set gives
		 * 0.0.
		 */
		public static double getSumMboSet(MboSetRemote mboSet, String attributeName) throws RemoteException, MXException
		{	
			double total = 0.0d;
			MboRemote mbo;
			for (int i = 0; (mbo = mboSet.getMbo(i)) != null; i++)
			{
				total += mbo.getDouble(attributeName);						
			}
			return total;
		}
		/**
		 * Any value below 1.0 zeroes each row's bill price and clears its adjustment flag; any
		 * other value copies the line price into the bill price, except on rows whose adjustment
		 * flag is already set. Fee/charge rows use billprice, priceadj and lineprice, and the
		 * other transactions use the PLUSP-prefixed names. Each row then gets the read-only flag
		 * passed in.
		 */
		public static void setBillPriceValue(MboSetRemote mboSet, double value, boolean readOnlyAccess) throws MXException, RemoteException
		{
			MboRemote mbo;
			for (int x = 0; (mbo = mboSet.getMbo(x)) != null; x++)
			{				
				if (mbo != null)
				{
					if (mbo.isBasedOn("PLUSPGBTRANS"))
					{
						if (value < 1.0)
						{
							mbo.setValue("billprice", 0.0d, 11L);
							mbo.setValue("priceadj", false, 11L);
						}
						else if (!mbo.getBoolean("priceadj"))
						{
							mbo.setValue("billprice", mbo.getDouble("lineprice"), 11L);
							mbo.setValue("priceadj", false, 11L);
						}
						mbo.setFieldFlag("billprice", MboConstants.READONLY, readOnlyAccess);
					}
					else
					{
						if (value < 1.0)
						{
							mbo.setValue("pluspbillprice", 0.0d, 11L);
							mbo.setValue("plusppriceadj", false, 11L);
						}
						else if (!mbo.getBoolean("plusppriceadj"))
						{
							mbo.setValue("pluspbillprice", mbo.getDouble("plusplineprice"), 11L);
							mbo.setValue("plusppriceadj", false, 11L);
						}
						
						mbo.setFieldFlag("pluspbillprice", MboConstants.READONLY, readOnlyAccess);
					}
				}
			}
		}
		

}
