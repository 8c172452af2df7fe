/*
 * Asset applies-to row whose description is copied from the asset with the row's assetnum and
 * siteid, or left empty when no asset matches.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusPAppliesToAsset extends PlusPAppliesTo implements PlusPAppliesToAssetRemote
{
    public PlusPAppliesToAsset(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void setDescription() throws MXException, RemoteException
    {
        setDescription("ASSET", "assetnum = :assetnum and siteid = :siteid");
    }
}
