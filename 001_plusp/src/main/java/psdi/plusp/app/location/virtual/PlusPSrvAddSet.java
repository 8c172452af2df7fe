package psdi.plusp.app.location.virtual;

import java.rmi.RemoteException;

import psdi.app.location.Location;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.plusp.app.location.PlusPLocationRemote;
import psdi.util.MXException;

/**
 * Non-persistent set holding at most the one service address shown for the owning location; its
 * contents are rebuilt from the location every time init runs.
 */
public class PlusPSrvAddSet extends NonPersistentMboSet implements PlusPSrvAddrSetRemote
{
	public PlusPSrvAddSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PlusPSrvAdd(ms);
	}

	public void init() throws MXException, RemoteException
	{
		super.init();
		// Runs after super.init() so the set is set up before it is filled from the owner.
		setupServiceAddress();
	}

	/**
	 * copyToServiceAddress
	 *
	 * @param copyAllFields boolean
	 * copyAllFields is true to copy all address fields, false to copy only the street address fields
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void copyToServiceAddress(boolean copyAllFields) throws MXException, RemoteException
	{
		// The current record of this set is the source; the target is the first record of its
		// PLUSPSERVADDR relationship. Nothing is copied when either is missing.
		MboRemote currMbo = getMbo();
		if (currMbo == null)
		{
			return;
		}
		MboSetRemote serviceAddressSet = getMbo().getMboSet("PLUSPSERVADDR");
		MboRemote serviceAddress = serviceAddressSet.getMbo(0);
		if (serviceAddress != null)
		{
			MboRemote srvAddStreet = getMbo();
			if (srvAddStreet != null)
			{
				if (copyAllFields)
				{
					copyAllAddressFields(srvAddStreet, serviceAddress);
				} else
				{
					copyAddress(srvAddStreet, serviceAddress);
				}
			}
		}
	}

	/**
	 * copyAddress
	 *
	 * @param source Mbo
	 * @param target Mbo
	 * copies only the street address fields from source to target
	 * @throws RemoteException
	 * @throws MXException
	 */
	private void copyAddress(MboRemote source, MboRemote target) throws RemoteException, MXException
	{
		long flags = NOACCESSCHECK | NOVALIDATION_AND_NOACTION;
		target.setValue("staddrnumber", source.getString("staddrnumber"), flags);
		target.setValue("staddrdirprfx", source.getString("staddrdirprfx"), flags);
		target.setValue("staddrstreet", source.getString("staddrstreet"), flags);
		target.setValue("staddrsttype", source.getString("staddrsttype"), flags);
		target.setValue("staddrdirsfx", source.getString("staddrdirsfx"), flags);
		target.setValue("staddrunitnum", source.getString("staddrunitnum"), flags);

		// Copy the streetAddress as well
		target.setValue("streetAddress", source.getString("streetAddress"), flags);
	}

	/**
	 * copyAllAddressFields
	 *
	 * @param source Mbo
	 * @param target Mbo
	 * copies all address fields from source to target
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void copyAllAddressFields(MboRemote source, MboRemote target) throws RemoteException, MXException
	{
		long flags = NOACCESSCHECK | NOVALIDATION_AND_NOACTION;
		target.setValue("streetAddress", source.getString("streetAddress"), flags);
		target.setValue("addressLine2", source.getString("addressLine2"), flags);
		target.setValue("addressLine3", source.getString("addressLine3"), flags);
		target.setValue("city", source.getString("city"), flags);
		target.setValue("regionDistrict", source.getString("regionDistrict"), flags);
		target.setValue("county", source.getString("county"), flags);
		target.setValue("stateProvince", source.getString("stateProvince"), flags);
		target.setValue("postalCode", source.getString("postalCode"), flags);
		target.setValue("country", source.getString("country"), flags);
		target.setValue("geoCode", source.getString("geoCode"), flags);
		target.setValue("timeZone", source.getString("timeZone"), flags);

		// Coordinates are checked for null first so that an empty source coordinate is written as
		// null on the target instead of being read through getDouble.
		if (source.isNull("latitude"))
		{
			target.setValueNull("latitude", flags);
		} else
		{
			target.setValue("latitude", source.getDouble("latitude"), flags);
		}

		if (source.isNull("longitude"))
		{
			target.setValueNull("longitude", flags);
		} else
		{
			target.setValue("longitude", source.getDouble("longitude"), flags);
		}

		target.setValue("referencePoint", source.getString("referencePoint"), flags);
		target.setValue("directions", source.getString("directions"), flags);
		target.setValue("directions_longdescription", source.getString("directions_longdescription"), flags);

		target.setValue("staddrnumber", source.getString("staddrnumber"), flags);
		target.setValue("staddrdirprfx", source.getString("staddrdirprfx"), flags);
		target.setValue("staddrstreet", source.getString("staddrstreet"), flags);
		target.setValue("staddrsttype", source.getString("staddrsttype"), flags);
		target.setValue("staddrdirsfx", source.getString("staddrdirsfx"), flags);
		target.setValue("staddrunitnum", source.getString("staddrunitnum"), flags);
	}

	/**
	 * createNewServiceAddress
	 *
	 * @param address Mbo
	 * @param serviceAddress Mbo
	 * fills in the service address from the given address and saves it
	 * @throws RemoteException
	 * @throws MXException
	 */
	public void createNewServiceAddress(MboRemote address, MboRemote serviceAddress) throws MXException, RemoteException
	{
		serviceAddress.setValue("addresscode", address.getString("addresscode"), 11L);
		serviceAddress.setValue("description", address.getString("description"), 11L);
		serviceAddress.setValue("description_longdescription", address.getString("description_longdescription"), 11L);
		// Saves the whole set that serviceAddress belongs to, not only this one record.
		serviceAddress.getThisMboSet().save();
	}

	/**
	 * setupServiceAddress
	 * Fills this set with the service address of the owning location, or, when the location
	 * has no ServiceAddressCode, with the service address found for it in the location structure.
	 * An empty record is added when no service address is found.
	 *
	 * @return the first record of this set, or null if the owner is not a usable location
	 * @throws MXException
	 * @throws RemoteException
	 */
	public MboRemote setupServiceAddress() throws MXException, RemoteException
	{

		// Each guard returns null before the clearing loop below, so in those cases any records
		// already in the set are kept.
		Location locationMbo = (Location) getOwner();
		if (locationMbo == null)
		{
			return null;
		} else if (!locationMbo.isBasedOn("LOCATIONS"))
		{
			return null;
		} else if (locationMbo.isZombie())
		{
			return null;
		}
		long flags = NOACCESSCHECK | NOVALIDATION_AND_NOACTION;

		//Delete previously populated data from this set
		while (this.getMbo(0) != null)
			this.remove(0);

		//start from current location mbo and look up the location holding the service address
		MboRemote locWithSrvAddCodeMbo = getServiceAddressCodeFromAncestor(locationMbo);

		// These keep their initial values when no location was found, so no address is copied and
		// only the empty record is added below.
		String serviceAddressCode = null;
		String location = "";
		if (locWithSrvAddCodeMbo != null)
		{
			serviceAddressCode = locWithSrvAddCodeMbo.getString("ServiceAddressCode");
			location = locWithSrvAddCodeMbo.getString("location");
		}

		//if service address code is blank/null, do nothing
		if (serviceAddressCode != null && serviceAddressCode.trim().length() != 0)
		{
			MboSetRemote serviceAddressMboSet = locWithSrvAddCodeMbo.getMboSet("PLUSPSERVADDR");
			MboRemote serviceAddressMbo = serviceAddressMboSet.getMbo(0);
			if (serviceAddressMbo != null)
			{
				//Whether the service address comes from another location than the current one.
				String ancestorsAddress = "";
				String addressFromLoc = "";
				// Both fields stay blank when the current location holds the address itself. They
				// are filled only when the address was taken from another location, for example a
				// parent found in the structure.
				if (!locationMbo.equals(locWithSrvAddCodeMbo))
				{
					ancestorsAddress = serviceAddressCode;
					addressFromLoc = location;
				}
				PlusPSrvAdd plusPSrvAdd = (PlusPSrvAdd) add();
				if (plusPSrvAdd != null)
				{
					plusPSrvAdd.setValue("addresscode", serviceAddressMbo.getString("addresscode"), flags);
					plusPSrvAdd.setValue("streetaddress", serviceAddressMbo.getString("streetaddress"), flags);
					plusPSrvAdd.setValue("addressline2", serviceAddressMbo.getString("addressline2"), flags);
					plusPSrvAdd.setValue("addressline3", serviceAddressMbo.getString("addressline3"), flags);
					plusPSrvAdd.setValue("city", serviceAddressMbo.getString("city"), flags);
					plusPSrvAdd.setValue("regiondistrict", serviceAddressMbo.getString("regiondistrict"), flags);
					plusPSrvAdd.setValue("county", serviceAddressMbo.getString("county"), flags);
					plusPSrvAdd.setValue("stateprovince", serviceAddressMbo.getString("stateprovince"), flags);
					plusPSrvAdd.setValue("postalcode", serviceAddressMbo.getString("postalcode"), flags);
					plusPSrvAdd.setValue("country", serviceAddressMbo.getString("country"), flags);
					plusPSrvAdd.setValue("geocode", serviceAddressMbo.getString("geocode"), flags);
					plusPSrvAdd.setValue("timezone", serviceAddressMbo.getString("timezone"), flags);

					if (serviceAddressMbo.isNull("latitude"))
					{
						plusPSrvAdd.setValueNull("latitude", flags);
					} else
					{
						// Unlike copyAllAddressFields, coordinates are copied here as strings,
						// with null still checked first.
						plusPSrvAdd.setValue("latitude", serviceAddressMbo.getString("latitude"), flags);
					}

					if (serviceAddressMbo.isNull("longitude"))
					{
						plusPSrvAdd.setValueNull("longitude", flags);
					} else
					{
						plusPSrvAdd.setValue("longitude", serviceAddressMbo.getString("longitude"), flags);
					}

					plusPSrvAdd.setValue("referencePoint", serviceAddressMbo.getString("referencePoint"), flags);
					plusPSrvAdd.setValue("directions", serviceAddressMbo.getString("directions"), flags);
					plusPSrvAdd.setValue("directions_longdescription", serviceAddressMbo.getString("directions_longdescription"), flags);
					plusPSrvAdd.setValue("addressFromLoc", addressFromLoc, flags);
					plusPSrvAdd.setValue("ancestorsAddress", ancestorsAddress, flags);

					plusPSrvAdd.setValue("orgid", serviceAddressMbo.getString("orgid"), flags);
					plusPSrvAdd.setValue("description", serviceAddressMbo.getString("description"), flags);
					plusPSrvAdd.setValue("description_longdescription", serviceAddressMbo.getString("description_longdescription"), flags);

					plusPSrvAdd.setValue("staddrnumber", serviceAddressMbo.getString("staddrnumber"), flags);
					plusPSrvAdd.setValue("staddrdirprfx", serviceAddressMbo.getString("staddrdirprfx"), flags);
					plusPSrvAdd.setValue("staddrstreet", serviceAddressMbo.getString("staddrstreet"), flags);
					plusPSrvAdd.setValue("staddrsttype", serviceAddressMbo.getString("staddrsttype"), flags);
					plusPSrvAdd.setValue("staddrdirsfx", serviceAddressMbo.getString("staddrdirsfx"), flags);
					plusPSrvAdd.setValue("staddrunitnum", serviceAddressMbo.getString("staddrunitnum"), flags);
				}
			}
		}

		// After a full run the set always holds exactly one record, either the copied address or a
		// blank one, so callers can rely on getMbo(0) returning a record.
		if (this.getMbo(0) == null)
		{
			this.add();
		}
		return this.getMbo(0);
	}

	/**
	 * getServiceAddressCodeFromAncestor
	 *
	 * @param locationMbo Location
	 * @return MboRemote
	 * Get the location holding the service address for the given location
	 * @throws RemoteException
	 * @throws MXException
	 */
	public MboRemote getServiceAddressCodeFromAncestor(Location locationMbo) throws RemoteException, MXException
	{
		// Returns null for a null location. Returns the location itself when it has a non-blank
		// ServiceAddressCode, and also when none is found in the structure, in which case its code
		// is blank.
		String srvAddCode = null;
		Location locWithSrvAddCode = locationMbo;
		if (locWithSrvAddCode != null)
		{
			srvAddCode = locWithSrvAddCode.getString("ServiceAddressCode");
			if (srvAddCode == null || srvAddCode.trim().length() == 0)
			{
				MboRemote servAddr = ((PlusPLocationRemote) locationMbo).findLocationServiceAddress(locationMbo, ((PlusPLocationRemote) locationMbo).getAddressSystemForLocation());
				if (servAddr != null)
				{
					// The owner of the service address that was found is the location that holds
					// it.
					return servAddr.getOwner();
				}
			}
		}
		return locWithSrvAddCode;
	}
}
