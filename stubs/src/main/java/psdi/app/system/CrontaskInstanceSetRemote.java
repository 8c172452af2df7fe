// Stand-in for the host: the remote face of a set of cron task instances.
package psdi.app.system;

import psdi.mbo.MboSetRemote;

public interface CrontaskInstanceSetRemote extends MboSetRemote { }
