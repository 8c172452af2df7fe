/*
 * Remote view of an agreement terms record that adds no members.
 */
package psdi.plusp.app.pluspcustagree;

import psdi.mbo.MboRemote;

public interface PlusPAgreeTermsRemote extends MboRemote {
}
