// Stand-in for the host: the remote face of a cron task instance (a named, scheduled run of a cron task).
package psdi.app.system;

import psdi.mbo.MboRemote;

public interface CrontaskInstanceRemote extends MboRemote { }
