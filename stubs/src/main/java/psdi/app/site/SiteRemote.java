// Stand-in for the host: the remote face of a site.
package psdi.app.site;

import psdi.mbo.MboRemote;

public interface SiteRemote extends MboRemote { }
