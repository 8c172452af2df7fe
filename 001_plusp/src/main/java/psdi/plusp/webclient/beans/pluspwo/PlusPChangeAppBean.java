package psdi.plusp.webclient.beans.pluspwo;

import java.rmi.RemoteException;

import psdi.plusp.app.workorder.PlusPWORemote;
import psdi.plusp.webclient.beans.common.PlusPApplier;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.beans.workorder.ChangeAppBean;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusPChangeAppBean extends ChangeAppBean
{
    /**
     * The batch check runs only when there is a current record.
     */
    public int SAVE() throws MXException, RemoteException
    {
        // If this is a OK or Save event, pass all this logic.
        if (!sessionContext.getCurrentEvent().getType().equalsIgnoreCase("save") && 
        	   !sessionContext.getCurrentEvent().getType().equalsIgnoreCase("dialogok")) {
	        // warn the user that the billing batch is going to get cleared, if it exists
	        PlusPWORemote wo = (PlusPWORemote) getMbo();
	        // A change to pluspresponseplan skips the warning. Otherwise, pending changes on a
	        // work order with a billing batch stop the save here.
	        if (wo != null && !wo.isModified("pluspresponseplan")) {
	        	if (wo.isNull("pluspbillbatch") == false) {
		        	if (wo.toBeSaved() == true) { 		          	
		            	throw new MXApplicationException("inventory", "savecontinue");
		        	}
	        	}
	        }
        }
        
        // Stays 1 when the recordNotSaved error is swallowed.
        int retVal = 1;

        try
        {
        	retVal = super.SAVE();
        }
        catch (MXException e)
        {
            // a record that was not saved is not an error here
            if (!(e.getErrorGroup().equals("pluspservprov") && e.getErrorKey().equals("recordNotSaved")))
            {
                throw e;
            }
        }
        
    	return retVal;
    }

    
    // replaces the save warning with a billing batch warning when a batch is set
    public boolean saveYesNoCheck() throws MXException
    {
        // When a billing batch is set, the generic save-continue prompt is replaced by one that
        // names the batch.
        boolean retVal = true;

        try
        {
            PlusPWORemote wo = (PlusPWORemote) getMbo();
            if (wo != null && wo.isNull("pluspbillbatch") == false)
            {
                try
                {
                    // Normal return means no prompt was needed, so the warned flag is cleared.
                    retVal = super.saveYesNoCheck();

                    // now reset original warning
                    wo.setBillBatchWarned(false);
                }
                catch (MXApplicationException e)
                {
                    if (e.getErrorGroup().equalsIgnoreCase("jspmessages") && e.getErrorKey().equalsIgnoreCase("savecontinue"))
                    {
                        // Set before rethrowing, so the flag stays true while the user answers the
                        // prompt.
                        wo.setBillBatchWarned(true);

                        // batch name, batch status and line status for the message
                        String params[] =
                        {
                                wo.getString("pluspbillbatch"), wo.getString("pluspbbstatus"), wo.getString("pluspbblinestatus")
                        };

                        throw new MXApplicationYesNoCancelException("pluspwoSaveContinue", "pluspservprov", "pluspwoSaveContinue",
                                                                    params); 
                    }
                    else
                    {
                        // Any other error, including other save messages, passes through
                        // unchanged.
                        throw e;
                    }
                }
            }
            else
            {
                retVal = super.saveYesNoCheck();
            }
        }
        catch (RemoteException re)
        {
            handleRemoteException(re);
            // After a remote failure the check reports true, provided handleRemoteException
            // returns.
            retVal = true;
        }

        return retVal;
    }

    /**
     * applies the price schedule
     */
    public int APPLYPS() throws MXException, RemoteException
    {
        WebClientEvent event = sessionContext.getCurrentEvent();
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());

        return PlusPApplier.apply(appBean, sessionContext, event, "PLUSPPRICESCHED");
    }

    public int VIEWCOSTPR() throws RemoteException, MXException
    {
        // add a SAVE here
        this.SAVE();

        PlusPWORemote wo = (PlusPWORemote) getMbo();

        if (wo != null)
        {
            wo.calculateTotals();

            // update display
            AppBean appBean = app.getAppBean();
            appBean.fireDataChangedEvent();

            // refresh the page
            sessionContext.queueRefreshEvent();

            // Returns 2 after recalculating, and 1 when there is no current record.
            return 2;
        }

        return 1;
    }

    public int UPDTQUOTE() throws RemoteException, MXException
    {
        // Requires a current record. Tasks skip initQuote but still get the refresh.
        PlusPWORemote wo = (PlusPWORemote) getMbo();
    	// only add a quote if this is not a task
        if (!wo.getBoolean("istask")) {
        	wo.initQuote();
        }

        AppBean appBean = app.getAppBean();
        appBean.fireDataChangedEvent();

        // refresh the page
        sessionContext.queueRefreshEvent();
        return 2;
    }

	public int copyQuoteFields() throws RemoteException, MXException {
		PlusPWORemote wo = (PlusPWORemote) getMbo();
		wo.copyQuoteFields();
		return 1;
	}

	public int undoQuoteChanges() throws RemoteException, MXException {
		PlusPWORemote wo = (PlusPWORemote) getMbo();
		wo.undoQuoteChanges();
		return 1;
	}
	
	
    public int MODIFYPS() throws RemoteException, MXException
    {
        // add a SAVE here
        this.SAVE();

        PlusPWORemote wo = (PlusPWORemote) getMbo();

        if (wo != null)
        {
            // flag the price schedule for modification
            wo.setModifyPSFlags();
        }

        this.save();

        return 2;
    }

    public int setStreetAddress() throws MXException, RemoteException {
        // Unlike the sales order version, there is no null check, so a current record is required.
        PlusPWORemote wo = (PlusPWORemote) getMbo();
        wo.setStreetAddress();
        // fire a data changed event for detail
        app.getAppBean().fireDataChangedEvent();

        // refresh the page
        sessionContext.queueRefreshEvent();
        return 1;

    }

}
