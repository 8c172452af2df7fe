// Stand-in for the host: the remote face of a set of escalations.
package psdi.app.escalation;

import psdi.mbo.MboSetRemote;

public interface EscalationSetRemote extends MboSetRemote { }
