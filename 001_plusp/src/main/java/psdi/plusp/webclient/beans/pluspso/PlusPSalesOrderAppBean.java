/*
 * Backs the sales order application: at startup it can narrow the result list, and each event
 * method takes the current sales order record, calls one business method on it, then saves or
 * redisplays. When the app is opened outside link mode, the result list is filtered to records
 * whose history flag shows the locale's "no" value. APPLYCA delegates to the shared applier, and
 * DELETE runs a deletion check before the inherited delete.
 */
package psdi.plusp.webclient.beans.pluspso;

import java.rmi.RemoteException;

import psdi.plusp.app.pluspso.PlusPSalesOrderRemote;
import psdi.plusp.webclient.beans.common.PlusPApplier;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;
import psdi.webclient.beans.common.StatefulAppBean;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class PlusPSalesOrderAppBean extends StatefulAppBean
{
    /*
     * (non-Javadoc)
     * @see
     * psdi.webclient.beans.common.StatefulAppBean#initializeApp()
     */
    @Override
    public void initializeApp() throws MXException, java.rmi.RemoteException
    {
        // only search and set history off if coming in here from navigation
        if (!app.inAppLinkMode())
        {
            DataBean resultsBean = app.getResultsBean();
            MXSession mxsession = sessionContext.getMXSession();
            // The filter uses the locale's display text for "no" rather than a fixed value, and
            // reset reruns the query with it.
            resultsBean.setQbe("historyflag", MXFormat.getDisplayNoValue(mxsession.getLocale()));
            resultsBean.reset();
        }

        super.initializeApp();
    }

    public int OWNERSHIP() throws MXException, RemoteException
    {
        PlusPSalesOrderRemote salesOrder = (PlusPSalesOrderRemote) getMbo();
        if (salesOrder != null)
        {
            // The ownership change is saved at once; EDITHIST and setStreetAddress only refresh
            // the display and leave the record unsaved.
            salesOrder.ownership();

            // save
        	save();

            // refresh the page
            sessionContext.queueRefreshEvent();
        }

        return 1;
    }

    public int EDITHIST()   throws MXException, RemoteException
    {
        PlusPSalesOrderRemote soMbo = (PlusPSalesOrderRemote) getMbo();
        if (soMbo != null)
        {
            soMbo.editHistory();

            AppBean appBean = app.getAppBean();
        	appBean.fireDataChangedEvent();

            // refresh the page
            sessionContext.queueRefreshEvent();
        }
        return 1;
    }


    public int DELETE() throws MXException, RemoteException
    {
        PlusPSalesOrderRemote ipso = (PlusPSalesOrderRemote) getMbo();
        if (ipso != null)
        {
            // check that the sales order may be deleted
            ipso.canDelete();
        }
        // When canDelete throws, the exception propagates and the inherited delete is never
        // reached; with no current record the check is skipped and the inherited delete still
        // runs.
        return super.DELETE();
    }

    
    public int setStreetAddress() throws MXException, RemoteException
    {
        PlusPSalesOrderRemote so = (PlusPSalesOrderRemote) getMbo();

        if (so != null)
        {
        	so.setStreetAddress();

            // fire a data changed event for detail
            app.getAppBean().fireDataChangedEvent();

            // refresh the page
            sessionContext.queueRefreshEvent();
        }

        return 1;
    }
    /**
     * applies the price schedule
     */
    public int APPLYCA() throws MXException, RemoteException
    {
        WebClientEvent event = sessionContext.getCurrentEvent();
        // The applier gets the data bean behind the app handler plus the current event, and works
        // from the price schedule key.
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        return PlusPApplier.apply(appBean, sessionContext, event, "PLUSPPRICESCHED");
    }
    
	public int SELECTPS() throws RemoteException, MXException {
		PlusPSalesOrderRemote so = (PlusPSalesOrderRemote) getMbo();
		if (so != null) {
			// The flag is cleared on the record only; nothing is saved or refreshed here.
			so.setModifySOFlags(false);
		}
		return 2;

	}
}
