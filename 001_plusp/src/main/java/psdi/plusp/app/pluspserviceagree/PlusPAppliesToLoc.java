/*
 * Location applies-to row whose description is copied from the location with the row's location
 * and siteid, or left empty when none matches.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusPAppliesToLoc extends PlusPAppliesTo implements PlusPAppliesToLocRemote
{
    public PlusPAppliesToLoc(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void setDescription() throws MXException, RemoteException
    {
        setDescription("LOCATIONS", "location = :location and siteid = :siteid");
    }
}
