/*
 * Remote calls of a response plan, itself a service agreement; the object-name and calendar-org
 * field classes call validateAgainstAppliesTo and enableCalendarFields through it.
 */
package psdi.plusp.app.plusprespplan;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreementRemote;
import psdi.util.MXException;

public interface PlusPResponsePlanRemote extends PlusPServiceAgreementRemote
{
    public boolean isInactive() throws MXException, RemoteException;

    public boolean escalationEmpty() throws MXException, RemoteException;

    public MboRemote associateEscalation() throws MXException, RemoteException;

    /**
     * PlusPFldRPObjectName passes its changed value here, then calls enableCalendarFields.
     */
    public void validateAgainstAppliesTo(MboValue objectname) throws MXException, RemoteException;

    public void enableCalendarFields() throws MXException, RemoteException;
}
