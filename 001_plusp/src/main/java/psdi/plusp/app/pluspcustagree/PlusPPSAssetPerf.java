/*
 * Asset performance price row that only forwards its set to PlusPPriceSchedRevDup and takes its
 * behaviour from it.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusPPSAssetPerf extends PlusPPriceSchedRevDup implements MboConstants, PlusPPSAssetPerfRemote {

    public PlusPPSAssetPerf(MboSet ms) throws MXException, RemoteException {

        super(ms);

    }

}
