/*
 * Remote view of a line status history record that adds no members.
 */
package psdi.plusp.app.pluspbill;

import psdi.mbo.MboRemote;

public interface PlusPLineStatusHistoryRemote extends MboRemote {
}
