/*
 * Remote view of the agreement terms set that adds no members.
 */
package psdi.plusp.app.pluspcustagree;

import psdi.mbo.MboSetRemote;

public interface PlusPAgreeTermsSetRemote extends MboSetRemote {
}
