/*
 * Line-cost field of a labor transaction that, after the base handling, sets flag 16 on
 * initialization and, on each change, makes the owning PlusPLabTrans recalculate its labor price.
 */
package psdi.plusp.app.labor;

import java.rmi.RemoteException;

import psdi.app.labor.FldLabTransLineCost;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusPFldLabTransLineCost extends FldLabTransLineCost
{
    public PlusPFldLabTransLineCost(MboValue mbv)
    {
        super(mbv);
    }

    public void initValue() throws MXException, RemoteException
    {
        super.initValue();
        getMboValue().setFlag(16L, true);
    }

    public void action() throws MXException, RemoteException
    {
        super.action();
        MboValue thisValue = getMboValue();

        // The cast throws ClassCastException if the owning record is not a PlusPLabTrans.
        PlusPLabTrans labTran = (PlusPLabTrans) thisValue.getMbo();

        // Recalculate the price of the labor line
        labTran.updateActualLabPrice();

    }
}
