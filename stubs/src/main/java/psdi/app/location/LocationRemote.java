// Stand-in for the host: the remote face of a location.
package psdi.app.location;

import psdi.mbo.MboRemote;

public interface LocationRemote extends MboRemote { }
