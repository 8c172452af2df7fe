/*
 * Keeps one bill line of a bill batch in step with the order it bills: a work order (refwo), a
 * ticket (ticketid) or a sales order (salesordernum), checked in that order. initializingValues
 * copies the order number, class, descriptions and completion date from that record.
 * calculateTotals reads cost, agreed price, billed price and tax from the record's totals or
 * transactions, then hands the billed price and tax changes to updateTotalValues.
 * updateTotalValues moves the line and its bill batch by those amounts, and PlusPFldBillPrice
 * calls it too. calculateTotal fills totalBillPrice, which showPrice reads, so showPrice depends
 * on an earlier calculateTotal call.
 */
package psdi.plusp.app.pluspbill;

import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.plusp.app.pluspbill.virtual.PlusPBillPriceSet;
import psdi.plusp.app.pluspbill.virtual.PlusPLineStatusHandler;
import psdi.plusp.app.ticket.PlusPTicketUtil;
import psdi.plusp.app.workorder.PlusPWorkorderUtil;
import psdi.server.MXServer;
import psdi.util.MXException;

public class PlusPBillLine extends StatefulMbo implements PlusPBillLineRemote {
	/**
	 * Set only by calculateAllPrices to the summed agreed line prices of the labor, material,
	 * service, tool and GB transactions.
	 */
	private double totalLinePrice = 0;

	/**
	 * Amount to bill, as left by the last calculateTotal call. It stays 0 until that call runs,
	 * and showPrice compares it with the quoted price.
	 */
	private double totalBillPrice = 0;

	public PlusPBillLine(MboSet ms) throws MXException, java.rmi.RemoteException {
		super(ms);
	}

	/**
	 * Refreshes the derived values first, and calculates price details only when the owner is
	 * based on PLUSPPREBILLB. Lines whose internal status is REMOVED become read-only, and every
	 * other status clears the flag. A RemoteException is printed and swallowed, so super.init
	 * still runs.
	 */
	public void init() throws MXException {
		try {
			initializingValues();
			if (getOwner() != null && getOwner().isBasedOn("PLUSPPREBILLB")) {
				PlusPBillPriceSet mboSet = (PlusPBillPriceSet) getMboSet("PLUSPBILLLINE_BILLPRICE");
				mboSet.calculatePriceDetails();
			}
			String status = getInternalStatus();
			if (status != null && status.equalsIgnoreCase("REMOVED")) {				
				setFlag(READONLY, true);							
			} else {
				setFlag(READONLY, false);					
			}			
		} catch (java.rmi.RemoteException e){
			e.printStackTrace();
		}
			
		super.init();
	}

	/**
	 * Only the first non-null reference among refwo, ticketid and salesordernum is used. When the
	 * related record is not found, only order is set. datecompleted becomes the earliest
	 * changedate among history rows whose status is an external synonym of the completed value, or
	 * null when there are none.
	 */
	public void initializingValues() throws MXException, java.rmi.RemoteException {

		if (!isNull("refwo")) {
			setValue("order", getString("refwo"), NOACCESSCHECK);
			MboSetRemote woSet = getMboSet("PLUSPBILLLINE_WORKORDER");
			MboRemote wo = woSet.getMbo(0);
			if (wo != null) {
				setValue("class", wo.getString("woclass"), NOACCESSCHECK);
				setValue("description", wo.getString("description"), NOACCESSCHECK);
				setValue("description_longdescription", wo.getString("description_longdescription"), NOACCESSCHECK);
				// The external synonyms of the internal value are spliced into the IN clause, so a
				// status under any synonym of COMP matches.
				String status = getTranslator().toExternalList("WOSTATUS", "COMP");
				MboSetRemote woStatusSet = wo.getMboSet("$PLUSPWOSTATUS", "WOSTATUS",
						"wonum = :wonum and siteid=:siteid and status in (" + status + ") ");
				woStatusSet.setOrderBy("changedate asc");
				// Resetting after setOrderBy requeries the set, so row 0 is the earliest matching
				// change.
				woStatusSet.reset();
				MboRemote woStatus = woStatusSet.getMbo(0);
				if (woStatus != null) {
					setValue("datecompleted", woStatus.getDate("changedate"), NOACCESSCHECK);
				} else {
					setValueNull("datecompleted", NOACCESSCHECK);
				}
			}
		} else if (!isNull("ticketid")) {
			setValue("order", getString("ticketid"), NOACCESSCHECK);
			MboSetRemote tkSet = getMboSet("TICKET");
			MboRemote tk = tkSet.getMbo(0);
			if (tk != null) {
				setValue("class", tk.getString("class"), NOACCESSCHECK);
				setValue("description", tk.getString("description"), NOACCESSCHECK);
				setValue("description_longdescription", tk.getString("description_longdescription"), NOACCESSCHECK);
				String status = getTranslator().toExternalList("PROBLEMSTATUS", "RESOLVED");
				MboSetRemote tkStatusSet = tk.getMboSet("$PLUSPTKSTATUS", "TKSTATUS",
						"ticketid=:ticketid and class=:class and status in (" + status + ") ");
				tkStatusSet.setOrderBy("changedate asc");
				tkStatusSet.reset();
				MboRemote tkStatus = tkStatusSet.getMbo(0);
				if (tkStatus != null) {
					setValue("datecompleted", tkStatus.getDate("changedate"), NOACCESSCHECK);
				} else {
					setValueNull("datecompleted", NOACCESSCHECK);
				}
			}
		} else if (!isNull("salesordernum")) {
			setValue("order", getString("salesordernum"), NOACCESSCHECK);
			MboSetRemote soSet = getMboSet("PLUSPSALESORDER");
			MboRemote so = soSet.getMbo(0);
			if (so != null) {
				// The literal SALESORDER is stored as the class, not a value read from the sales
				// order.
				setValue("class", "SALESORDER", NOACCESSCHECK);
				setValue("description", so.getString("description"), NOACCESSCHECK);
				setValue("description_longdescription", so.getString("description_longdescription"), NOACCESSCHECK);
				String status = getTranslator().toExternalList("PLUSPSOSTATUS", "COMPLETE");
				MboSetRemote soStatusSet = so.getMboSet("$PLUSPTKSTATUS", "PLUSPSOSTATUS",
						"salesordernum=:salesordernum and siteid=:siteid and orgid=:orgid and status in (" + status + ") ");
				soStatusSet.setOrderBy("changedate asc");
				soStatusSet.reset();
				MboRemote soStatus = soStatusSet.getMbo(0);
				if (soStatus != null) {
					setValue("datecompleted", soStatus.getDate("changedate"), NOACCESSCHECK);
				} else {
					setValueNull("datecompleted", NOACCESSCHECK);
				}
			}
		}

	}

	/**
	 * A work order is recalculated without children, and a ticket without tasks or children. Cost,
	 * agreed price and tax then come from the last PLUSPWOTOTALS row, and billed price comes from
	 * plusptotalbillpr. A sales order sums lineprice, billprice and the six tax amounts over its
	 * PLUSPGBTRANS rows, and its cost stays 0. With no reference, every value is 0.
	 */
	public void calculateTotals() throws MXException, java.rmi.RemoteException {

		double totalCost = 0, agreedPrice = 0, billedPrice = 0, totalTransTax = 0;
		if (!isNull("refwo")) {
			initializingValues();
			MboSetRemote woSet = getMboSet("PLUSPBILLLINE_WORKORDER");
			MboRemote wo = woSet.getMbo(0);
			if (wo != null) {
				boolean includeChildren = false;
				PlusPWorkorderUtil.calculateTotals(wo, includeChildren);
				MboSetRemote woTotalsSet = wo.getMboSet("PLUSPWOTOTALS");
				// Takes the last row of the totals set.
				MboRemote woTotal = woTotalsSet.getMbo(woTotalsSet.count() - 1);
				totalCost = woTotal.getDouble("actualcost");
				agreedPrice = woTotal.getDouble("actualprice");
				billedPrice = wo.getDouble("plusptotalbillpr");
				totalTransTax = woTotal.getDouble("totaltranstax");
				MboSetRemote gbTransQuoteSet = wo.getMboSet("QUOTE");
				MboRemote gbTrans;
				// A quote with a non-empty quotetype and a positive billprice replaces the billed
				// price. When several quotes qualify, the last in set order wins: bill prices 500
				// then 700 give 700.
				for (int x = 0; (gbTrans = gbTransQuoteSet.getMbo(x)) != null; x++) {
					if (!"".equals(gbTrans.getString("quotetype")) && gbTrans.getDouble("billprice") > 0) {
						billedPrice = gbTrans.getDouble("billprice");
					}
				}
			}
		}

		else if (!isNull("ticketid")) {
			initializingValues();
			MboSetRemote tkSet = getMboSet("TICKET");
			MboRemote tk = tkSet.getMbo(0);
			if (tk != null) {
				boolean includeTasks = false;
				boolean includeChildren = false;
				PlusPTicketUtil.calculateTotals(tk, includeTasks, includeChildren);
				MboSetRemote tkTotalsSet = tk.getMboSet("PLUSPWOTOTALS");
				MboRemote tkTotal = tkTotalsSet.getMbo(tkTotalsSet.count() - 1);
				totalCost = tkTotal.getDouble("actualcost");
				agreedPrice = tkTotal.getDouble("actualprice");
				billedPrice = tk.getDouble("plusptotalbillpr");
				totalTransTax = tkTotal.getDouble("totaltranstax");
			}
		} else if (!isNull("salesordernum")) {
			initializingValues();
			MboSetRemote soSet = getMboSet("PLUSPSALESORDER");
			MboRemote so = soSet.getMbo(0);
			if (so != null) {
				MboSetRemote gbTransSet = so.getMboSet("PLUSPGBTRANS");
				MboRemote gbTrans;
				for (int i = 0; (gbTrans = gbTransSet.getMbo(i)) != null; i++) {
					agreedPrice = agreedPrice + gbTrans.getDouble("lineprice");
					billedPrice = billedPrice + gbTrans.getDouble("billprice");
					totalTransTax = totalTransTax + gbTrans.getDouble("tax1amt") + gbTrans.getDouble("tax2amt")
							+ gbTrans.getDouble("tax3amt") + gbTrans.getDouble("tax4amt") + gbTrans.getDouble("tax5amt")
							+ gbTrans.getDouble("tax6amt");
				}
			}
		}

		setValue("totalcost", totalCost, NOACCESSCHECK);
		String status = getInternalStatus();
		// REMOVED lines are zeroed directly, without updateTotalValues, so the batch totals are
		// not adjusted on this path.
		if (status != null && status.equalsIgnoreCase("REMOVED")) {				
				setValue("billedprice", 0, NOACCESSCHECK);
				setValue("agreedprice", 0, NOACCESSCHECK);
				setValue("totaltranstax", 0, NOACCESSCHECK);
		} else {
			// The billed price and tax move by their change, so the bill batch follows them.
			updateTotalValues(billedPrice - getDouble("billedprice"), totalTransTax - getDouble("totaltranstax"), (MboSet) getThisMboSet());
			// Example: with billedprice stored as 100 and 120 computed, the delta is 20. The line
			// ends at 120, and the batch gains 20 if the line's status allows.
			setValue("agreedprice", agreedPrice, NOACCESSCHECK);
		}
	}

	/**
	 * Requires an owner, because orgid and billbatchnum are read from it. Fields are set without
	 * validation or actions, and the status starts at the default external value of WAPPR.
	 */
	public void add() throws MXException, java.rmi.RemoteException {
		MboRemote owner = getOwner();
		long fieldFlags = NOVALIDATION_AND_NOACTION | NOACCESSCHECK;
		Date today = MXServer.getMXServer().getDate();
		setValue("orgid", owner.getString("orgid"), fieldFlags);
		setValue("billbatchnum", owner.getString("billbatchnum"), fieldFlags);
		setValue("status", getTranslator().toExternalDefaultValue(getStatusListName(), "WAPPR", this), fieldFlags);
		setValue("statusdate", today, fieldFlags);
		setValue("changedby", getUserName(), fieldFlags);
		setValue("changeddate", today, fieldFlags);
	}

	/**
	 * Transitions go through PlusPLineStatusHandler, and history is written to the
	 * PLUSPBILLLINE_LINESTHIST relationship.
	 */
	protected StatusHandler getStatusHandler() {
		return new PlusPLineStatusHandler(this);
	}

	protected MboSetRemote getStatusHistory() throws MXException, java.rmi.RemoteException {
		return getMboSet("PLUSPBILLLINE_LINESTHIST");
	}

	public String getStatusListName() {
		return "PLUSPBILLLINEST";
	}

	/**
	 * With no quote type, this sums every bill price. FIXED takes quotedprice. NTE sums and then
	 * caps: with a quote of 1000, a sum of 1200 gives 1000 and a sum of 800 gives 800. Any other
	 * translated type leaves totalBillPrice unchanged.
	 */
	public void calculateTotal() throws MXException, java.rmi.RemoteException {
		String quoteType = getString("quotetype");
		if (quoteType == null) {
			calculateAllPrices();
		} else {
			String internalQType = getTranslator().toInternalString("PLUSPQUOTETYPE", quoteType);
			if (internalQType != null) {
				if (internalQType.equalsIgnoreCase("FIXED")) {
					totalBillPrice = getDouble("quotedprice");
				} else if (internalQType.equalsIgnoreCase("NTE")) {
					calculateAllPrices();
					if (totalBillPrice > getDouble("quotedprice")) {
						totalBillPrice = getDouble("quotedprice");
					}
				}
			}
		}

	}

	/**
	 * Both totals are reset to 0 before summing, so repeated calls do not add up across runs.
	 */
	private void calculateAllPrices() throws java.rmi.RemoteException, MXException {
		double totalLabor[] = calculateTotal("PLUSPBILLLINE_LABTRANS");
		double totalMaterials[] = calculateTotal("PLUSPBILLLINE_MATUSETRANS");
		double totalServices[] = calculateTotal("PLUSPBILLLINE_SERVRECTRANS");
		double totalTools[] = calculateTotal("PLUSPBILLLINE_TOOLTRANS");
		double totalGbt[] = calculateTotal("PLUSPBILLLINE_GBT");

		// 0 => totalAgreedPrice
		// 1 => sumToBill

		totalLinePrice = 0;
		totalLinePrice += totalLabor[0];
		totalLinePrice += totalMaterials[0];
		totalLinePrice += totalServices[0];
		totalLinePrice += totalTools[0];
		totalLinePrice += totalGbt[0];

		totalBillPrice = 0;
		totalBillPrice += totalLabor[1];
		totalBillPrice += totalMaterials[1];
		totalBillPrice += totalServices[1];
		totalBillPrice += totalTools[1];
		totalBillPrice += totalGbt[1];

	}

	/**
	 * Index 0 adds the line price of each row. Index 1 adds the line price unless the row is
	 * price-adjusted, in which case it adds the bill price. GB transactions use unprefixed names
	 * and the others use plusp names. Example: rows 50 unadjusted, and 80 adjusted with bill 60,
	 * give [130, 110]. A null or empty set gives [0, 0].
	 */
	public double[] calculateTotal(String relationship) throws MXException, java.rmi.RemoteException {
		MboSetRemote objectSet = getMboSet(relationship);
		double[] totalValues = new double[2];

		if (objectSet != null) {
			if (objectSet.count() != 0) {
				MboRemote objectMbo = null;

				for (int i = 0; i < objectSet.count(); i++) {
					objectMbo = objectSet.getMbo(i);
					if (objectMbo.isBasedOn("PLUSPGBTRANS")) {
						totalValues[0] += objectMbo.getDouble("lineprice");
						if (!objectMbo.getBoolean("priceadj"))
							totalValues[1] += objectMbo.getDouble("lineprice"); 
						else
							totalValues[1] += objectMbo.getDouble("billprice");
					} else {
						totalValues[0] += objectMbo.getDouble("plusplineprice");
						if (!objectMbo.getBoolean("plusppriceadj"))
							totalValues[1] += objectMbo.getDouble("plusplineprice"); 
						else
							totalValues[1] += objectMbo.getDouble("pluspbillprice");
					}
				}

				return totalValues;
			} else
				return totalValues;
		} else
			return totalValues;

	}

	/**
	 * Adds the deltas to the line's billedprice and totaltranstax. The batch is the owner when the
	 * owner is based on PLUSPBILLBATCH; otherwise it is looked up by billbatchnum and orgid
	 * through sourceSet. With no batch, only the line changes. Batch totals move only for internal
	 * status WAPPR, RESOLVED or APPROVED. Example: pretax 1000, tax 80 and deltas 20 and 2 give
	 * 1020, 82 and a batch total of 1102.
	 */
	public void updateTotalValues(double deltaPrice, double deltaTax, MboSet sourceSet)
			throws MXException, java.rmi.RemoteException {
		String status = getInternalStatus();

		setValue("billedprice", getDouble("billedprice") + deltaPrice, NOVALIDATION | NOACCESSCHECK);

		setValue("totaltranstax", getDouble("totaltranstax") + deltaTax, NOVALIDATION | NOACCESSCHECK);
		MboRemote billBatch = getOwner();
		if (billBatch == null || !billBatch.isBasedOn("PLUSPBILLBATCH")) {
			billBatch = sourceSet
					.getSharedMboSet("PLUSPBILLBATCH",
							new SqlFormat(this, "billbatchnum = :billbatchnum and orgid = :orgid").format())
					.getMbo(0);
		}
		if (billBatch == null) {
			return;
		}
		if ("WAPPR".equals(status) || "RESOLVED".equals(status) || "APPROVED".equals(status)) {
			double totalTax = billBatch.getDouble("totaltax");
			double pretaxtotal = billBatch.getDouble("pretaxtotal");
			pretaxtotal += deltaPrice;
			totalTax += deltaTax;
			billBatch.setValue("totaltax", totalTax, NOVALIDATION_AND_NOACTION | NOACCESSCHECK);
			billBatch.setValue("pretaxtotal", pretaxtotal, NOVALIDATION_AND_NOACTION | NOACCESSCHECK);
			billBatch.setValue("batchtotal", pretaxtotal + totalTax, NOVALIDATION_AND_NOACTION | NOACCESSCHECK);
		}

	}

	private String toInternalValue(String list, String status) throws MXException {
		return getTranslator().toInternalString(list, status, this);
	}

	/**
	 * Reads totalBillPrice as left by the last calculateTotal, which is 0 if it never ran. FIXED
	 * always hides the price, and NTE hides it only above the quoted price.
	 */
	public boolean showPrice() throws java.rmi.RemoteException, MXException {

		String quoteType = getString("quotetype");
		if (quoteType == null) {
			return true;
		} else {
			String internalQType = getTranslator().toInternalString("PLUSPQUOTETYPE", quoteType);
			if (internalQType != null) {
				if (internalQType.equalsIgnoreCase("FIXED")) {
					return false;
				} else if (internalQType.equalsIgnoreCase("NTE")) {
					if (totalBillPrice > getDouble("quotedprice")) {
						return false;
					}
					return true;
				}
			}
		}

		return true;
	}

	/**
	 * Editable only when the quote type is neither FIXED nor NTE, the line status is WAPPR or
	 * DISPUTE, and the owning batch is INPROGRESS. Any exception returns false, including an owner
	 * that is not a bill batch or a null line status.
	 */
	public boolean isPriceEditable() {
		boolean priceEditable = true;
		try {
			if (!isNull("quotetype")) {
				String quoteType = toInternalValue("PLUSPQUOTETYPE", getString("quotetype"));
				if (quoteType != null && (quoteType.equalsIgnoreCase("FIXED") || quoteType.equalsIgnoreCase("NTE"))) {
					return false;
				}
			}

			String status = getInternalStatus();
			priceEditable = status.equalsIgnoreCase("WAPPR") || status.equalsIgnoreCase("DISPUTE");

			if (!priceEditable) {
				return priceEditable;
			}

			PlusPBillBatchRemote billBatch = (PlusPBillBatchRemote) getOwner();
			if (billBatch == null) {
				return false;
			}

			String batchStatus = billBatch.getInternalStatus();
			if (batchStatus != null) {
				priceEditable = batchStatus.equalsIgnoreCase("INPROGRESS");
				return priceEditable;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Compares against the default external values of APPROVED and RESOLVED only.
	 */
	public boolean isFinished() throws java.rmi.RemoteException, MXException {
		String status = getString("status");
		return status.equalsIgnoreCase(getTranslator().toExternalDefaultValue(getStatusListName(), "APPROVED", this))
				|| status.equalsIgnoreCase(getTranslator().toExternalDefaultValue(getStatusListName(), "RESOLVED",
						this));
	}

	/**
	 * Captures the internal status before and after the change so the owning batch can move this
	 * line's amounts between statuses.
	 */
	public void changeStatus(String status, Date changeDate, String memo, long accessModifier) throws MXException,
			java.rmi.RemoteException {
		String actual = getInternalStatus();
		super.changeStatus(status, changeDate, memo, accessModifier);
		String newStatus = getInternalStatus();

		MboRemote owner = getOwner();
		if (owner != null && owner instanceof PlusPBillBatchRemote) {
			((PlusPBillBatchRemote) owner).updateBillBatchTotals(this, actual, newStatus);
		}
	}

	public void calculateTaxes() throws MXException, java.rmi.RemoteException {
	}

	public void save() throws MXException, java.rmi.RemoteException {
		super.save();
	}

	/**
	 * Stamps changedby and changeddate without validation before the normal modify runs.
	 */
	public void modify() throws MXException, java.rmi.RemoteException {
		long fieldFlags = NOVALIDATION_AND_NOACTION | NOACCESSCHECK;
		Date today = MXServer.getMXServer().getDate();
		setValue("changedby", getUserName(), fieldFlags);
		setValue("changeddate", today, fieldFlags);
		super.modify();
	}

}
