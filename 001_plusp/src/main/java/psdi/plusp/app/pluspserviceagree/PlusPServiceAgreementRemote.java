/*
 * Remote status checks of a service agreement; isActive(true) throws for an active one instead of
 * returning true.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface PlusPServiceAgreementRemote extends StatefulMboRemote
{
    public boolean isActive() throws MXException, RemoteException;

    public boolean isActive(boolean throwError) throws MXException, RemoteException;
}
