/*
 * Escalation record that tracks its source through pluspsourceapp and pluspondemand, set from the
 * owner in add. canDelete forbids deleting on-demand escalations. externalEscalation deactivates
 * and locks escalations that did not come from the escalation application.
 * activateCronTaskInstance creates or updates the ESCALATION cron task instance behind the
 * escalation. It activates that instance only when the escalation is not on demand.
 */
package psdi.plusp.app.escalation;

import java.rmi.RemoteException;

import psdi.app.escalation.Escalation;
import psdi.app.escalation.EscalationRemote;
import psdi.app.system.CrontaskDefRemote;
import psdi.app.system.CrontaskDefSetRemote;
import psdi.app.system.CrontaskInstanceRemote;
import psdi.app.system.CrontaskInstanceSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.plusp.app.plusprespplan.PlusPResponsePlanRemote;
import psdi.plusp.app.sla.PlusPSLAEventListener;
import psdi.plusp.app.sla.PlusPSLARemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPEscalation extends Escalation
	implements PlusPEscalationRemote {

	public PlusPEscalation(MboSet ms) throws RemoteException {
		super(ms);
	}
	
	public void delete(long accessModifier)
			throws MXException, RemoteException
	{
		// Repeat calls on a record already marked for deletion, or on a zombie, return quietly and
		// skip the access check.
		if(toBeDeleted())
		{
			return;
		}
		if(isZombie())
		{
			return;
		}
		checkMethodAccess("delete", accessModifier);
		super.delete(accessModifier);
	}
	
	public void add() throws RemoteException, MXException
	{
		// The owner type decides the source. A response-plan owner makes the escalation on demand.
		// An owner of any other type leaves both fields unset.
		if(getOwner() instanceof PlusPResponsePlanRemote)
		{
			setValue("pluspsourceapp", "PLUSPRESP");
			setValue("pluspondemand", true);
		}
		else if(getOwner() instanceof PlusPSLARemote)
		{
			setValue("pluspsourceapp", "SLA");
			setValue("pluspondemand", false, 10L);
		}
		else if(getOwner() instanceof EscalationRemote)
		{
			setValue("pluspsourceapp", "ESCALATION");
			setValue("pluspondemand", false);
		}
		super.add();
	}
	public void externalEscalation() throws MXException, RemoteException
	{
		if(!getString("pluspsourceapp").equals("ESCALATION"))
		{
			// Sets NODELETE first, then clears active and makes the active field read-only. An
			// escalation-sourced record instead gets the notExternal error.
			setFlag(NODELETE, true);
			setValue("active", false, 11L);
			setReleaseActiveReadOnly();			
		}
		else
		{
			throw new MXApplicationException("pluspescalation", "notExternal");
		}
	}
	public boolean isEscalationActive() throws MXException,RemoteException
{
	// A null active is treated as inactive instead of being passed to the inherited check.
	if(isNull("active"))
	{
		return false;
	}
	else
		return super.isEscalationActive();
}
	public void canDelete()
			throws MXException, RemoteException
	{
		MboRemote owner = getOwner();
		// An SLA owner skips the event-listener check; every other owner, or none, goes through
		// it.
		if(owner != null && owner.isBasedOn("SLA")) 
		{
			;
		} else
		{
			PlusPSLAEventListener.checkEscalations(this);
		}
		if(!isNull("pluspondemand") && getBoolean("pluspondemand") )
		{
			throw new MXApplicationException("pluspescalation", "cantDeleteNotExternal");
		}
	}
	public void activateCronTaskInstance() throws RemoteException, MXException {
		if (!isCronCreated()){
			// On first use, creates the instance under the current instancename, then renames the
			// field to "ESC" plus the escalation id. For example, escalation 1001 gets ESC1001.
			createCronTaskInstance(getCronTaskInstance());
			setValue("INSTANCENAME", "ESC" + getString("escalation"));
		}	
		// Fetched again so the query uses the instancename in effect now, not the one from before
		// creation.
		CrontaskInstanceSetRemote cis = getCronTaskInstance(); 
		CrontaskInstanceRemote ci = (CrontaskInstanceRemote) cis.getMbo(0);
		// On-demand escalations leave the cron instance's active flag untouched, while schedule
		// and description are still synchronized.
		if(isNull("pluspondemand") || getBoolean("pluspondemand") == false)
		{
			ci.setValue("active",true,NOACCESSCHECK);
		}
		ci.setValue("SCHEDULE",getString("schedule"),NOACCESSCHECK);
		ci.setValue("description",getString("description"),NOACCESSCHECK);
		cis.save();
	} 
	
	private CrontaskInstanceSetRemote getCronTaskInstance() throws RemoteException,
		MXException {
		CrontaskDefSetRemote cronSet = (CrontaskDefSetRemote) getMboServer()
				.getMboSet("CRONTASKDEF",getUserInfo());		
		// Locates the ESCALATION cron task definition by query-by-example and takes its first
		// record.
		cronSet.setQbe("crontaskname","ESCALATION");
		cronSet.reset();
		cronSet.moveNext();
		CrontaskDefRemote escalationCron = (CrontaskDefRemote) cronSet.getMbo();
		    
		String crontaskinstance = getString("instancename");
		CrontaskInstanceSetRemote cis = (CrontaskInstanceSetRemote) escalationCron
				.getMboSet("CRONTASKINSTANCE");
		// Narrows the definition's instances to the one whose name matches this escalation's
		// instancename.
		SqlFormat sqf = new SqlFormat(getUserInfo(), "crontaskname = 'ESCALATION' and instancename = :1");
		sqf.setObject(1, "CRONTASKINSTANCE", "instancename", crontaskinstance);
		cis.setWhere(sqf.format());
		cis.reset();
		return cis;
	}


}
