/*
 * Implements the customer business record. It stamps the changing user and date on add and save,
 * and starts each new customer in the external value of the INACTIVE status. It locks the parent
 * field once child customers exist, blocks deletion while related records exist, and removes
 * contacts, logs and status rows after its own delete. Status changes go through
 * PlusPCustStatusHandler, and the status list name doubles as the status-history relationship.
 * Helpers translate status values and copy selected response plans and SLAs into this customer's
 * related sets.
 */
package psdi.plusp.app.pluspcust;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.plusp.app.pluspcust.virtual.PlusPCustStatusHandler;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSession;

public class PlusPCustomer extends StatefulMbo implements psdi.plusp.app.pluspcust.PlusPCustomerRemote
{

    //-----------------------------------------------------------------------------
    // Custom attributes
    //-----------------------------------------------------------------------------

    /**
     * Provides a reference to the customer status list which is user-defined and referred to extensively in application logic
     */
    public final static String CUSTOMER_STATUS_LIST="PLUSPCUSTSTATUS";

    //-----------------------------------------------------------------------------
    // Customer methods
    //-----------------------------------------------------------------------------
    public PlusPCustomer(MboSet ms)
    throws MXException, RemoteException
    {
            super(ms);
    }

    /**
     * Runs the inherited save first, then records the current user and the session date, so every
     * saved change carries who changed it and when.
     */
    protected void save()
    throws MXException, RemoteException
    {
        super.save();
        // 11L is the same access modifier passed by every setValue call in this class, including
        // the rows created by copyRPToCustRP and copySLA.
        long accessModifier = 11L;
        String user = getUserName();
        Date today = MXSession.getSession().getDate();
        setValue("changeby",user,accessModifier);
        setValue("changedate",today,accessModifier);
    	
    }

    /**
     * The copy is made by the framework's copy(), which consults skipCopyField below, so the
     * listed identity and billing fields are not carried into the duplicate.
     */
    public MboRemote duplicate()
    throws MXException, RemoteException
    {
        return copy();
    }

    protected boolean skipCopyField(MboValueInfo mvi)
    throws RemoteException, MXException
    {
        // Returns true for the listed customer-specific fields so they are
        // skipped on copy; all other fields are copied normally.
        String fieldName = mvi.getName();
        // Names are compared case-insensitively, so "BILLTOCITY" and "billtocity" both match
        // BillToCity and are skipped.
        if (fieldName.equalsIgnoreCase("Customer") || 
            fieldName.equalsIgnoreCase("Name") ||
            fieldName.equalsIgnoreCase("CustomerSince") ||
            fieldName.equalsIgnoreCase("InsuranceRef") ||
            fieldName.equalsIgnoreCase("InsuranceEndDate") ||
            fieldName.equalsIgnoreCase("KnownToCustAs") ||
            fieldName.equalsIgnoreCase("ElectronicBill") ||
            fieldName.equalsIgnoreCase("LastBillDate") ||
            fieldName.equalsIgnoreCase("BillToAddressLine1") ||
            fieldName.equalsIgnoreCase("BillToAddressLine2") ||
            fieldName.equalsIgnoreCase("BillToAddressLine3") ||
            fieldName.equalsIgnoreCase("BillToCity") ||
            fieldName.equalsIgnoreCase("BillToRegion") ||
            fieldName.equalsIgnoreCase("BillToCounty") ||
            fieldName.equalsIgnoreCase("BillToStateProv") ||
            fieldName.equalsIgnoreCase("BillToPostalCode") ||
            fieldName.equalsIgnoreCase("BillToStreetAdd") ||
            fieldName.equalsIgnoreCase("BillToCountry"))  
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * After the inherited init, makes parent read-only when this customer has at least one child
     * through the PLUSPCUSTSON relationship. A RemoteException is rewrapped as
     * MXApplicationException because init may only throw MXException.
     */
    public void init()
    throws MXException
    {
        super.init();

        MboSetRemote custKids = null;
        MboRemote child = null;
        boolean customerIsAParent;
        try
        {
            getString("customer");
            custKids = getMboSet("PLUSPCUSTSON");
            // moveFirst yields null for an empty set, so a null child means the customer has no
            // children and the parent field stays editable.
            child = custKids.moveFirst();
        }
        catch(RemoteException re)
        {
            re.printStackTrace();
            throw new MXApplicationException("system","remoteexception");
        }
        if (child == null)
        {
            customerIsAParent = false;
        }
        else
        {
            customerIsAParent = true;
        }
        if (customerIsAParent)
        {
            // A customer with child customers cannot change its own parent
            setFieldFlag("parent",READONLY,true);
        }
    }
    /**
     * Checks whether the customer can be deleted and throws an error
     * listing the related records if it cannot.
     */
    public void canDelete() throws MXException, RemoteException {
    		
    		// A record that has not been saved yet cannot have related rows, so all checks are
    		// skipped and deletion is allowed.
    		if( toBeAdded() )
    			return;
    		
			// Child customers are checked apart from the others and fail at once with their own
			// message, before any other relationship is queried.
			MboSetRemote cust_child = getMboSet("PLUSPCUSTSON");
    		
    		if(! cust_child.isEmpty()){
    			throw new MXApplicationException("pluspservprov","customerCannotDeleteCustParent");
    		}
    		
    		// Gathers one translated label for each kind of related record that has rows, so a
    		// single error can name all of them together.
    		ArrayList relatedItems = new ArrayList();
        	
    		MboSetRemote cust_agreement = getMboSet("PLUSPCUSTAGREEMENT");
    		
        	if(! cust_agreement.isEmpty() ){
        		relatedItems.add(getMessage("pluspservprov","agreement"));
        	}
        	
        	// Ad hoc relationships like "$custWO" bind :customer to this record's customer value,
        	// so only rows that point at this customer are counted.
        	MboSetRemote cust_wos  = getMboSet("$custWO","WORKORDER","pluspcustomer=:customer");
        	
        	if(! cust_wos.isEmpty()){
        		relatedItems.add(getMessage("pluspservprov","WO"));
        	}
        	
        	MboSetRemote cust_sos = getMboSet("$custSO","PLUSPSALESORDER","customer=:customer");
    		
        	if(! cust_sos.isEmpty() ){
        		relatedItems.add(getMessage("pluspservprov","salesorder"));
        	}
        	
        	MboSetRemote loc_set = getMboSet("PLUSPCUSTLOC");
    		
        	if(! loc_set.isEmpty() ){
        		relatedItems.add(getMessage("pluspservprov","location"));
        	}
        	
        	MboSetRemote cust_tickets = getMboSet("$custTicket","TICKET","pluspcustomer=:customer");
    		
        	if(! cust_tickets.isEmpty() ){
        		relatedItems.add(getMessage("pluspservprov","tickets"));
        	}
        	
        	MboSetRemote cust_sla = getMboSet("PLUSPCUSTSLA");
    		
        	if(! cust_sla.isEmpty() ){
        		relatedItems.add(getMessage("pluspservprov","sla"));
        	}

        	MboSetRemote cust_person = getMboSet("PERSON");
    		
        	if(! cust_person.isEmpty() ){
        		relatedItems.add(getMessage("pluspservprov","person"));
        	}
        	
        	MboSetRemote cust_classification = getMboSet("$custClass","CLASSSTRUCTURE","pluspcustomer=:customer");
    		
        	if(! cust_classification.isEmpty() ){
        		relatedItems.add(getMessage("pluspservprov","classification"));
        	}
        	
        	MboSetRemote cust_rp = getMboSet("PLUSPCUSTRP");
    		
        	if(! cust_rp.isEmpty() ){
        		relatedItems.add(getMessage("pluspservprov","responseplan"));
        	}
        	
        	if(relatedItems.size()>0){
        		// Build "a, b, c <sep> d" from the related item names
        		StringBuffer sb = new StringBuffer();
        		int count = 0;
    			// For labels [A, B, C]: count 0 appends "A, ", count 1 equals size-2 and appends
    			// "B", then the sep message with spaces, and count 2 appends only "C". With a
    			// single label, count 0 equals size-1, so no separator is added.
    			for (Iterator iter = relatedItems.iterator()   ; iter.hasNext();  count++ ) {
					sb.append((String)iter.next());
	    			if(count==relatedItems.size()-2){
                        sb.append(" ");
	    				sb.append(getMessage("pluspcust","sep"));
                        sb.append(" ");
	    			}else if(count!=relatedItems.size()-1){
	    				sb.append(", ");
	    			}
				}            
        		// The whole joined list is passed as the message's single parameter.
        		throw new MXApplicationException("pluspcust","custISAssociatedWith",new String[] {sb.toString()});
        	}
    }
    /**
     * Returns whether this customer has any associated customers which are
     * in the status of ACTIVE.
     * @return boolean
     */
    public boolean custHasAnyAssociatedCustInStatusACTIVE()
    throws MXException, RemoteException
    {
        // Goes through every associated customer and returns true at the first whose status is
        // internally ACTIVE. An empty association set returns false.
        MboSetRemote customerAssociations = getMboSet("PLUSPCUSTASSOCIATEDCUST");
        MboRemote association = null;
        String associatedCustomerStatus;
        int numCustAssociations = customerAssociations.count();

        for(int i = 0; i < numCustAssociations; ++i)
        {
            association = customerAssociations.getMbo(i);
            associatedCustomerStatus = association.getString("status");
            // The stored value is mapped to its internal value first, so any external synonym of
            // ACTIVE also matches.
            associatedCustomerStatus = getTranslator().toInternalString(CUSTOMER_STATUS_LIST,associatedCustomerStatus);
            if ("ACTIVE".equals(associatedCustomerStatus))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns whether or not this customer has any associated agreements in internal status of "APPR".
     *
     * @return boolean
     */
    public boolean customerIsAssociatedWithACustomerAgreementStatusAPPR()
    throws MXException, RemoteException
    {
        String status = "";
        MboSetRemote cust_agreement = getMboSet("PLUSPCUSTAGREEMENT");
        MboRemote agreement=null;
        int numOfAgreements=cust_agreement.count();
        for(int i=0;i<numOfAgreements;i++)
        {
            agreement=cust_agreement.getMbo(i);
            // Agreement statuses are translated through the PLUSPAGREESTATUS list instead of the
            // customer list, so any synonym of APPR counts.
            status=getTranslator().toInternalString("PLUSPAGREESTATUS",agreement.getString("STATUS"));
            if("APPR".equals(status))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether or not this customer has a Parent customer that is in
     * internal status of "INACTIVE".
     * @return boolean
     */
    public boolean customerHasAParentThatIsInStatusINACTIVE()
    throws MXException, RemoteException
    {
        MboSetRemote customerParent = getMboSet("PLUSPCUSTPARENT");
        // Only the first row of PLUSPCUSTPARENT is looked at. getMbo(0) gives null when the
        // relationship is empty, and that case returns false.
        MboRemote parent = customerParent.getMbo(0);
        if (parent == null)
            return false;
        else
        {
            String status = parent.getString("status");
            return "INACTIVE".equals(getTranslator().toInternalString(CUSTOMER_STATUS_LIST,status));
        }
    }
    /**
     * Returns this customer's parent customer, or null if there is none.
     * @return MboRemote
     */
    public MboRemote customerParent() throws MXException, RemoteException {
        MboSetRemote customerParent = getMboSet("PLUSPCUSTPARENT");
        return customerParent.getMbo(0);
    }

    /**
     * A new customer starts in the default external value of INACTIVE. It also gets the same
     * change stamps that save applies.
     */
    public void add()
    throws MXException, RemoteException
    {
        super.add();
        long accessModifier = 11L;
        String status = toExternalCustomerStatus("INACTIVE");
        String user = getUserName();
        Date today = MXSession.getSession().getDate();
        setValue("status",status,accessModifier);
        setValue("changeby",user,accessModifier);
        setValue("changedate",today,accessModifier);
    }


    /**
     * Returns the internal status of customer.
     * @return String
     * @param newStatus the external status
     */
    public String toInternalCustomerStatus(String newStatus)
    throws MXException
    {
        // A null status is returned as null rather than being passed to the translator.
        if(newStatus == null)
        {
            return null;
        }
        return getTranslator().toInternalString(CUSTOMER_STATUS_LIST,  newStatus );
    }

    public String toExternalCustomerStatus(String status)
    throws MXException
    {
        // Gives the default external value of the internal status in the customer status list,
        // with both trailing arguments left null.
        return getTranslator().toExternalDefaultValue(CUSTOMER_STATUS_LIST,status,null,null);
    }

    protected StatusHandler getStatusHandler()
    {
        // A new handler bound to this record is made on each call, so no handler state is kept
        // between status changes.
        return  new PlusPCustStatusHandler(this);
    }

    protected MboSetRemote getStatusHistory()
    throws MXException,RemoteException
    {
        // Status history is read through the relationship whose name equals CUSTOMER_STATUS_LIST.
        return getMboSet(CUSTOMER_STATUS_LIST);
    }

    public String getStatusListName()
    {
        return CUSTOMER_STATUS_LIST;
    }

    /**
     * Creates a new record within this customer's Response Plan set for each of
     * the selected response plans in the passed in response plan set.
     * @param responsePlanSet the response plan set
     */
    public void copyRPToCustRP(MboSetRemote responsePlanSet)
    throws RemoteException,MXException
    {
        // Only rows marked as selected in the passed set are used. With an empty selection the
        // loop adds nothing.
        Vector selectedRPs = responsePlanSet.getSelection();
        MboRemote selectedRP;
        MboRemote custRP;
        MboSetRemote custResponsePlanSet = getMboSet("PLUSPCUSTRP");

        for(int i = 0; i < selectedRPs.size(); ++i)
        {
            selectedRP = (MboRemote)selectedRPs.elementAt(i);
            custRP = custResponsePlanSet.add();
            // The selected plan's sanum becomes the new row's responseplan, and the row is tied to
            // this customer's customer value.
            custRP.setValue("responseplan",selectedRP.getString("sanum"),11L);
            custRP.setValue("customer",getString("customer"),11L);
        }
    }

    /**
     * Returns without change when the passed set is empty or has no selected rows. Otherwise it
     * adds one PLUSPCUSTSLA row per selected SLA.
     */
    public void copySLA(MboSetRemote slaSet)
    throws MXException, RemoteException
    {
    	long accessModifier = 11L;
    	
        if (slaSet.isEmpty()) return;

        // check that we have some selections to 
        // process here.  If none, then exit.
        Vector selectedSLAs = slaSet.getSelection();
        MboRemote selectedSLA;
        if(selectedSLAs.size() == 0)
        {
            return;
        }

        // create copies of the selected SLAs for
        // this customer.

        MboSetRemote custSLASet = getInstanciatedMboSet("PLUSPCUSTSLA");

        //If the instantiated MboSet for PLUSPCUSTSLA is NULL then use the getMboSet regular method to get access to this 
        //MboSet
        if (custSLASet == null)
       	   custSLASet = getMboSet("PLUSPCUSTSLA");
        
        // Each selected SLA adds one row, with its sanum copied into slanum and this customer's
        // key copied into customer.
        MboRemote custSLA;
        for(int i = 0; i < selectedSLAs.size(); ++i)
        {
            selectedSLA = (MboRemote)selectedSLAs.elementAt(i);
            custSLA = custSLASet.add();
            custSLA.setValue("slanum",selectedSLA.getString("sanum"),accessModifier);
            custSLA.setValue("customer", this.getString("customer"),accessModifier);
        }
    }

    /**
     * Deletes the customer together with its contacts, log entries and status history.
     */
    public void delete(long accessModifier) 
    throws MXException, RemoteException 
    {		
    	// The inherited delete runs first. Contacts, log entries and status rows are then deleted
    	// through ad hoc relationships keyed on this customer's customer value.
    	super.delete(accessModifier);
    	
    	//Delete the customer contacts
    	
    	MboSetRemote contact_set = getMboSet("$CUSTCONTACT", "PLUSPCUSTCONTACT", "customer=:customer");
    	contact_set.deleteAll();
    	
    	MboSetRemote cust_logs = getMboSet("$CUSTLOG", "PLUSPCUSTOMERLOG", "customer=:customer");
    	cust_logs.deleteAll();
    	
    	MboSetRemote cust_statuses = getMboSet("$CUSTSTATUS", "PLUSPCUSTSTATUS", "customer=:customer");
    	cust_statuses.deleteAll();
    	
	}
}
