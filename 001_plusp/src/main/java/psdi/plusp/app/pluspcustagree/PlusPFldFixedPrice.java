package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.util.MXException;

/**
 * The fixed price of asset management and asset use rows. The rule PlusPFldTransType.initValue
 * states is applied when the fixed price changes: the transaction type is open while a fixed price
 * is given on an editable agreement (DRAFT, WAPPR, PNDREV), and read-only otherwise.
 */
public class PlusPFldFixedPrice extends MboValueAdapter {

    public PlusPFldFixedPrice(MboValue mbv) {

        super(mbv);

    }

    @Override
    public void action() throws MXException, RemoteException {

        super.action();

        String status = PlusPFldTransType.getInternalStatus(getMboValue());

        getMboValue().getMbo().setFieldFlag("transtype", MboConstants.READONLY, getMboValue().isNull()

              || !("DRAFT".equals(status) || "WAPPR".equals(status) || "PNDREV".equals(status)));

    }

}
