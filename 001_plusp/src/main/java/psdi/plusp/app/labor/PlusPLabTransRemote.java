/*
 * Remote view of a labor transaction that adds no members of its own.
 */
package psdi.plusp.app.labor;

import psdi.app.labor.LabTransRemote;

public interface PlusPLabTransRemote extends LabTransRemote {
}
