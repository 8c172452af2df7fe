/*
 * Remote type of an SLA; it adds nothing to the agreement's calls.
 */
package psdi.plusp.app.sla;

import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreementRemote;

public interface PlusPSLARemote extends PlusPServiceAgreementRemote
{
}
