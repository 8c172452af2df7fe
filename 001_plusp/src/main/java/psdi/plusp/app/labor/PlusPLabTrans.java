/*
 * Labor transaction that carries customer billing data. When added under a work order or ticket,
 * it copies the geocode, customer currency, customer PO number and agreement fields from the
 * owner. It recalculates its labor price whenever the start date, start time or line cost changes.
 * updateActualLabPrice uses getLineOwer to find the record that supplies the price schedule,
 * preferring the referenced work order and falling back to the ticket, then passes that schedule
 * to PluspPriceCalculator. On save, a line that is new, deleted or repriced makes both the ticket
 * and the work order refresh their actual-labor price totals.
 */
package psdi.plusp.app.labor;

import java.rmi.RemoteException;

import psdi.app.common.MboSetEnumeration;
import psdi.app.labor.LabTrans;
import psdi.app.labor.virtual.LabTransEnterBy;
import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.plusp.app.pluspcustagree.PlusPAgreementFinder;
import psdi.plusp.app.pluspcustagree.PluspPriceCalculator;
import psdi.plusp.app.ticket.PlusPTicketRemote;
import psdi.plusp.app.workorder.PlusPWORemote;
import psdi.util.MXException;

public class PlusPLabTrans extends LabTrans implements PlusPLabTransRemote
{

    public PlusPLabTrans(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    public void init() throws MXException
    {
        super.init();        
        // Runs after the base init so PlusPAgreementFinder adjusts billing read-only state on a
        // fully initialized record.
        PlusPAgreementFinder.adjustBillingReadOnlyState(this);
    }

    public void add() throws MXException, RemoteException
    {
        super.add();
        // initialize value with 0
        setValue("pluspbillprice", 0.0, 11L);

        MboRemote owner = getOwner();
        if (owner != null)
        {
            // Copy the charge fields only if we are based on a workorder or ticket
            if ((owner.isBasedOn("workorder")) || (owner.isBasedOn("ticket")))
            {

                // Geocode, customer currency and PO number are copied only for a work order or
                // ticket owner; lines under other owners keep the values left by the base add.
                setValue("pluspgeocode", owner.getString("pluspgeocode"), 11L);
                // The :pluspcustomer bind is resolved against the owner, so the customer is looked
                // up by the owner's pluspcustomer value; if no customer row matches, the currency
                // code is left unset.
                MboSetRemote customerSet = owner.getMboSet("$WO_CUSTOMER", "PLUSPCUSTOMER", "customer = :pluspcustomer");
                MboRemote customer = customerSet.getMbo(0);
                if (customer != null)
                    setValue("pluspcustcurcode", customer.getString("currencycode"), 11L);

                // Set Reference PO Number
                setValue("pluspcustponum", owner.getString("pluspcustponum"), 11L);

            }

            // copy agreement, revision, price schedule and customer from the owner
            String prefix = PlusPAgreementFinder.getFieldPrefix(owner);

            // not copied when the owner is the enter-by view
            if (!(owner instanceof LabTransEnterBy))
            {
                setValue("pluspagreement", owner.getString(prefix + "agreement"), 11L);
                setValue("plusprevnum", owner.getString(prefix + "revnum"), 11L);
                setValue("plusppricesched", owner.getString(prefix + "pricesched"), 11L);
                setValue("pluspcustomer", owner.getString(prefix + "customer"), 11L);
            }

        }

    }

    public void setContractRevision() throws MXException, RemoteException
    {
        // Base handling runs first, and the labor price is then recalculated only when the start
        // date or start time changed, so other revision changes do not reprice the line.
        super.setContractRevision();

        // Only bother if startdate or starttime have changed
        if (isModified("startdate") || isModified("starttime"))
        {
            updateActualLabPrice();
        }

    }

    /**
     * The work order is looked up first and the ticket only when no work order is found. The price
     * is left unchanged when neither exists, or when a ticket has an activity that does not
     * resolve to a PlusPWORemote.
     */
    public void updateActualLabPrice() throws RemoteException, MXException
    {
        // Update the price per line
        MboRemote owner = getLineOwer(false);
        if (owner == null)
        {
            owner = getLineOwer(true);
            //If no owner was found, just exit
            if (owner == null)
            {
                return; 
            }
        }

        MboRemote ps = null;

        // If parent is WO -- get direct from PLUSPPRICESCHED
        if (owner.isBasedOn("workorder"))
        {
            // The cast requires the work order to be a PlusPWORemote. The first PLUSPPRICESCHED
            // row, which can be null if none exists, is the schedule handed to the calculator.
            PlusPWORemote wo = (PlusPWORemote) owner;

            MboSetRemote psSet = wo.getMboSet("PLUSPPRICESCHED");
            ps = psSet.getMbo(0);
            
            // Get the price for the labor line
            PluspPriceCalculator.recalculateLaborPrice(this, ps);            
        }
        else if (owner.isBasedOn("ticket"))
        {
        	 PlusPTicketRemote ticket = (PlusPTicketRemote) owner;
        	 
        	 // A ticket line with an activity is priced from the schedule of that activity's work
        	 // order, looked up by wonum and site, rather than from the ticket's own schedule.
        	 if (!isNull("activity"))
             {            	 	 
        		String whereClause = "wonum=:activity and siteid=:siteid";
 	            MboSetRemote activitySet = this.getMboSet("$LABTRANS_WOACTIVITY", "WORKORDER", whereClause);
 	            MboRemote activity = activitySet.getMbo(0);        	            
	            // If the activity is not found or is not a PlusPWORemote, nothing is recalculated,
	            // and the ticket's schedule is not used in its place.
	            if ((activity != null) && (activity instanceof PlusPWORemote))
	            	{
	            	 	PlusPWORemote wo = (PlusPWORemote) activity;
	            	 	ps = wo.getMboSet("PLUSPPRICESCHED").getMbo(0);
	            	 	PluspPriceCalculator.recalculateLaborPrice(this, ps);            	 	
	            	}    
             }
        	 else // ticket without activity
        	 {
        		  MboSetRemote psSet = ticket.getMboSet("PLUSPPRICESCHED");
                  ps = psSet.getMbo(0);
                  PluspPriceCalculator.recalculateLaborPrice(this, ps);                  
        	 }
        }

       
    }

    /**
     * Returns the ticket (wantsTicket true) or the work order (false) this line is charged to, or
     * null when ticketid or refwo is blank or no record is found. The direct owner is reused when
     * it already matches. Otherwise the record is fetched through a shared set obtained from the
     * top owner's set, or from this line's own set when there is no owner.
     */
    public MboRemote getLineOwer(boolean wantsTicket) throws RemoteException, MXException
    {
        MboRemote owner = this.getOwner();
        MboRemote lineOwner = null;

        // if wantsTicket, we are looking for the related TICKET//
        // if we need a ticket //
        if (wantsTicket)
        {
            String ticketid = this.getString("ticketid");
            // A ticketid of only whitespace means the line has no ticket, so null is returned.
            if (ticketid.trim().length() != 0)
            {
                if (owner != null && owner.isBasedOn("TICKET") && owner.getString("ticketid").equals(ticketid))
                {
                    lineOwner = owner;
                }
                else
                {
                    MboSet owningSet = null;
                    if (owner != null)
                    {
                        owningSet = (MboSet) PlusPAgreementFinder.getTopOwner(owner).getThisMboSet();
                    }
                    else
                    {
                        owningSet = (MboSet) this.getThisMboSet();
                    }
                    // The ticket is matched on both ticketid and ticketclass, so a line whose
                    // ticketclass differs from the ticket's class finds nothing.
                    String sql = "ticketid = :1 and class = :2";
                    SqlFormat sqf = new SqlFormat(this, sql);
                    sqf.setObject(1, "TICKET", "TICKETID", this.getString("ticketid"));
                    sqf.setObject(2, "TICKET", "CLASS", this.getString("ticketclass"));
                    lineOwner = owningSet.getSharedMboSet("TICKET", sqf.format()).getMbo(0);
                }
            }
        }
        else
        {
            // we need a workorder //
            String refwo = this.getString("refwo");
            if (refwo.trim().length() != 0)
            {
                // most cases owner should be the WO we need, but if ticket has "activity"
                if (owner != null && owner.isBasedOn("TICKET"))
                {
                    // Under a ticket owner, only that ticket's WOACTIVITY rows are searched. If
                    // none has a wonum equal to refwo, the method returns null without querying
                    // WORKORDER.
                    MboSetEnumeration mse = new MboSetEnumeration(owner.getMboSet("WOACTIVITY"));
                    while (mse.hasMoreElements())
                    {
                    	MboRemote element = mse.nextMbo();
                        if (element.getString("wonum").equals(refwo))
                        {
                            return element;
                        }
                    }
                }
                else if (owner != null && owner.isBasedOn("WORKORDER") && owner.getString("wonum").equals(refwo))
                {
                    lineOwner = owner;
                }
                else // owner is not related workorder;
                {
                    // if owner is combined wo;
                    if (owner != null && owner.isBasedOn("WORKORDER"))
                    {
                        WORemote wo = (WORemote) owner;
                        // For a combined work order, the child whose wonum is refwo is returned if
                        // getWoFromCombined finds it; otherwise the database lookup below runs.
                        MboRemote owningwo = wo.getWoFromCombined(this.getString("refwo"));
                        if (owningwo != null)
                            return owningwo;
                    }

                    MboSet owningSet = null;
                    if (owner != null && owner.isBasedOn("LABTRANSENTERBY"))
                    {
                        // An enter-by owner's own set is not used; a fresh set with the same
                        // object name is fetched from the server to host the shared query.
                        owningSet = (MboSet) getMboServer().getMboSet(owner.getName(), getUserInfo());
                    }
                    else if (owner != null)
                    {
                        owningSet = (MboSet) PlusPAgreementFinder.getTopOwner(owner).getThisMboSet();
                    }
                    else
                    {
                        owningSet = (MboSet) this.getThisMboSet();
                    }
                    // Matches by refwo and this line's siteid; getMbo(0) yields null when no work
                    // order matches.
                    String sql = "wonum = :1 and siteid = :2";
                    SqlFormat sqf = new SqlFormat(this, sql);
                    sqf.setObject(1, "WORKORDER", "WONUM", this.getString("refwo"));
                    sqf.setObject(2, "WORKORDER", "SITEID", this.getString("siteid"));
                    lineOwner = owningSet.getSharedMboSet("WORKORDER", sqf.format()).getMbo(0);
                }
            }
        }
        return lineOwner;
    }

    protected void save() throws MXException, RemoteException
    {
        super.save();
        // super.save runs first. Owner totals are refreshed only when the line is new, deleted, or
        // has a changed plusplineprice or pluspbillprice.
        if (toBeAdded() || getMboValue("plusplineprice").isModified() || getMboValue("pluspbillprice").isModified() || toBeDeleted())
        {
            // Update the parent ticket and wo
            PlusPAgreementFinder.updateOwnerPriceSum(this, getLineOwer(true), "actlab", true);           
            PlusPAgreementFinder.updateOwnerPriceSum(this, getLineOwer(false), "actlab", true);           

        }
    }

}
