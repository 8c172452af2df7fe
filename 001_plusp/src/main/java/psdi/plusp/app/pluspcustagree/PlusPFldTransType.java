/*
 * Domain for a price row's transtype field that ties it to a fixed-value field and to the status
 * of the agreement found by walking up the owner chain. On load, initValue locks transtype when
 * there is no fixed value or the status does not allow edits. When transtype changes, action
 * either clears the fixed value or makes both fields required. getInternalStatus and
 * getAgreementOwner supply the status for both paths.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.mbo.StatefulMbo;
import psdi.mbo.SynonymDomain;
import psdi.util.MXException;

public class PlusPFldTransType extends SynonymDomain {

    /**
     * Defaults to fixedamount, and the constructor switches it to fixedprice for asset management
     * and asset use rows. Both initValue and action read the field it names.
     */
    private String fixedField = "fixedamount";

    public PlusPFldTransType(MboValue mv) throws RemoteException {

        super(mv);

        setDomainId("PLUSPGBTRANSTYPE");

        if (getMboValue().getMbo().isBasedOn("PLUSPPSASSETMGT") ||

              getMboValue().getMbo().isBasedOn("PLUSPPSASSETUSE")) {

            fixedField = "fixedprice";

        }

        // Restricts the choices to domain values whose maxvalue is ACTUAL.
        setListCriteria("maxvalue = 'ACTUAL' and domainid='PLUSPGBTRANSTYPE'");

    }

    @Override
    public void initValue() throws MXException, RemoteException {

        super.initValue();

        MboValue mv = getMboValue();

        String status = getInternalStatus(mv);

        // transtype is read-only when there is no fixed value, or when the agreement is outside
        // DRAFT, WAPPR and PNDREV. This check is case-sensitive.
        if (getMboValue(fixedField).isNull()

              || !("DRAFT".equals(status) || "WAPPR".equals(status) || "PNDREV".equals(status))) {

            mv.getMbo().setFieldFlag("transtype", MboConstants.READONLY, true);

        }

    }

    @Override
    public void action() throws MXException, RemoteException {

        super.action();

        MboValue mbv = getMboValue();

        // This is an empty string when no agreement is above the row, and an empty string matches
        // none of the three editable statuses.
        String status = getInternalStatus(getMboValue());

        // Emptying transtype also empties the fixed value and makes neither field required.
        if (mbv.isNull()) {

            mbv.getMbo().setFieldFlag(fixedField, MboConstants.REQUIRED, false);

            mbv.getMbo().setValueNull(fixedField);

            mbv.getMbo().setFieldFlag("transtype", MboConstants.READONLY, true);

            mbv.setFlag(MboConstants.REQUIRED, false);

        } else if (!("DRAFT".equals(status) || "WAPPR".equals(status) || "PNDREV".equals(status))) {

            // A non-null transtype under any status other than DRAFT, WAPPR or PNDREV, including
            // the empty status, makes transtype and the fixed value required. In those three
            // statuses, the flags stay as they were.
            mbv.getMbo().setFieldFlag(fixedField, MboConstants.REQUIRED, true);

            mbv.setFlag(MboConstants.REQUIRED, true);

        }

    }

    /**
     * Returns an empty string, never null, when mbv is null or no agreement owner is found, so
     * callers can compare with equals directly.
     */
    static String getInternalStatus(MboValue mbv) throws RemoteException, MXException {

        if (mbv == null) { return ""; }

        MboRemote agreement = getAgreementOwner(mbv.getMbo());

        if (agreement != null) {

            return ((StatefulMbo)agreement).getInternalStatus();

        }

        return "";

    }

    /**
     * The recursion stops at a null owner or at the first row based on PLUSPAGREEMENT. For
     * example, a row owned by a schedule that is owned by an agreement returns the agreement after
     * two steps up.
     */
    private static MboRemote getAgreementOwner(MboRemote mbo) throws RemoteException {

        if (mbo == null) { return null; }

        if (mbo.isBasedOn("PLUSPAGREEMENT")) { return mbo; }

        return getAgreementOwner(mbo.getOwner());

    }

}
