/*
 * Location with a PLUSPSRVADD service address. duplicate copies the address rows to the new
 * location and locks a fixed list of address fields read-only on the copy, and save unlocks them
 * again before the base save. The class also sets the service address code from an address record,
 * finds a service address by climbing parent locations within an address system, and returns the
 * first linked system flagged as an address system.
 */
package psdi.plusp.app.location;

import java.rmi.RemoteException;

import psdi.app.location.Location;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class PlusPLocation extends Location implements PlusPLocationRemote
{

    public PlusPLocation(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void save() throws MXException, RemoteException
    {
        // Before saving a duplicated location, READONLY is cleared again on the service address
        // fields that duplicate() set it on; the two field lists must stay the same.
        if (super.isDuplicated)
        {
            String[] srvAddFields = {
                "addressCode",
                "description",
                "streetAddress",
                "addressLine2",
                "addressLine3",
                "city",
                "regionDistrict",
                "county",
                "stateProvince",
                "postalCode",
                "country",
                "geoCode",
                "timeZone",
                "latitude",
                "longitude",
                "referencePoint",
                "directions",
                "staddrnumber",
                "staddrdirprfx",
                "staddrstreet",
                "staddrsttype",
                "staddrdirsfx",
                "staddrunitnum"};

            // Only the first PLUSPSRVADD row is unlocked, which matches duplicate locking only the
            // first row of the new set.
            MboRemote srvAdd = this.getMboSet("PLUSPSRVADD").getMbo(0);

            if (srvAdd != null)
            {
                srvAdd.setFieldFlag(srvAddFields, READONLY, false);
            }
        }

        super.save();
    }

    public MboRemote duplicate() throws MXException, RemoteException
    {
        // The base duplicate creates the new location, and this location's PLUSPSRVADD rows are
        // then copied into the new location's set.
        MboRemote mboRemote = super.duplicate();

        MboSetRemote srvAddSet = this.getMboSet("PLUSPSRVADD");

        MboSetRemote newSrvAddSet = mboRemote.getMboSet("PLUSPSRVADD");

        srvAddSet.copy(newSrvAddSet);

        String[] srvAddFields = {
            "addressCode",
            "description",
            "streetAddress",
            "addressLine2",
            "addressLine3",
            "city",
            "regionDistrict",
            "county",
            "stateProvince",
            "postalCode",
            "country",
            "geoCode",
            "timeZone",
            "latitude",
            "longitude",
            "referencePoint",
            "directions",
            "staddrnumber",
            "staddrdirprfx",
            "staddrstreet",
            "staddrsttype",
            "staddrdirsfx",
            "staddrunitnum"};

        // If no address rows were copied, no flags are set.
        MboRemote newSrvAdd = newSrvAddSet.getMbo(0);

        if (newSrvAdd != null)
        {
            newSrvAdd.setFieldFlag(srvAddFields, READONLY, true);
        }

        return mboRemote;
    }

    public void setupServiceAddressCode(MboRemote serviceAddress, long flags) throws MXException, RemoteException
    {
        // Copies the address record's AddressCode into ServiceAddressCode, passing the caller's
        // setValue flags through.
        setValue("ServiceAddressCode", serviceAddress.getString("AddressCode"), flags);
    }

    // Where clause selecting the parent of this location within the given address system
    private String getParentLocationWhereClause(String systemId) throws RemoteException, MXException
    {
        StringBuffer whereClause = new StringBuffer("location in (select lochierarchy.parent from lochierarchy,locsystem where lochierarchy.location = :location and lochierarchy.siteid = :siteid");
        whereClause.append(" and lochierarchy.systemid = '");
        // systemId is embedded as a literal with single quotes doubled, so A'B becomes 'A''B'; a
        // null systemId becomes the text null.
        whereClause.append(String.valueOf(systemId).replace("'", "''"));
        // Only hierarchies whose system is flagged pluspaddresssystem qualify; :location, :siteid
        // and :yes are bound from the location the set is opened on.
        whereClause.append("' and lochierarchy.systemid = locsystem.systemid and locsystem.pluspaddresssystem = :yes )");
        return whereClause.toString();
    }//getParentLocationWhereClause

    /**
     * Finds the service address of the location, walking up the
     * location hierarchy of the given address system if needed.
     */
    public MboRemote findLocationServiceAddress(MboRemote location, String addressSystem) throws MXException, RemoteException
    {
        MboRemote serviceAddress = null;
        if (location != null)
        {
            // Example: location A has no address and its parent B has one, so B's address is
            // returned; the search ends with null when a level has no parent.
            serviceAddress = location.getMboSet("PLUSPSERVADDR").getMbo(0);
            if (serviceAddress == null)
            {
                // The set name includes the location code, so each level of the climb gets its own
                // named set.
                serviceAddress = findLocationServiceAddress(location.getMboSet("$LOCATIONS_" + location.getString("location"), "LOCATIONS", getParentLocationWhereClause(addressSystem)).getMbo(0), addressSystem);
            }
        }

        return serviceAddress;
    }//findLocationServiceAddress

    /**
     * Returns null if no system found
     */
    public String getAddressSystemForLocation() throws MXException, RemoteException
    {
        String addressSystem = null;

        if (this != null)
        {
            MboSetRemote locSystemSet = this.getMboSet("LOCSYSTEMS_FOR_LOCATION");

            // Walks LOCSYSTEMS_FOR_LOCATION in set order and stops at the first row flagged
            // pluspaddresssystem; null is returned when no row is flagged.
            MboRemote locSystem = locSystemSet.moveFirst();

            while (locSystem != null)
            {
                if (locSystem.getBoolean("pluspaddresssystem"))
                {
                    addressSystem = locSystem.getString("systemid");
                    break;
                }
                locSystem = locSystemSet.moveNext();
            }
        }
        return addressSystem;
    }
}
