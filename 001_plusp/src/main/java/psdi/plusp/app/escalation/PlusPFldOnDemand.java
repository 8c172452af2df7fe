/*
 * When the on-demand flag changes on an escalation owned by a response plan, SLA or escalation,
 * this keeps its cron task instance in step.
 */
package psdi.plusp.app.escalation;

import java.rmi.RemoteException;

import psdi.app.escalation.EscalationRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.plusp.app.plusprespplan.PlusPResponsePlanRemote;
import psdi.plusp.app.sla.PlusPSLARemote;
import psdi.util.MXException;

public class PlusPFldOnDemand extends MboValueAdapter {

	public PlusPFldOnDemand() {
		super();
	}

	public PlusPFldOnDemand(MboValue mbv) {
		super(mbv);
	}
	public void action() throws MXException, RemoteException
	{
		MboRemote owner = getMboValue().getMbo().getOwner();
		if(owner != null && (owner instanceof PlusPResponsePlanRemote || owner instanceof PlusPSLARemote || owner instanceof EscalationRemote ))
		{
			// True deactivates the cron instance. False activates it, which also creates the
			// instance if it does not exist yet.
			if(getMboValue().getBoolean())
			{
				((PlusPEscalationRemote)getMboValue().getMbo()).deactivateCronTaskInstance();
			}
			else
			{
				((PlusPEscalationRemote)getMboValue().getMbo()).activateCronTaskInstance();
			}
		}
		// The inherited action runs after the cron instance has been updated.
		super.action();
	}

}
