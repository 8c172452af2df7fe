/*
 * Applies a response plan to a ticket, work order or sales order. The method first refuses closed
 * subjects and subjects that already have a plan record. It then takes the first plan from
 * getFilteredSA and may stop to ask whether to overwrite an existing ticket template or job plan.
 * After that it records the plan, sets owner, group, vendor, job plan and template, and queues the
 * plan's escalation to run after commit. The escalation is scoped to subjects recorded under the
 * same plan.
 */
package psdi.plusp.app.plusprespplan;

import java.rmi.RemoteException;
import java.util.List;

import psdi.app.escalation.engine.EscalationTask;
import psdi.app.ticket.TKTemplateRemote;
import psdi.app.ticket.TKTemplateSetRemote;
import psdi.app.ticket.TicketRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.mbo.Translate;
import psdi.plusp.app.escalation.PlusPEscalationSetRemote;
import psdi.plusp.app.pluspserviceagree.PlusPFinder;
import psdi.plusp.app.sla.PlusPSLAUtil;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

public class PlusPRPFinder extends PlusPFinder {

	/**
	 * Applies the first response plan that passes the filter and returns its sanum. Returns a
	 * single empty string when the user answers NO to a prompt.
	 */
	public String[] applyRP(MboSet set, MboRemote subject) throws MXException,RemoteException {

		MXServer mxServer = MXServer.getMXServer();

		Translate tr = mxServer.getMaximoDD().getTranslator();
		String status;
		boolean isSalesOrder = PlusPSLAUtil.getSuperType(subject).equals("PLUSPSALESORDER");
		boolean isWO = PlusPSLAUtil.getSuperType(subject).equals("WORKORDER");
		boolean hasJP = PlusPSLAUtil.getLocalMboSetInfo(subject).getMboValueInfo("JPNUM") != null;
		
		// The status is turned into its internal value, so a synonym status still passes the CLOSE
		// prefix check.
		status = tr.toInternalString(((StatefulMboRemote) subject).getStatusListName(), subject.getString("status"), subject);

		if (status.toUpperCase().startsWith("CLOSE") ) {
			throw new MXApplicationException("pluspservprov", "rpSubjectClosed",
				new String[]{(isSalesOrder?"Sales Order":subject.getName())});
		}

		MboSetRemote rpRecords = subject.getMboSet("PLUSPRPRECORDS");
		String appnames[] = new String[1];
		appnames[0] = subject.getName();
		// Any existing record blocks a second plan on the same subject.
		if (rpRecords.count() > 0) {
			throw new MXApplicationException("pluspservprov", "rpAlreadyApplied",isSalesOrder?new String[]{"Sales Order"}:appnames);
		}

		List rpSet = getFilteredSA(set, subject);

		MboRemote rp = null;
		if(!rpSet.isEmpty()) {
			rp = (MboRemote) rpSet.get(0);
		}

		if (rp == null) {
			throw new MXApplicationException("pluspservprov", "rpNotFound");
		}
		// a ticket exists already --- ask the user
		int ticketUserInput = MXApplicationYesNoCancelException.getUserInput("ticketAlreadyApplied", MXServer.getMXServer(), set.getUserInfo());
		// Non-interactive calls never prompt. They take answer YES.
		if(!set.getUserInfo().isInteractive()){
			ticketUserInput = MXApplicationYesNoCancelException.YES;
		}
	
		// The template question is asked only for SR, PROBLEM and INCIDENT subjects that already
		// have a templateid. A NULL answer throws the prompt, and NO ends the call without
		// changes, returning a single empty string.
		if(!rp.isNull("APPLYTKTEMPLATE"))
		{
			Object[] mboToBeApplied = null; 
			if(subject.isBasedOn("SR")){
				mboToBeApplied = new Object[]{set.getMessage("pluspservprov","sr")};
			} else if (subject.isBasedOn("PROBLEM")) {
				mboToBeApplied = new Object[]{set.getMessage("pluspservprov","problem")};
			} else if (subject.isBasedOn("INCIDENT")) {
				mboToBeApplied = new Object[]{set.getMessage("pluspservprov","incident")};
			}
			if(mboToBeApplied != null && !subject.isNull("templateid")){
				switch (ticketUserInput) {
					case MXApplicationYesNoCancelException.NULL:
						// no answer yet - ask the user
						throw new MXApplicationYesNoCancelException("ticketAlreadyApplied", "pluspresp", "ticketAlreadyApplied", mboToBeApplied);
					case MXApplicationYesNoCancelException.NO:
						return new String[]{""};
					default:
						break;
				}
			}
		}
		
		// The job plan question works the same way. It applies only when the subject has a JPNUM
		// attribute, the plan has a job plan, and JPNUM is already filled.
		int jobPlanUserInput = MXApplicationYesNoCancelException.getUserInput("jobPlanAlreadyApplied", MXServer.getMXServer(), set.getUserInfo());
		if(!set.getUserInfo().isInteractive()){
			jobPlanUserInput = MXApplicationYesNoCancelException.YES;
		}

		if(hasJP){
			if(!rp.isNull("APPLYJOBPLAN"))
			{
				Object[] mboToBeApplied = new Object[]{set.getMessage("pluspservprov","WO")};
				if(!subject.isNull("JPNUM")){
					switch (jobPlanUserInput) {
						case MXApplicationYesNoCancelException.NULL:
							// no answer yet - ask the user
							throw new MXApplicationYesNoCancelException("jobPlanAlreadyApplied", "pluspresp", "jobPlanAlreadyApplied", mboToBeApplied);
						case MXApplicationYesNoCancelException.NO:
							return new String[]{""};
						default:
							break;
					}
				}
			}
		}

		// The ownertable and ownerid written here are what the escalation conditions below select
		// on.
		MboRemote rprec = rpRecords.add() ;
		rprec.setValue("responseplan", rp.getString("sanum"),3L);
		rprec.setValue("ownertable", PlusPSLAUtil.getSuperType(subject),3L);
		rprec.setValue("ownerid", subject.getUniqueIDValue(),3L);

		// Subjects without a responseplan attribute store the plan in pluspresponseplan.
		String subjectRPAttribute = "responseplan";
		if(subject.getThisMboSet().getMboValueInfoStatic(subjectRPAttribute) == null) {
			subjectRPAttribute = "pluspresponseplan";
		}
		
		if(isWO || isSalesOrder)
		{
			subject.setValue(subjectRPAttribute, rp.getString("sanum"), 11L);
			if(isWO && !rp.isNull("AssignOwnerGroup")) subject.setValue("persongroup", rp.getString("AssignOwnerGroup"), 11L);
		}

		// Order matters here. If the plan sets both owner and owner group, the owner is set and
		// then cleared, so only the group remains.
		if(!rp.isNull("assignowner"))
		{
			subject.setValueNull("ownergroup",11L);
			subject.setValue("owner",rp.getString("assignowner"),11L);
		}
		if(!rp.isNull("assignvendor"))
		{
			subject.setValue("vendor",rp.getString("assignvendor"),11L);
		}
		if(!rp.isNull("assignownergroup"))
		{
			subject.setValueNull("owner",11L);
			subject.setValue("ownergroup",rp.getString("assignownergroup"),11L);
		}
		// The job plan is set when the subject has none, or when answer YES (and therefore every
		// non-interactive call) allows overwriting it. A job plan that cannot be set becomes a
		// warning, and the rest of the plan still applies.
		if(hasJP && !rp.isNull("applyjobplan") && (subject.isNull("jpnum") || jobPlanUserInput == MXApplicationYesNoCancelException.YES)){
			try
			{
				subject.setValue("jpnum",rp.getString("applyjobplan"),MboConstants.NOACCESSCHECK);
			}
			catch (MXException mxe)
			{
				((MboSet) rp.getThisMboSet()).addWarning(new MXApplicationException("pluspresp","invalidJP"));
			}
		}
		if(!rp.isNull("sanum"))
		{
			subject.setValue(subjectRPAttribute,rp.getString("sanum"),11L);
		}
		
		// The template is applied when the subject has none, or when answer YES allows overwriting
		// the existing one.
		if(!rp.isNull("applytktemplate") && (subject.isNull("templateid") || ticketUserInput == MXApplicationYesNoCancelException.YES))
		{
			TicketRemote tk =(TicketRemote)subject;
			TKTemplateSetRemote tktemplateSet = (TKTemplateSetRemote) subject.getMboSet("TKTEMPLATE");
			// Single quotes in the template id are doubled for the SQL literal. For example, A'B
			// becomes 'A''B'. The reset then refetches the set with the new where clause.
			tktemplateSet.setWhere(new StringBuffer().append("templateid = '").append(rp.getString("applytktemplate").replace("'", "''")).append("'").toString());
			tktemplateSet.reset();
			TKTemplateRemote templateMbo = (TKTemplateRemote)tktemplateSet.getMbo(0);
			tk.applyTemplate(templateMbo);			
		}
		// The escalation set is joined to the subject's transaction and allowed to save, so its
		// condition change is stored together with the subject.
		PlusPEscalationSetRemote escalationSet = (PlusPEscalationSetRemote)rp.getMboSet("ESCALATION");
		if(escalationSet.count()>0)
		{
			
			if (escalationSet.isFlagSet(MboConstants.NOSAVE)){
				escalationSet.setFlag(MboConstants.NOSAVE, false);
				escalationSet.setMXTransaction(subject.getMXTransaction());
			}

			MboRemote escalation = escalationSet.getMbo(0);
			// Each condition selects records registered under this plan for one owner table. The
			// ticket and work order conditions also require historyflag=0.
			String c1 = new StringBuffer().append("historyflag=0 and ticketuid in (select ownerid from PLUSPRPRECORDS where ownertable= 'TICKET'  and responseplan= '").append(rp.getString("sanum").replace("'", "''")).append("' )").toString();
			String c2 = new StringBuffer().append("historyflag=0 and workorderid in (select ownerid from PLUSPRPRECORDS where ownertable= 'WORKORDER'  and responseplan= '").append(rp.getString("sanum").replace("'", "''")).append("' )").toString();
			String c3 = new StringBuffer().append("pluspsalesorderid in (select ownerid from PLUSPRPRECORDS where ownertable= 'PLUSPSALESORDER'  and responseplan= '").append(rp.getString("sanum").replace("'", "''")).append("' )").toString();
			String cond="";
			if(PlusPSLAUtil.getSuperType(subject).equals("TICKET"))
			{
				cond =c1;
			}
			else if(isSalesOrder)
			{
				cond =c3;
			}
			else
			{
				cond=c2;
			}
			// The condition is cleared before the new one is set.
			escalation.setValueNull("CONDITION",11L);
			escalation.setValue("CONDITION", cond,11L);
			
			MXLogger taskLogger = MXLoggerFactory.getLogger("PLUSPRESP");
            // The escalation task runs under the plan's user and is posted to start after commit
            // for the escalation's instancename.
            EscalationTask task = new EscalationTask();
            task.setLogger(taskLogger);
            task.setUserInfo(rp.getUserInfo());

			escalationSet.postResponsePlanTaskToAfterCommit(task,escalation.getString("instancename"));
		}
		
		// Returns the applied plan's sanum, which is the same record as rp.
		String[] rpname = new String[1];
		rpname[0] = ((MboRemote) rpSet.get(0)).getString("sanum");
		return rpname;
	}

}
