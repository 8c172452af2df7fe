// Stand-in for the host: the remote face of a set of cron task definitions.
package psdi.app.system;

import psdi.mbo.MboSetRemote;

public interface CrontaskDefSetRemote extends MboSetRemote { }
