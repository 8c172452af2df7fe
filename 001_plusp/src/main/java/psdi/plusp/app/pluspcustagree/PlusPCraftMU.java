package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Which fields are read-only depends on the agreement status and on whether extlabor is set.
 */
public class PlusPCraftMU extends PlusPPriceSchedRevDup implements MboConstants, PlusPCraftMURemote {

    public PlusPCraftMU(MboSet ms) throws MXException, RemoteException {

        super(ms);
    }

    @Override
    public void init() throws MXException {

        super.init();

        try {

            boolean external;

            // A null extlabor counts as false, so vendor is read-only.
            if (isNull("extlabor")) {

                external = false;

            } else {

                external = getBoolean("extlabor");

            }

            setFieldFlag("vendor", READONLY, !(external));

            // the fields then lock by the status of the agreement above the schedule
            lockForAgreementStatus(this::fieldAccessForStatus);

        } catch (RemoteException error) {

            throw new MXApplicationException("system", "remoteexception");

        }

    }

    @Override
    public void fieldAccessForStatus(String status) throws RemoteException, MXException {

        String[] fields = { "craft", "internal", "extlabor", "markup", "skilllevel" };

        // Status matching ignores case. A status in neither list leaves the five fields' flags as
        // they were.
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

        boolean external = false;

        if (isNull("extlabor")) {

            external = false;

        } else {

            external = getBoolean("extlabor");

        }

        // Vendor is editable only for external labour in DRAFT, WAPPR or PNDREV. Every other case
        // makes it read-only.
        if (external && (status.equalsIgnoreCase("DRAFT")

                         || status.equalsIgnoreCase("WAPPR")

                         || status.equalsIgnoreCase("PNDREV"))) {

            setFieldFlag("vendor", READONLY, false);

        } else {

            setFieldFlag("vendor", READONLY, true);

        }

    }

    @Override
    public void add() throws MXException, RemoteException {

        super.add();

        // New rows start with internal set to true.
        setValue("internal", "true", 10L);

    }

}
