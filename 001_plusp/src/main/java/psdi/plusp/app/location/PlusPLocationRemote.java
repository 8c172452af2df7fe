/*
 * Remote view of a location with service address calls: find a location's service address within
 * an address system, read this location's address system, and set up a service address code under
 * the given flags.
 */
package psdi.plusp.app.location;

import java.rmi.RemoteException;

import psdi.app.location.LocationRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusPLocationRemote extends LocationRemote
{
	public MboRemote findLocationServiceAddress(MboRemote location, String addressSystem) throws MXException, RemoteException;

	public String getAddressSystemForLocation() throws MXException, RemoteException;

	public void setupServiceAddressCode(MboRemote serviceAddress, long flags) throws MXException, RemoteException;
}
