// Stand-in for the host: the remote face of an escalation reference point.
package psdi.app.escalation;

import psdi.mbo.MboRemote;

public interface EscalationReferencePointRemote extends MboRemote { }
