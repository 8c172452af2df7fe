// Stand-in for the host: the remote face of a labor transaction.
package psdi.app.labor;

import psdi.mbo.MboRemote;

public interface LabTransRemote extends MboRemote { }
