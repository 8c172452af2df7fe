/*
 * Remote view of a schedule's asset performance row, copied and deleted with its schedule.
 */
package psdi.plusp.app.pluspcustagree;

import psdi.mbo.MboRemote;

public interface PlusPPSAssetPerfRemote extends MboRemote {
}
