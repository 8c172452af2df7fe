/*
 * Asset use price row that keeps its base behaviour and adds a single save check.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPPSAssetUse extends PlusPPriceSchedRevDup implements MboConstants, PlusPPSAssetUseRemote {

    public PlusPPSAssetUse(MboSet ms) throws MXException, RemoteException {

        super(ms);

    }

    @Override
    public void appValidate() throws MXException, RemoteException {

        super.appValidate();

        // This runs after the base validation, so base errors are raised first. A fixed price with
        // no transaction type is rejected.
        if (!isNull("fixedprice") && isNull("transtype")) {

            throw new MXApplicationException("pluspagree", "notNullTransType");

        }

    }

}
