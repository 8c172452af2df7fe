/*
 * Asset management price row that empties its classification on request and refuses to save a
 * fixed price without a transaction type.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPPSAssetMgt extends PlusPPriceSchedRevDup implements PlusPPSAssetMgtRemote {

    public PlusPPSAssetMgt(MboSet ms) throws MXException, RemoteException {

        super(ms);

    }

    @Override
    public void init() throws MXException {

        super.init();

    }

    @Override
    public void clearClassification() throws RemoteException, MXException {

        setValueNull("classstructureid", 18L);

    }

    @Override
    public void appValidate() throws MXException, RemoteException {

        super.appValidate();

        // A transtype without a fixedprice passes. Only a set fixedprice with an empty transtype
        // fails, and only after the base checks have passed.
        if (!isNull("fixedprice") && isNull("transtype")) {

            throw new MXApplicationException("pluspagree", "notNullTransType");

        }

    }

}
