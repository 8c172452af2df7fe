package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;

public class PlusPAgreement extends PlusPAgreeStatusMbo implements
		PlusPAgreementRemote {

	/**
	 * Internal status values that allow editing; shared by all instances and filled by the first
	 * constructor that finds it empty.
	 */
	public static HashSet editableStatusList = new HashSet();

	public PlusPAgreement(MboSet ms) throws MXException, RemoteException {

		super(ms);
		synchronized (editableStatusList) {
			if (editableStatusList.isEmpty()) {
				editableStatusList.add("WAPPR");
				editableStatusList.add("DRAFT");
				editableStatusList.add("PNDREV");
			}
		}

	}

	private final String[] readOnlyDefault = { "revisionnum",
			"revisioncomments", "changeddate", "changedby", "pretaxtotal",
			"totaltax", "totalbilled" };

	private final String[] mandatoryFields = { "startdate" };

	public void init() throws MXException {

		super.init();

		setFieldFlag(mandatoryFields, MboConstants.REQUIRED, true);
		setFieldFlag(readOnlyDefault, MboConstants.READONLY, true);
		setFieldFlag("customer", MboConstants.REQUIRED, true);

		try {

			String status = this.getString("status");
			// Status-based field access applies only to saved agreements; new ones keep the
			// defaults set above.
			if (status != null && !this.isNew()) {
				String internalStatus = this.getInternalStatus();
				fieldAccessForStatus(internalStatus);
			}

			// Customer and agreement number can be changed only before the first save.
			if (!this.isNew()) {
				String[] readOnly = { "customer", "agreement" };
				setFieldFlag(readOnly, MboConstants.READONLY, true);
			} else {
				String[] readOnly = { "customer", "agreement" };
				setFieldFlag(readOnly, MboConstants.READONLY, false); // only allow
																		// edit prior
																		// to save
			}

			/* for existing agreements, if endbillcycle flag is still true, 
			 * don't allow changes to the date.*/
			if(!this.isNew() && getBoolean("endbillcycle")){
				// While endbillcycle is set on a saved agreement, billendday is cleared and
				// locked.
				setValueNull("billendday", 11L);
				setFieldFlag("billendday", MboConstants.READONLY, true);
			}	
			
			calcTotals();

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	private void calcTotals() throws RemoteException, MXException {
		// totals are not calculated upon viewing the page.
		
	}

	public void add() throws MXException, RemoteException {

		super.add();

		/*
		 * a new agreement starts in Draft status with revision 0, the system
		 * date as start date and the current change info
		 */
		String status = this.toExternalAgreeStatus("DRAFT");
		// Status is stored in its external form, converted from the internal DRAFT value.
		setValue("status", status, 11L);
		setValue("revisionnum", "0", 11L);
		String userName = this.getUserName();
		setValue("changedby", userName, 11L);
		Date today = MXSession.getSession().getDate();
		setValue("changeddate", today, 11L);
		setValue("statusdate", today, 11L);
		setValue("startdate", today, 11L);

		/*
		 * The Customer attribute should not be editable after the record is
		 * saved.
		 */
		if (!this.isNew()) {
			String[] readOnly = { "customer" };
			setFieldFlag(readOnly, MboConstants.READONLY, true);
		} else {
			String[] readOnly = { "customer" };
			setFieldFlag(readOnly, MboConstants.READONLY, false); // only allow
																	// edit prior
																	// to save
		}
		// we need to set some default values for all of the number values to
		// avoid nulls
		// this is needed for calculation of totals.
		this.setValue("PRETAXTOTAL", 0.0, 11L);
		this.setValue("REVPRETAXTOTAL", 0.0, 11L);
		this.setValue("TOTALTAX", 0.0, 11L);
		this.setValue("TOTALBILLED", 0.0, 11L);
	}

	/**
	 * <p>
	 * return TRUE is this agreement is being revised, i.e. the same agreement
	 * number, customer and org already exist in a "pending revision"
	 * status
	 * </p>
	 * 
	 */
	public boolean isPendingRevision() throws RemoteException, MXException {
		MboSetRemote agmtSet = getMboSet("$PNDREVAGMT", "PLUSPAGREEMENT");
		agmtSet.setQbeExactMatch(true);

		String status = getTranslator().toExternalList("PLUSPAGREESTATUS",
				"PNDREV");
		agmtSet.setQbe("status", status);

		agmtSet.setQbe("agreement", this.getString("agreement"));
		agmtSet.setQbe("orgid", this.getString("orgid"));
		agmtSet.setQbe("customer", this.getString("customer"));
		// reset applies the QBE filters before the count.
		agmtSet.reset();

		int numRevForThis = agmtSet.count();
		if (numRevForThis > 0)
			return true;
		else
			return false;
	}

	/**
	 * @return TRUE if this agreement can be revised, FALSE otherwise <p/> An
	 *         agreement can be revised if its currently status is "Approved" or
	 *         "Expired"
	 * 
	 */
	public boolean canRevise() throws RemoteException, MXException {
		String status = this.getString("status");
		status = this.toInternalAgreeStatus(status);
		// An unknown internal status cannot be revised.
		if (status == null)
			return false;
		if (status.equalsIgnoreCase("APPR") || status.equalsIgnoreCase("EXPIRE"))
			return true;
		else
			return false;
	}

	protected MboSetRemote getStatusHistory() throws MXException,
			RemoteException {
		return this.getMboSet("PLUSPAGMTSTATUS");
	}

	public void changeStatus(String status, Date asOfDate, String memo,
			long accessModifier) throws MXException, RemoteException {
		super.changeStatus(status, asOfDate, memo, accessModifier);

		String internalStatus = toInternalAgreeStatus(status);
		Date startDate = getDate("startDate");

		if (startDate != null) {
			Date today = MXSession.getSession().getDate();
			// A future start date turns an approval into WSTART; the reassigned status is the one
			// later passed to the price schedules.
			if (startDate.after(today) && internalStatus.equals("APPR")) {
				// if the Start Date is after the system date, the status
				// should be Waiting to Start
				status = toExternalAgreeStatus("WSTART");
				setValue("status", status, MboConstants.NOACCESSCHECK);
				setValue("statusdate", today, MboConstants.NOACCESSCHECK);
			} else if (internalStatus.equals("APPR") && getInt("revisionnum") > 0) {
				/*
				 * When approving a revision (>0) of an existing contract, the
				 * latest previously APPROVED revision of this contract is
				 * switched to REVISED.
				 */
				MboSetRemote prevRevAgmtSet = this.getMboSet(
						"$prevRevisionAgreement", "PLUSPAGREEMENT");
				// Only the approved revision with the highest number below this one (first under
				// "revisionnum desc") is switched to REVISED and flagged as history.
				SqlFormat sql = new SqlFormat(
						this,
						"agreement = :agreement and "
								+ "orgid=:orgid and revisionnum < :revisionnum and status in ("
								+ this.getTranslator().toExternalList(
										this.getStatusListName(), "APPR") + ")");
				prevRevAgmtSet.setWhere(sql.format());
				prevRevAgmtSet.setOrderBy("revisionnum desc");
				prevRevAgmtSet.reset();
				if (prevRevAgmtSet.count() > 0) {
					PluspAgreeStateful prevRevAgmt = (PluspAgreeStateful) prevRevAgmtSet
							.getMbo(0);
					if (prevRevAgmt != null) {

						prevRevAgmt.setRevision(true);
						prevRevAgmt.changeStatus(this
								.toExternalAgreeStatus("REVISED"),
								MXServer.getMXServer().getDate(),
								this.getMessage("pluspagree",
										"revised"),
								11L);
						prevRevAgmt
								.setValue("historyflag", true,
										MboConstants.NOACCESSCHECK);
					}
				}
			}
		}

		PlusPPriceSchedSet priceSchedule = null;

		// A revision reads the cached relationship set; otherwise a separately named set with the
		// same relationship clause is fetched.
		if (this.isRevision())
		{
			priceSchedule = (PlusPPriceSchedSet) getMboSet("PLUSPPRICESCHED");
		} else
		{
			priceSchedule = (PlusPPriceSchedSet) getMboSet("$psscheds",
					"PLUSPPRICESCHED", getMboSet("PLUSPPRICESCHED")
							.getRelationship());
		}

		PlusPPriceSched curPrice = null;
		// The loop stops at the first null getMbo, i.e. one past the last schedule.
		for (int i = 0; (curPrice = (PlusPPriceSched) priceSchedule.getMbo(i)) != null; i++)
			curPrice.changeStatus(status, asOfDate, memo,
					11L);

		((MboSet) getThisMboSet()).addWarning(new MXApplicationException(
				"pluspservprov", "StatusChangeSuccess",
				new Object[] { this.getString("agreement") }));
	}

	/**
	 * <p>
	 * Revises this agreement by duplicating it as a new revision, populates the
	 * duplicate with the specified description, then changes the status of the
	 * duplicate to "Pending Revision"
	 * </p>
	 * 
	 * @param description
	 *            The description to write to the duplicate agreement (a
	 *            revision)
	 */
	public PlusPAgreementRemote reviseAgreement(String description, String longdesc)
			throws MXException, RemoteException {
		// first duplicate the agreement
		this.setRevision(true);
		// duplicate() reads isRevision(), set just above, so the copy gets getNewRevisionNumber()
		// instead of 0.
		PlusPAgreement revisedAgmt = (PlusPAgreement) this.duplicate();
		revisedAgmt.setValue("revisioncomments", description,
				11L);
		if (longdesc != null && longdesc.trim().length()>0)
			revisedAgmt.setValue("revisioncomments_longdescription", longdesc,
					11L);
		// Description, PO reference, agreement and revision comments are in the skip-copy list, so
		// they are set explicitly here.
		revisedAgmt.setValue("description", this.getString("description"));
		revisedAgmt.setValue("description_longdescription", this
				.getString("description_longdescription"));
		revisedAgmt.setValue("customerporef", this.getString("customerporef"));
		revisedAgmt.setValue("agreement", this.getString("agreement"),
				11L);
		revisedAgmt.setRevision(true);

		// set status of revised agreement = Pending Revision
		revisedAgmt.changeStatus(toExternalAgreeStatus("PNDREV"), MXServer
				.getMXServer().getDate(), "Pending Revision", 11L);
		// Totals are skipped on copy and carried over after the status change.
		revisedAgmt.setValue("PRETAXTOTAL", this.getDouble("PRETAXTOTAL"),
				11L);
		revisedAgmt.setValue("TOTALTAX", this.getDouble("TOTALTAX"),
				11L);
		revisedAgmt.setValue("TOTALBILLED", this.getDouble("TOTALBILLED"),
				11L);

		// The flag is cleared so a later plain duplicate of this agreement starts again at
		// revision 0.
		this.setRevision(false);
		return revisedAgmt;
	}

	public void initRelationship(String relationName, MboSetRemote mboSet)
			throws MXException, RemoteException {
		super.initRelationship(relationName, mboSet);

		setRelatedMboEditability(relationName, mboSet);
	}

	// price schedules are only editable while the agreement is in an editable status
	protected void setRelatedMboEditability(String relationName,
			MboSetRemote mboSet) throws MXException, RemoteException {
		// Only the price schedule set is affected; a null internal status leaves its flag
		// unchanged.
		if (relationName.equalsIgnoreCase("PLUSPPRICESCHED")) {
			String internalStatus = this.getInternalStatus();
			if (internalStatus != null) {
				if (editableStatusList.contains(internalStatus)) {

					mboSet.setFlag(MboConstants.READONLY, false);
				} else {

					mboSet.setFlag(MboConstants.READONLY, true);
				}
			}
		}
	}

	public boolean isStatusEditable() throws MXException, RemoteException {
		String status = this.getInternalStatus();
		// A null status is never in the list, so it counts as not editable.
		if (editableStatusList.contains(status)) {
			return true;
		} else {
			return false;
		}
	}

	public void fieldAccessForStatus(String status) throws RemoteException {
		String[] readOnly = { "AGREEMENT", "DESCRIPTION", "PAYMENTTERMS",
				"BILLCYCLE", "STARTDATE", "ENDDATE", "RENEWALDATE",
				"CURRENCYCODE", "TOTALBASEBILLED", "TOTALVALUE", "CUSTOMER",
				"CANEXCEEDVALUE", "CONDFOREXTEND", "AUTOEXTENDPERIOD",
				"VENDTERMALLOWED",
				"CUSTTERMALLOWED", "CUSTNOTIFYPERIOD", "VENDORREFNUM",
				"AGREEMENTMAXIMUM", "CUSTOMERPOREF", "SHOWCOST", "BILLENDDAY",	"ENDBILLCYCLE"};

		/*
		 * The following fields should be editable/read only when status of the
		 * contract is as in the list
		 */
		if (editableStatusList.contains(status))
			setFieldFlag(readOnly, MboConstants.READONLY, false);
		else
			setFieldFlag(readOnly, MboConstants.READONLY, true);
	}

	public void canDelete() throws MXException, RemoteException {
		super.canDelete();
		String internalStatus = this.toInternalAgreeStatus(this
				.getString("status"));
		// Only APPR and REVISED block deletion; any other status, null included, passes.
		if (!("APPR".equalsIgnoreCase(internalStatus) || "REVISED"
				.equalsIgnoreCase(internalStatus))) {
			return;
		}
		throw new MXApplicationException("pluspservprov", "cannotDeleteStatus",
				new Object[] { internalStatus });
	}

	public void delete(long accessModifier) throws MXException, RemoteException {
		super.delete(accessModifier);
		// Price schedules, status history and terms are deleted along with the agreement, after
		// its own delete.
		MboSetRemote priceSched = this.getMboSet("PLUSPPRICESCHED");
		priceSched.deleteAll();
		MboSetRemote status = this.getMboSet("PLUSPAGMTSTATUS");
		status.deleteAll();
		MboSetRemote terms = this.getMboSet("PLUSPAGMTTERMS");
		// the term rows of an agreement that is not editable are read-only
		terms.deleteAll(MboConstants.NOACCESSCHECK);
	}

	/**
	 * @return the Hashtable constructed by super.
	 */
	public Hashtable validateAttributes() throws RemoteException {
		return super.validateAttributes();
	}

	protected void save() throws MXException, RemoteException {

		String[] readOnly = { "customer" };
		// Customer is locked from the first save onward.
		setFieldFlag(readOnly, MboConstants.READONLY, true);

		super.save();
	}

	// skip the fields that should not be copied to a duplicate
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException,
			MXException {

		if (super.skipCopyField(mvi))
			return true;

		// skipFieldCopy is static and loaded once for all instances; names are matched
		// case-sensitively against mvi.getName(). The lock keeps another thread from reading it
		// while it is being filled.
		synchronized (skipFieldCopy) {
			if (!isHashSetLoaded)
				loadSkipFieldCopyHashSet();
		}
		if (skipFieldCopy.contains(mvi.getName()))
			return true;
		else
			return false;
	}

	// create a list of fields that should not be copied
	protected void loadSkipFieldCopyHashSet() throws MXException,
			RemoteException {
		isHashSetLoaded = true;
		skipFieldCopy.add("CHANGEDDATE");
		skipFieldCopy.add("CHANGEDBY");
		skipFieldCopy.add("PRETAXTOTAL");
		skipFieldCopy.add("TOTALTAX");
		skipFieldCopy.add("TOTALBILLED");
		skipFieldCopy.add("REVPRETAXTOTAL");
		skipFieldCopy.add("AGREEMENT");
		skipFieldCopy.add("CUSTOMERPOREF");
		skipFieldCopy.add("REVISIONNUM");
		skipFieldCopy.add("STATUS");
		skipFieldCopy.add("LASTBILLDATE");
		skipFieldCopy.add("REVISIONCOMMENTS");
		skipFieldCopy.add("REVISIONCOMMENTS_LONGDESCRIPTION");
		skipFieldCopy.add("DESCRIPTION");
		skipFieldCopy.add("DESCRIPTION_LONGDESCRIPTION");

	}

	protected static HashSet skipFieldCopy = new HashSet();

	protected static boolean isHashSetLoaded = false;

	public MboRemote duplicate() throws MXException, RemoteException {

		MboRemote newMbo = copy();
		// A revision takes the next revision number; any other copy starts at 0.
		if (isRevision()) {
			int revnum = getNewRevisionNumber();
			newMbo.setValue("revisionnum", revnum,
					11L);
		} else {
			newMbo.setValue("revisionnum", "0", 11L);
		}
		// Terms and price schedules are copied into the new row's own related sets.
		this.getMboSet("PLUSPAGMTTERMS").copy(
				newMbo.getMboSet("PLUSPAGMTTERMS"));
		this.getMboSet("PLUSPPRICESCHED").copy(
				newMbo.getMboSet("PLUSPPRICESCHED"));

		return newMbo;
	}

	public void copyTerms(MboSetRemote termsSet) throws MXException,
			RemoteException {

		// Only selected rows not marked for deletion are copied, each with these four attributes.
		if (termsSet.isEmpty()) {
			return;
		}

		Vector selection = termsSet.getSelection();
		if (selection.size() == 0) {
			return;
		}

		String[] srcAttributes = { "orgid", "termid", "description", 
				"description_longdescription" };
		String[] destAttributes = { "orgid", "termid", "description", 
				"description_longdescription" };
		MboSetRemote mySet = this.getInstanciatedMboSet("PLUSPAGMTTERMS");

		if (mySet == null) {
			mySet = this.getMboSet("PLUSPAGMTTERMS");
		}

		ArrayList addedMbos = new ArrayList();

		try {
			Vector selectedMbos = termsSet.getSelection();

			for (int x = 0; x < selectedMbos.size(); x++) {
				MboRemote sourceMbo = (MboRemote) selectedMbos.get(x);
				if (sourceMbo.toBeDeleted() || !sourceMbo.isSelected()) {
					continue;
				}

				MboRemote mbo = mySet.add();
				addedMbos.add(mbo);
				for (int i = 0; i < srcAttributes.length; i++) {
					mbo.setValue(destAttributes[i], sourceMbo
							.getString(srcAttributes[i]));
				}
				MboSetRemote termSet = mbo.getMboSet("TERM");
				MboRemote term = termSet.getMbo(0);
				if (term != null) {
					// A term that cannot be edited has its description locked; termid is locked
					// whenever the TERM row is found.
					if (!term.getBoolean("canedit")) {
						mbo.setFieldFlag("description", MboConstants.READONLY,
								true);
						mbo.setFieldFlag("description_longdescription",
								MboConstants.READONLY, true);
					}
					mbo.setFieldFlag("termid", MboConstants.READONLY, true);
				}
			}

		} catch (MXException e) {
			// On MXException every row added by this call is removed before rethrowing; a
			// RemoteException leaves them in place.
			Iterator it = addedMbos.iterator();
			while (it.hasNext()) {
				mySet.deleteAndRemove((MboRemote) it.next());
			}
			throw e;
		}
	}

	/**
	 * Increments the total cost of the contract. Called by children items when
	 * they submit their transactions
	 */
	public void incrementPreTaxTotal(double amount) throws MXException,
			RemoteException {

		// A null total counts as 0; NOACCESSCHECK is needed because pretaxtotal and totaltax are
		// read-only by default.
		double currentTot = isNull("PRETAXTOTAL") ? 0 : this
				.getDouble("PRETAXTOTAL");
		currentTot += amount;

		setValue("PRETAXTOTAL", currentTot, MboConstants.NOACCESSCHECK);
	}

	public void incrementRevPreTaxTotal(double amount) throws MXException,
			RemoteException {

		double currentTotThisRev = isNull("REVPRETAXTOTAL") ? 0 : this
				.getDouble("REVPRETAXTOTAL");
		currentTotThisRev += amount;

		setValue("REVPRETAXTOTAL", currentTotThisRev,
				11L);

	}

	public void incrementTaxTotal(double amount) throws MXException,
			RemoteException {

		double currentTot = isNull("TOTALTAX") ? 0 : this
				.getDouble("TOTALTAX");
		currentTot += amount;
		setValue("TOTALTAX", currentTot, MboConstants.NOACCESSCHECK);
	}

	/**
	 * Returns the highest revision of this agreement in this org plus 1: existing revisions 0, 1
	 * and 2 give 3, and none gives 1.
	 */
	public int getNewRevisionNumber() throws MXException, RemoteException {

		int i = 0;
		MXServer mxs = MXServer.getMXServer();

		MboSetRemote mboSet = mxs.getMboSet("PLUSPAGREEMENT", this
				.getUserInfo());
		SqlFormat sqlF = new SqlFormat(this,
				"agreement=:agreement and orgid=:orgid");
		mboSet.setWhere(sqlF.format());
		mboSet.setOrderBy("revisionnum desc");
		mboSet.reset();

		MboRemote maxRev = mboSet.getMbo(0);
		if (maxRev != null) {
			i = maxRev.getInt("revisionnum");
		}
		mboSet.close();
		i++;
		return i;
	}

	/**
	 * Throws an exception if the current status of the agreement does not allow
	 * editing of anything that hangs off it.
	 * 
	 */
	public void canPerformEdit() throws MXException {
		try {
			if (!isStatusEditable()) {
				throw new MXAccessException("pluspservprov",
						"invalidStatusTo");
			}
		} catch (RemoteException e) { // should never happen
			e.printStackTrace();
			String[] parm = { e.getMessage() };
			throw new MXApplicationException("system", "remoteexception", parm);
		}
	}

	/**
	 * Empty on purpose: changeStatus updates the price schedules itself.
	 */
	@Override
	public void changeChildrenStatus(String status, Date asOfDate,
			String memo, long accessModifier) throws MXException,
		RemoteException {
	    
	}

	/**
	 * Per instance: changeddate and changedby are stamped only on the first modify of this object.
	 */
	boolean isModified = false;
	public void modify() throws MXException, RemoteException {
		super.modify();
		if(!isModified){
			isModified = true;
			this.setValue("changeddate", MXServer.getMXServer().getDate(), MboConstants.NOACCESSCHECK);
			this.setValue("changedby", this.getUserInfo().getUserName(), MboConstants.NOACCESSCHECK);
		}
	}
	
}
