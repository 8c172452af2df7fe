// Stand-in for the host: the remote face of a ticket template.
package psdi.app.ticket;

import psdi.mbo.MboRemote;

public interface TKTemplateRemote extends MboRemote { }
