/*
 * Tools markup row on a price schedule. Like the material row, it locks commodity, commoditygroup
 * and markup through the inherited lockForAgreementStatus, which skips the call when no status is
 * found.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Status decides whether commodity, commoditygroup and markup are read-only.
 */
public class PlusPToolsMU extends PlusPPriceSchedRevDup implements PlusPToolsMURemote {

    public PlusPToolsMU(MboSet ms) throws MXException, RemoteException {

        super(ms);

    }

    /** The fields lock by the status of the agreement above this row's schedule. */
    @Override
    public void init() throws MXException {

        super.init();

        lockForAgreementStatus(this::fieldAccessForStatus);

    }

    @Override
    public void fieldAccessForStatus(String status) throws RemoteException {

        // Statuses are compared case-insensitively. APPR, EXPIRE, SUSPND, CANCEL, CLOSE, WSTART
        // and REVISED lock these fields, and DRAFT, WAPPR and PNDREV unlock them. Any other status
        // keeps the current flags.
        String[] fields = { "commodity", "commoditygroup", "markup" };

        if (status.equalsIgnoreCase("APPR")

              || status.equalsIgnoreCase("EXPIRE")

              || status.equalsIgnoreCase("SUSPND")

              || status.equalsIgnoreCase("CANCEL")

              || status.equalsIgnoreCase("CLOSE")

              || status.equalsIgnoreCase("WSTART")

              || status.equalsIgnoreCase("REVISED")) {

            setFieldFlag(fields, READONLY, true);

        } else if (status.equalsIgnoreCase("DRAFT")

                      || status.equalsIgnoreCase("WAPPR")

                      || status.equalsIgnoreCase("PNDREV")) {

            setFieldFlag(fields, READONLY, false);

        }

    }

}
