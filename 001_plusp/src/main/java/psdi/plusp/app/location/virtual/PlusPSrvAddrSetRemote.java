/*
 * Remote view of the service address set, with calls that copy address fields from a source to a
 * target or into the service address, create or set up a service address, and take a service
 * address code from a location's ancestor.
 */
package psdi.plusp.app.location.virtual;

import java.rmi.RemoteException;

import psdi.app.location.Location;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusPSrvAddrSetRemote extends MboSetRemote
{
	public void copyToServiceAddress(boolean copyAllFields) throws MXException, RemoteException;

	public void copyAllAddressFields(MboRemote source, MboRemote target) throws RemoteException, MXException;

	public void createNewServiceAddress(MboRemote address, MboRemote serviceAddress) throws MXException, RemoteException;

	public MboRemote setupServiceAddress() throws MXException, RemoteException;

	public MboRemote getServiceAddressCodeFromAncestor(Location locationMbo) throws RemoteException, MXException;
}
