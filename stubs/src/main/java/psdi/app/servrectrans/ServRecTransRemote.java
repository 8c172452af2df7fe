// Stand-in for the host: the remote face of a service receipt transaction.
package psdi.app.servrectrans;

import psdi.mbo.MboRemote;

public interface ServRecTransRemote extends MboRemote { }
