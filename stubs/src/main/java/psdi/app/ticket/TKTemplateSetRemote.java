// Stand-in for the host: the remote face of a set of ticket templates.
package psdi.app.ticket;

import psdi.mbo.MboSetRemote;

public interface TKTemplateSetRemote extends MboSetRemote { }
