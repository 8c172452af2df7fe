/*
 * Checks response plan status changes against the PLUSPRPSTATUS list, comparing internal values so
 * that synonyms behave alike.
 */
package psdi.plusp.app.plusprespplan.virtual;

import java.rmi.RemoteException;

import psdi.mbo.StatusHandler;
import psdi.plusp.app.plusprespplan.PlusPResponsePlan;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A response plan goes from DRAFT to ACTIVE, and then between ACTIVE and INACTIVE.
 */
public class PlusPRPStatusHandler extends StatusHandler
{
    public PlusPRPStatusHandler(PlusPResponsePlan rp)
    {
        super(rp);
    }

    public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier) throws MXException, RemoteException
    {
        String from = getMbo().getTranslator().toInternalString("PLUSPRPSTATUS", currentStatus);
        String to = getMbo().getTranslator().toInternalString("PLUSPRPSTATUS", desiredStatus);
        // Refused: a target with no internal value, staying at the same status, going back to
        // DRAFT, or leaving DRAFT for anything but ACTIVE; e.g. DRAFT to INACTIVE fails, while
        // ACTIVE to INACTIVE passes.
        if (to == null || to.equals(from) || to.equals("DRAFT") || "DRAFT".equals(from) && !to.equals("ACTIVE"))
            throw new MXApplicationException("pluspresp", "invalidStatusChange", new Object[] {currentStatus, desiredStatus});
    }
}
