/*
 * Business object for a response plan, a service agreement whose servicetype is "RP" and whose
 * statuses come from the PLUSPRPSTATUS value list. Each status test maps the stored external value
 * to its internal value through the translator before comparing it to ACTIVE or INACTIVE. Loading
 * a record locks the audit and status fields, sets the calendar and template fields by the
 * applies-to object, and makes the whole record read-only once it is active. On save, customer
 * rows get the plan's sanum, and a new plan gets its own escalation with a default reference
 * point. Status changes switch that escalation on or off, and delete and duplicate carry the
 * customer and escalation children along.
 */
package psdi.plusp.app.plusprespplan;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.escalation.EscalationReferencePointRemote;
import psdi.app.escalation.EscalationReferencePointSetRemote;
import psdi.app.escalation.EscalationRemote;
import psdi.app.escalation.EscalationSetRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.StatusHandler;
import psdi.plusp.app.plusprespplan.virtual.PlusPRPStatusHandler;
import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreement;
import psdi.plusp.app.sla.PlusPSLAUtil;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPResponsePlan extends PlusPServiceAgreement implements PlusPResponsePlanRemote{

	public PlusPResponsePlan(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	@Override
	public void init() throws MXException {
		super.init();
	
		this.disableReadonlyFields();
		
		//Applies-to dependent fields are only validated while the plan is not active
		this.validateAgainstAppliesToIfNotActive();
		
		try {
			// Calendar flags are set before the read-only check, so an active plan still gets
			// them, and the record-wide READONLY flag is applied last.
			this.enableCalendarFields();
			if (this.isActive()) {
				// an active plan is read-only
				this.setFlag(MboConstants.READONLY, true);
			}
		} catch (RemoteException e) {
			// The RemoteException is replaced by a generic system error, so its cause is not
			// passed on.
			throw new MXApplicationException("system", "remoteexception");
		}
	}

	/**
	 * Validates the applies-to dependent fields unless the Response Plan is active.
	 * @throws MXException 
	 */
	private void validateAgainstAppliesToIfNotActive() throws MXException {
		// A RemoteException here is only printed, so init goes on without the applies-to check.
		try {
			if (!isActive()) {
				
				// For a non-active plan this can clear applyjobplan or applytktemplate each time
				// the record is loaded, depending on objectname.
				this.validateAgainstAppliesTo(this.getMboValue("objectname"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void add() throws MXException, RemoteException {
		super.add();
		
		// sanum is flagged required only here, on a newly added record.
		this.getMboValue("sanum").setFlag(MboConstants.REQUIRED,true);
		//default value of status

		this.setValue("status", getTranslator().toExternalDefaultValue("PLUSPRPSTATUS", "DRAFT", this),MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		// Both defaults skip validation and actions, so no field listeners run for them.
		this.setValue("servicetype", "RP", MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
	}
	
	public void delete(long accessModifier) throws MXException,
			RemoteException {
		
		//if status is ACTIVE, deny the delete action
		this.denyActionIfActiveStatus("activeRPDelete");
		
		//if this RP has been applied, deny the delete action
		this.denyActionIfExistsAppliedRP();

		// The status and applied-record checks run before super.delete, so a blocked delete leaves
		// the record and its children untouched; the escalation and customer rows are deleted
		// after it.
		super.delete(accessModifier);
		
		this.getMboSet("ESCALATION").deleteAll(MboConstants.NOACCESSCHECK);
		this.getMboSet("PLUSPCUSTRP").deleteAll(MboConstants.NOACCESSCHECK);
	}
	
	

	private void denyActionIfExistsAppliedRP() throws MXException,
			RemoteException, MXApplicationException {
		// Any row in PLUSPRPRECORDS, even one, blocks the delete.
		MboSetRemote rprecordsSet = this.getMboSet("PLUSPRPRECORDS");
		if (!rprecordsSet.isEmpty()){
			throw new MXApplicationException("pluspservprov", "appliedRPDelete");
		}
	}

	private void denyActionIfActiveStatus(String key) throws MXException, RemoteException,
			MXApplicationException {
		// isActive() is the non-throwing form, so only the message key passed in reaches the user.
		if (this.isActive())
		{
			throw new MXApplicationException("pluspservprov", key);
		}
	}

	/**
	 * Create our own really duplicated rp record instead of the default one.
	 * In practice, we also need to duplicate its customer set and the
	 * escalation action and notifications.
	 */
	public MboRemote duplicate() throws MXException, RemoteException {
		MboRemote newResponsePlan = super.duplicate();
		// The copy takes its sanum from the newdupsanum field of the first PLUSPRESPDUP row.
		newResponsePlan.copyValue(getMboSet("PLUSPRESPDUP").getMbo(0), "newdupsanum", "sanum",MboConstants.NOACCESSCHECK);
		
		MboSetRemote newCustomerSet = newResponsePlan.getMboSet("PLUSPCUSTRP");
		this.getMboSet("PLUSPCUSTRP").copy(newCustomerSet);
		
		// Both unique IDs are read before the save, so the two records can be looked up again
		// afterwards; the save runs save() on the new plan, which creates its escalation, so that
		// escalation is only reachable once the records are fetched again.
		long oldUniqueID = this.getUniqueIDValue(), newUniqueID = newResponsePlan.getUniqueIDValue();
		this.getThisMboSet().save();

		MboRemote oldResponsePlan = this.getThisMboSet().getMboForUniqueId(oldUniqueID);
		newResponsePlan = this.getThisMboSet().getMboForUniqueId(newUniqueID);
		
		MboRemote oldEscalation = oldResponsePlan.getMboSet("ESCALATION").getMbo(0);
		MboRemote newEscalation = newResponsePlan.getMboSet("ESCALATION").getMbo(0);
		// Only the first escalation and its first reference point are used; if the copy has none,
		// no action or notification is copied.
		if (newEscalation != null){
			MboRemote newEscRefPoint = newEscalation.getMboSet("ESCREFPOINT").getMbo(0);
			MboRemote oldEscRefPoint = oldEscalation.getMboSet("ESCREFPOINT").getMbo(0);
			if (newEscRefPoint!=null){
				//Copy the escalation action and notifications from the original plan
				newEscRefPoint.setValue("action", oldEscRefPoint.getString("action"),MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
				oldEscRefPoint.getMboSet("ESCNOTIFICATION").copy(newEscRefPoint.getMboSet("ESCNOTIFICATION"));
			}
		}
		
		return newResponsePlan;
	}
	
	public void validateAgainstAppliesTo(MboValue mbovalue) throws MXException, RemoteException {
		// A null MboValue becomes "", which falls through to the last branch and clears and locks
		// both fields.
		String value = (mbovalue!=null)?mbovalue.getString():"";
		
		// Comparisons are case-sensitive. For example, "INCIDENT" clears the job plan and keeps
		// the ticket template only when the first APPLYTKTEMPLATE row's CLASS equals "INCIDENT",
		// ignoring case.
		if(value.equals("SR") || value.equals("INCIDENT") || value.equals("PROBLEM")){
			//Clear Job Plan
			this.setValueNull("applyjobplan",MboConstants.NOACCESSCHECK);
			
			MboRemote mbo = mbovalue.getMbo();
			if(mbo!=null){
				MboSetRemote mboSet = mbo.getMboSet("APPLYTKTEMPLATE");
				if(mboSet.count()>0 && !(mboSet.getMbo(0).getString("CLASS").equalsIgnoreCase(value)))
					this.setValueNull("applytktemplate",MboConstants.NOACCESSCHECK);
			}
			
			//enable template, disable jobplan
			getMboValue("applyjobplan").setFlag(MboConstants.READONLY, true);
			getMboValue("applytktemplate").setFlag(MboConstants.READONLY, false);
		}else if(value.equals("WORKORDER")||value.equals("WOCHANGE")||value.equals("WORELEASE")
				||value.equals("WOACTIVITY") ){
			//Clear ticket template
			this.setValueNull("applytktemplate",MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			getMboValue("applyjobplan").setFlag(MboConstants.READONLY, false);
			getMboValue("applytktemplate").setFlag(MboConstants.READONLY, true);
		}else{
			//Clear Job Plan and ticket template
			this.setValueNull("applyjobplan",MboConstants.NOACCESSCHECK);
			this.setValueNull("applytktemplate",MboConstants.NOACCESSCHECK);
			getMboValue("applyjobplan").setFlag(MboConstants.READONLY, true);
			getMboValue("applytktemplate").setFlag(MboConstants.READONLY, true);
		}
	}

	protected StatusHandler getStatusHandler() {
	  // A new handler is built on every call and is bound to this record.
	  return new PlusPRPStatusHandler(this);
    }

	  protected MboSetRemote getStatusHistory() throws MXException, RemoteException
	  {
	    // Status history is read from the PLUSPRPSTATUSDUMMY relation.
	    return getMboSet("PLUSPRPSTATUSDUMMY");
	  }

	public String getStatusListName() {
		return "PLUSPRPSTATUS";
	}
	
	/**
	 * Activates or deactivates the related escalation according to the new status.
	 */
	@Override
	public void changeStatus(String newStatus, Date date, String memo) throws MXException,
			RemoteException {
		// The status is changed first, then the escalation follows it: only the internal value
		// ACTIVE activates it, and any other status deactivates it.
		super.changeStatus(newStatus, date, memo);
		
		String status = getTranslator().toInternalString("PLUSPRPSTATUS", newStatus);
		this.setEscalationActive(this.getEscalation(), "ACTIVE".equals(status));
		
		// A success warning naming this plan's sanum is added to the owning set instead of being
		// thrown.
		Object params[]={this.getString("sanum")};
		((MboSet)this.getThisMboSet()).addWarning(new MXApplicationException("pluspservprov","StatusChangeSuccess",params));
	}


	
	private boolean isInactiveStatus(String status) throws MXException,
			RemoteException {
		// A null or empty status counts as not inactive, and the translator is not called.
		if (!PlusPSLAUtil.isNull(status)){
			status = getTranslator().toInternalString("PLUSPRPSTATUS", status);
			if (status!=null && status.equals("INACTIVE")){
				return true;
			}
		}
		return false;
	}

	public boolean isInactive() throws MXException,
	RemoteException {
		String status = this.getString("status");
		return this.isInactiveStatus(status);
	}
	
	
	public boolean isActive() throws MXException,
			RemoteException {
		return this.isActive(false);
	}

	/**
	 * With throwError true, an active plan raises cannotAddActions instead of returning true; a
	 * plan that is not active always returns false.
	 */
	public boolean isActive(boolean throwError) throws RemoteException,
			MXException {
		String status = this.getString("status");
		if (this.isActiveStatus(status)) {
			if (throwError) {
				throw new MXApplicationException("pluspresp",
						"cannotAddActions");
			} else{
				return true;
			}
		}
		
		return false;
	}

	private boolean isActiveStatus(String status) throws MXException,
			RemoteException {
		// A null or blank status is treated as not active before any translation.
		if (status!=null && !status.trim().equals("")){
			status = getTranslator().toInternalString("PLUSPRPSTATUS", status);
			if ("ACTIVE".equals(status)) {
				return true;
			}
		}
		return false;
	}

	private void disableReadonlyFields() {
		String[] alwaysReadOnly = { "changedate", "changeby",
				"status", "statusdate" };
		// Applied on every init, so these four fields are never editable through the UI.
		setFieldFlag(alwaysReadOnly, MboConstants.READONLY, true);		
	}

	public boolean escalationEmpty() throws RemoteException, MXException {
		// Both conditions must hold: no related escalation rows and a null escalation field.
		return this.getMboSet("ESCALATION").isEmpty() && this.isNull("escalation");
	}
	
	/**
	 * Associate an escalation to Response Plan, if need new escalation to be added it will also create
	 * a default escalation reference point for it.
	 * @return the newly created escalation, or null if the plan already has one
	 * @throws MXException 
	 * @throws RemoteException 
	 */
	public MboRemote associateEscalation() throws MXException, RemoteException {
		MboRemote escalation = null;
		// Create the escalation for new ResponsePlan
		if (escalationEmpty()) {
			escalation = createNewEscalation();
			setValue("escalation", escalation.getString("escalation"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			EscalationReferencePointSetRemote escRefPointSet = (EscalationReferencePointSetRemote) escalation.getMboSet("ESCREFPOINT");
			// A reference point is added only if the new escalation has none, and its refpointid
			// is copied onto this plan.
			if (escRefPointSet.isEmpty()) {
				//Add a default escalation ref point for it
				EscalationReferencePointRemote escRefPoint = (EscalationReferencePointRemote) escRefPointSet.add();
				setValue("refpointid",escRefPoint.getInt("refpointid"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
				escRefPoint.setValue("repeat", false, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
				escRefPoint.setValue("validationerror", false, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
				escRefPoint.setValue("refpointnum", escRefPoint.getInt("refpointnum"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
				escRefPoint.setValue("escalation", escalation.getString("escalation"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
			}
		}
		return escalation;
	}
	
	

	private EscalationRemote createNewEscalation() throws MXException, RemoteException {
		// The escalation is added to this plan's ESCALATION relation, so it is saved and deleted
		// along with the plan.
		EscalationSetRemote escalationSet = (EscalationSetRemote) this.getMboSet("ESCALATION");
		EscalationRemote escalation = (EscalationRemote) escalationSet.add();
		// Description, language and change stamps are taken from this plan and the server date;
		// the schedule and cron task name are fixed values.
		escalation.setValue("description", this.getMessage("pluspservprov", "generatedByResponsePlan"),MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		escalation.setValue("langcode", this.getString("langcode"),MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		escalation.setValue("hasld", false, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		escalation.setValue("schedule", "1y,0,0,0,1,0,*,*,*,*",MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		escalation.setValue("changeby", this.getUserName(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		escalation.setValue("changedate", MXServer.getMXServer().getDate(), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		
	  escalation.setValue("crontaskname", "ESCALATION", MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		return escalation;
	}
	
	public String getIdField() {
		
		return "sanum";
		
	}
	
	protected void save() throws MXException, RemoteException {
		// Runs on every save, before the escalation is created and before super.save, so customer
		// rows always carry the current sanum.
		this.updateChildrenAfterDuplicating();

		// Only new plans get an escalation; for existing plans only the customer rows are updated.
		if(this.toBeAdded()) {
			MboRemote escalation = associateEscalation();
			if (escalation!=null && escalation.toBeAdded()){
				// objectname is copied only onto an escalation that has not yet been saved, so the
				// escalation and the plan apply to the same object.
				escalation.setValue("objectname", this.getString("objectname"), MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		  	((EscalationRemote)escalation).activateCronTaskInstance();
		  	((EscalationRemote)escalation).deactivateCronTaskInstance();
			}
		}

		super.save();		
		
	}

	private void updateChildrenAfterDuplicating() throws MXException,
			RemoteException {
		MboSetRemote customerSet = this.getMboSet("PLUSPCUSTRP");
		// The sanum is read again on every pass; the loop sets every customer row, last to first.
		for(int i=customerSet.count()-1;i>-1;i--){ 
			MboRemote customer = customerSet.getMbo(i);
			String sanum = this.getString("sanum");
			customer.setValue("responseplan", sanum, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
		}
	}

	private void setEscalationActive(MboRemote escalation, boolean active) throws MXException, RemoteException {
		// A plan with no escalation is skipped without error.
		if (escalation != null)
			escalation.setValue("active", active, MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);

	}
	
	private MboRemote getEscalation() throws MXException, RemoteException {
		MboSetRemote escalationSet = this.getMboSet("ESCALATION");
		// Returns the first escalation row, or null when the relation is empty, which
		// setEscalationActive allows for.
		return escalationSet.getMbo(0);
	}
	
	/**
	 * Calendar and shift fields are editable only when the plan applies to a ticket or work order.
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void enableCalendarFields() throws RemoteException, MXException {
		// state true means read-only, so calendar fields are editable only when isTicketOrWO() is
		// true.
		boolean state = true;
		
		//if the service type is ticket or work order
		if(isTicketOrWO())
			state = false;

		//set field flag of calendarorgid and calendar
		setFieldFlag("calendarorgid",MboConstants.READONLY,state);
		setFieldFlag("calendar",MboConstants.READONLY,state);

		// shift stays read-only while calendarorgid is null, whatever the object type.
		if (isNull("calendarorgid"))
			setFieldFlag("shift", MboConstants.READONLY, true);
		else
			setFieldFlag("shift", MboConstants.READONLY, state);
	}

	private boolean isTicketOrWO() throws MXException, RemoteException {
		String baseName = this.getBaseName();
		
		// An empty base name returns false; matching ignores case, so an object whose base object
		// is TICKET counts as a ticket.
		if(baseName!=null && baseName.length()!=0 )
		if (baseName.equalsIgnoreCase("TICKET") || baseName.equalsIgnoreCase("WORKORDER"))
			return true;
		return false;
	}

	private String getBaseName() throws MXException, RemoteException {
		// Falls back to objectname itself when no set info or no base info is found, so a plain
		// WORKORDER still matches.
		String baseName = this.getString("objectname");
		MboSetInfo mboInfo = this.getMboSetInfo(baseName);
		if (mboInfo != null) {
			MboSetInfo baseInfo = mboInfo.getBaseMboInfo();
			if (baseInfo != null) 
				baseName = baseInfo.getName();
		}
		return baseName;
	}
}
