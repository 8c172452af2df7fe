// Stand-in for the host: an escalation, run on a schedule by its own instance ("ESC" + escalation)
// of the ESCALATION cron task.
package psdi.app.escalation;

import java.rmi.RemoteException;
import psdi.app.system.CrontaskInstanceSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class Escalation extends Mbo implements EscalationRemote {
	public Escalation(MboSet ms) throws RemoteException { super(ms); }

	public void init() throws MXException {
		super.init();
		try {
			setReleaseActiveReadOnly();
		} catch (RemoteException e) {
			throw new psdi.util.MXSystemException("system", "remoteexception", e);
		}
	}

	public void add() throws MXException, RemoteException {
		super.add();
		if (isNull("escalation")) setValue("escalation", String.valueOf(getUniqueIDValue()), 11L);
		if (isNull("active")) setValue("active", false, 11L);
		setValue("crontaskname", "ESCALATION", 11L);
	}

	// Its reference points go with it.
	public void delete(long mod) throws MXException, RemoteException {
		super.delete(mod);
		getMboSet("ESCREFPOINT").deleteAll(NOACCESSCHECK);
	}

	public boolean isEscalationActive() throws MXException, RemoteException { return getBoolean("active"); }

	// An active escalation's definition is locked; the active flag itself stays editable.
	public void setReleaseActiveReadOnly() throws MXException, RemoteException {
		setFieldFlag(new String[] {"objectname", "condition", "schedule"}, READONLY, isEscalationActive());
		setFieldFlag("active", READONLY, false);
	}

	public boolean isCronCreated() throws MXException, RemoteException { return !isNull("instancename") && !instances().isEmpty(); }

	// Adds and saves this escalation's (inactive) instance under the ESCALATION cron task.
	public void createCronTaskInstance(CrontaskInstanceSetRemote cis) throws MXException, RemoteException {
		MboRemote ci = cis.add();
		ci.setValue("crontaskname", "ESCALATION", 11L);
		ci.setValue("instancename", "ESC" + getString("escalation"), 11L);
		ci.setValue("schedule", getString("schedule"), 11L);
		ci.setValue("description", getString("description"), 11L);
		ci.setValue("runasuserid", getUserName(), 11L);
		ci.setValue("active", false, 11L);
		cis.save();
		setValue("instancename", "ESC" + getString("escalation"), 11L);
	}

	public void activateCronTaskInstance() throws MXException, RemoteException {
		if (!isCronCreated()) createCronTaskInstance((CrontaskInstanceSetRemote) getMboServer().getMboSet("CRONTASKINSTANCE", getUserInfo()));
		setInstanceActive(true);
	}

	// Nothing to do when the instance does not exist.
	public void deactivateCronTaskInstance() throws MXException, RemoteException { setInstanceActive(false); }

	private void setInstanceActive(boolean on) throws MXException, RemoteException {
		MboSetRemote cis = instances();
		MboRemote ci = cis.getMbo(0);
		if (ci == null) return;
		ci.setValue("active", on, NOACCESSCHECK);
		ci.setValue("schedule", getString("schedule"), NOACCESSCHECK);
		cis.save();
	}

	private MboSetRemote instances() throws MXException, RemoteException {
		MboSetRemote cis = getMboServer().getMboSet("CRONTASKINSTANCE", getUserInfo());
		SqlFormat sqf = new SqlFormat(this, "crontaskname = 'ESCALATION' and instancename = :instancename");
		cis.setWhere(sqf.format());
		cis.reset();
		return cis;
	}
}
