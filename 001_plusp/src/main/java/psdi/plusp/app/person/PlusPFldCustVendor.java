package psdi.plusp.app.person;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Lookup domain for pluspcustvendor that switches between customers and companies.
 * isLookUpCustomer must always match the relationship and key map that are currently set.
 */
public class PlusPFldCustVendor extends MAXTableDomain
{
	public PlusPFldCustVendor(MboValue mbv)
	{
		super(mbv);
		setDefaultCustomer();
	}

	boolean isLookUpCustomer = true;

	/**
	 * changeLookUp
	 * This method will switch the lookup between customer and vendor
	 */
	private void changeLookUp()
	{
		if (isLookUpCustomer)
			setDefaultVendor();
		else
			setDefaultCustomer();

		// The flag is flipped only after the new relationship is set, so the two always change
		// together.
		isLookUpCustomer = !isLookUpCustomer;
	}

	/**
	 * setDefaultCustomer
	 * This method will set the default Lookup to be  customer
	 */
	private void setDefaultCustomer() {
		setRelationship("PLUSPCUSTOMER", "customer=:pluspcustvendor");
        String[] target = new String[] {"pluspcustvendor"};
        String[] source = new String[] {"customer"};
        // Leaves out customers whose status maps to INACTIVE in the PLUSPCUSTSTATUS synonym
        // domain.
        setListCriteria("status not in (select value from synonymdomain where maxvalue='INACTIVE' and domainid='PLUSPCUSTSTATUS')");
        setLookupKeyMapInOrder(target, source);
	}
	/**
	 * setDefaultVendor
	 * This method will set the Lookup to be  vendor
	 */
	private void setDefaultVendor() {

		setRelationship("COMPANIES", "company=:pluspcustvendor");

		// Key mappings set the target fields (pluspcompanyorgid, pluspcustvendor) from the
		// source fields (orgid, company) of the selected company.
		String[] target = new String[] { "pluspcompanyorgid", "pluspcustvendor"};
		String[] source = new String[] { "orgid", "company"};

		// No list criteria for vendors
		setListCriteria(null);
		setLookupKeyMapInOrder(target, source);

	}

	/**
	 * action
	 * This method will execute after a change of pluspcustvendor
	 */
	public void action() throws MXException, RemoteException
	{
		try
		{
			super.action();

			MboRemote personMbo = this.getMboValue().getMbo();

			long accessModifier = 11L;

			if (getMboValue().isNull())
			{
				// A cleared value makes the person internal: the type is set from the "internal"
				// message and the name, customer and company org fields are emptied.
				String customerVendorType = getMboValue().getMbo().getMessage("pluspcustvendor", "internal");
				personMbo.setValue("pluspcustvndtype", customerVendorType, accessModifier);
				this.getMboValue().getMbo().setValue("pluspcustvndname", "", 11L);
				personMbo.setValueNull("pluspcustomer");
				personMbo.setValueNull("pluspcompanyorgid");
			} else
			{
				if (isLookUpCustomer)
				{
					String customerVendorType = getMboValue().getMbo().getMessage("pluspcustvendor", "customer");
					personMbo.setValue("pluspcustvndtype", customerVendorType, accessModifier);
					// getMbo(0) of the lookup set is the customer or company that matches the new
					// value.
					personMbo.setValue("pluspcustvndname", getMboSet().getMbo(0).getString("name"), accessModifier);
					personMbo.setValue("pluspcustomer", getMboSet().getMbo(0).getString("customer"), accessModifier);
					personMbo.setValueNull("pluspcompanyorgid");

				
				} else
				{
					String customerVendorType = getMboValue().getMbo().getMessage("pluspcustvendor", "vendor");
					personMbo.setValue("pluspcustvndtype", customerVendorType, accessModifier);
					personMbo.setValue("pluspcustvndname", getMboSet().getMbo(0).getString("name"), accessModifier);
					personMbo.setValue("pluspcompanyorgid", getMboSet().getMbo(0).getString("orgid"), accessModifier);
					personMbo.setValueNull("pluspcustomer");
				}

			}
		} finally
		{
			// In finally so that the customer lookup is restored even when action throws, and the
			// next use starts from customers again.
			if (!isLookUpCustomer)
			{
				changeLookUp();
			}
		}
	}

	public MboSetRemote smartFind(String value, boolean exact) throws MXException, RemoteException
    {
        MboSetRemote firstTry = super.smartFind(value, exact);
        // When the customer search finds nothing, the vendor lookup is tried next. If it finds
        // something, the vendor lookup is left active so that action fills the vendor fields and
        // then switches back.
        if(firstTry == null || firstTry.isEmpty()){
	        // nothing found as customer, try the other lookup
	        changeLookUp();
			MboSetRemote secondTry = super.smartFind(value, exact);
           
	        if (secondTry != null && !secondTry.isEmpty()) {
		        return secondTry;
			}
        }

        // Neither search found anything, so the customer lookup is restored and the customer
        // result, which may be null or empty, is returned.
        if (!isLookUpCustomer)
	        changeLookUp();

        return firstTry;
    }


	public void validate() throws MXException, RemoteException
	{
		try
		{
			super.validate();
		} catch (MXApplicationException me)
		{
			// Retries once with the other lookup. A second failure propagates, and the customer
			// lookup is restored.
			changeLookUp();
			try
			{
				super.validate();
			} catch (MXApplicationException again)
			{
				changeLookUp();
				throw again;
			}
		}
	}
}
