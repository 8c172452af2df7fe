// Stand-in for the host: the remote face of a set of escalation reference points.
package psdi.app.escalation;

import psdi.mbo.MboSetRemote;

public interface EscalationReferencePointSetRemote extends MboSetRemote { }
