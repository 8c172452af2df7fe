/*
 * Remote call to refresh an asset applies-to row's description from its asset.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusPAppliesToAssetRemote extends MboRemote
{
    public void setDescription() throws MXException, RemoteException;
}
