// Stand-in for the host: the cron task that runs an escalation. The stand-in finds the records
// that meet the escalation's condition and records, per reference point, each record it reached
// (ESCSTATUS); a reference point that does not repeat reaches a record once.
package psdi.app.escalation.engine;

import java.rmi.RemoteException;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class EscalationTask {
	private MXLogger logger;
	private UserInfo user;

	public void setLogger(MXLogger l) { logger = l; }

	public void setUserInfo(UserInfo u) { user = u; }

	public void performTask(String crontaskname, String instancename) throws MXException, RemoteException {
		MXServer srv = MXServer.getMXServer();
		UserInfo u = user != null ? user : srv.getSystemUserInfo();
		MboSetRemote escs = srv.getMboSet("ESCALATION", u);
		SqlFormat sqf = new SqlFormat("crontaskname = :1 and instancename = :2");
		sqf.setObject(1, "ESCALATION", "CRONTASKNAME", crontaskname);
		sqf.setObject(2, "ESCALATION", "INSTANCENAME", instancename);
		escs.setWhere(sqf.format());
		escs.reset();
		MboRemote esc = escs.getMbo(0);
		if (esc == null) return;
		MboSetRemote recs = srv.getMboSet(esc.getString("objectname"), u);
		recs.setWhere(esc.getString("condition"));
		recs.reset();
		MboSetRemote points = esc.getMboSet("ESCREFPOINT"), status = esc.getMboSet("ESCSTATUS");
		int n = 0;
		for (int i = 0; recs.getMbo(i) != null; i++) {
			long id = recs.getMbo(i).getUniqueIDValue();
			for (int j = 0; points.getMbo(j) != null; j++) {
				MboRemote p = points.getMbo(j);
				// Only the point's repeat flag is checked here. This stub runs no actions and
				// sends no notifications, and it ignores any elapsed-time condition on the point.
				// The host's escalation task does run a reached point's actions and notifications.
				if (!p.getBoolean("repeat") && reached(status, p.getInt("refpointid"), id)) continue;
				MboRemote s = status.add();
				s.setValue("escalation", esc.getString("escalation"), 11L);
				s.setValue("refpointid", p.getInt("refpointid"), 11L);
				s.setValue("ownerid", id, 11L);
				s.setValue("escdate", srv.getDate(), 11L);
				n++;
			}
		}
		status.save();
		if (logger != null) logger.info("Escalation " + esc.getString("escalation") + ": " + n + " record(s) reached");
	}

	private boolean reached(MboSetRemote status, int refpointid, long ownerid) throws MXException, RemoteException {
		for (int k = 0; status.getMbo(k) != null; k++)
			if (status.getMbo(k).getInt("refpointid") == refpointid && status.getMbo(k).getLong("ownerid") == ownerid) return true;
		return false;
	}
}
