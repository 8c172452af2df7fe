/*
 * Craft price row whose editable and required fields depend on whether a calendar is set, on the
 * agreement's status and on extlabor. init applies the calendar rules first. It then applies the
 * status rules from the agreement two owners up, and applies the calendar rules again so the
 * status rules cannot unlock internal and extlabor on a calendared row. add defaults internal to
 * true, and copy reapplies the calendar rules to the new row.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class PlusPPSCraftPric extends PlusPPriceSchedRevDup implements PlusPPSCraftPricRemote {

    public PlusPPSCraftPric(MboSet ms) throws MXException, RemoteException {

        super(ms);

    }

    @Override
    public void calendarFieldSwitch() throws RemoteException, MXException {

        // With a calendar: extlabor and internal are read-only, shift is required, and internal is
        // forced true. Without one: craft is required instead of shift.
        boolean hasCalendar = !isNull("calendar");

        // Each flag is set in both directions on every call, so clearing the calendar unlocks
        // these fields and swaps the requirement back to craft.
        setFieldFlag(new String[] { "extlabor", "internal" }, READONLY, hasCalendar);

        setFieldFlag("shift", REQUIRED, hasCalendar);

        setFieldFlag("craft", REQUIRED, !hasCalendar);

        if (hasCalendar) {

            // NOACCESSCHECK is needed because internal was made read-only just above.
            setValue("internal", true, NOACCESSCHECK);

        }

    }

    @Override
    public void init() throws MXException {

        super.init();

        try {

            calendarFieldSwitch();

            MboRemote owner = getOwner();

            PlusPAgreement agreement = null;
            if (owner != null) {

                // The direct owner is taken as the schedule, and the agreement is looked for one
                // level above it. Any other owner type, or a missing owner, skips the status
                // rules.
                owner = owner.getOwner();

                if (owner instanceof PlusPAgreement) {

                    agreement = (PlusPAgreement)owner;

                    String status_ext = agreement.getString("status");

                    // The stored status goes through toInternalAgreeStatus before the checks. A
                    // null result skips the status rules and the second calendar pass.
                    String status = agreement.toInternalAgreeStatus(status_ext);

                    if (status != null) {

                        fieldAccessForStatus(status);

                        // a calendared price keeps internal and extlabor locked
                        if (!isNull("calendar")) {

                            calendarFieldSwitch();

                        }

                    }

                }

            }

        } catch (RemoteException error) {

            throw new MXApplicationException("system", "remoteexception");

        }

    }

    @Override
    public void add() throws MXException, RemoteException {

        super.add();

        setValue("internal", "true", 10L);

    }

    @Override
    public void fieldAccessForStatus(String status) throws RemoteException, MXException {

        String[] fields = { "craft", "internal", "extlabor", "rate", "skilllevel" };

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

        // Unlike the craft markup row, vendor here follows extlabor alone and ignores status. An
        // approved agreement can therefore still leave vendor editable on an external row.
        setFieldFlag("vendor", READONLY, !(external));

    }

    @Override
    public MboRemote copy(MboSetRemote mboset, long mboAddFlags) throws MXException, RemoteException {

        // The calendar rules are applied to the new row, so its flags and internal value match its
        // own calendar value.
        PlusPPSCraftPric mbo = (PlusPPSCraftPric)super.copy(mboset, mboAddFlags);

        if (mbo != null) {

            mbo.calendarFieldSwitch();

        }

        return mbo;

    }

}
