// Stand-in for the host: the remote face of a cron task definition.
package psdi.app.system;

import psdi.mbo.MboRemote;

public interface CrontaskDefRemote extends MboRemote { }
