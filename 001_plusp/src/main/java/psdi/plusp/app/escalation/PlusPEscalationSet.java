/*
 * Creates PlusPEscalation records and can hold one escalation task. That task is run after the
 * transaction's database commit.
 */
package psdi.plusp.app.escalation;

import java.rmi.RemoteException;

import psdi.app.escalation.EscalationSet;
import psdi.app.escalation.engine.EscalationTask;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

public class PlusPEscalationSet extends EscalationSet
	implements PlusPEscalationSetRemote {

	public PlusPEscalationSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException{
		return new PlusPEscalation(ms);
	}
	/**
	 * The posted task runs once, only after the commit succeeds, so it sees committed data.
	 */
	public void fireEventsAfterDBCommit(MXTransaction txn)
		throws MXException, RemoteException
	{
        	// The inherited after-commit events run first, before the posted task.
        	super.fireEventsAfterDBCommit(txn);
		if(task != null)
		{
        		task.performTask("ESCALATION", instanceName);
        		// Cleared so a later commit on the same set does not run it again.
        		task = null;
		}
	}
	/**
	 * Only one pending task is held. A second post before commit replaces the first task and its
	 * instance name.
	 */
	private EscalationTask task = null;
	private String instanceName = null;
	/**
	 * Only records the task; nothing runs until fireEventsAfterDBCommit is called for the commit.
	 */
	public void postResponsePlanTaskToAfterCommit(EscalationTask task, String instanceName) throws RemoteException
	{
		this.task = task;
		this.instanceName = instanceName;
	}

}
