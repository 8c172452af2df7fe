package psdi.plusp.webclient.beans.pluspso;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.plusp.app.pluspbill.PlusPGBTransRemote;
import psdi.plusp.app.pluspso.PlusPSalesOrderRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Data bean for a sales order's fee and charge rows. The owner set must be a
 * PlusPSalesOrderRemote, and each row a PlusPGBTransRemote.
 */
public class PlusPFeesChargesBean extends DataBean
{

    /*
     * (non-Javadoc) @see
     * psdi.webclient.system.beans.DataBean#setValue(int, java.lang.String,
     * java.lang.String, long)
     */
    @Override
    public synchronized void setValue(int nRow, String attribute, String value, long accessModifier) throws MXException
    {
        // The grid data is invalidated only after the value is stored, so the rebuilt grid shows
        // it together with any values the set changed.
        super.setValue(nRow, attribute, value, accessModifier);

        // fix the grid
        invalidateTableData();

        // refresh the page
        sessionContext.queueRefreshEvent();
    }

    /*
     * (non-Javadoc) @see psdi.webclient.system.beans.DataBean#addrow()
     */
    @Override
    public int addrow() throws MXException
    {
        // make sure that the SO is in WAPPR
        try
        {
            // Precondition: the owner is a non-null sales order. Any other owner fails here before
            // a row is added.
            PlusPSalesOrderRemote so = (PlusPSalesOrderRemote) getMboSet().getOwner();
            if (!so.isWAppr())
            {
                // Thrown before super.addrow, so a sales order in any status other than WAPPR
                // never gets a new row.
                throw new MXApplicationException("pluspso", "canOnlyAddFeesToWAPPRSo");
            }
        }
        catch (RemoteException e)
        {
            // If handleRemoteException returns, the status check is skipped and the row is still
            // added.
            handleRemoteException(e);
        }

        // okay to add row
        return super.addrow();
    }

    /*
     * (non-Javadoc) @see psdi.webclient.system.beans.DataBean#toggledeleterow()
     */
    @Override
    public int toggledeleterow() throws MXException
    {
        // Only a result of 1 triggers the sync below. Any other value is returned unchanged with
        // no refresh.
        int confirm = super.toggledeleterow();

        if (confirm == 1)
        {
            try // to refresh gb trans
            {
                // With no current row, only the page refresh runs.
                PlusPGBTransRemote currentGbTrans = (PlusPGBTransRemote) getMbo();

                if (currentGbTrans != null)
                {
                    // keep the child record's delete flag in step with the gb trans
                    MboRemote child = currentGbTrans.getChild(getMboSet());

                    // toBeDeleted already reflects the toggle just made by super, so the child
                    // follows the row's new state.
                    if (currentGbTrans.toBeDeleted())
                    {
                        if (child != null)
                        {
                            child.delete(MboConstants.NOACCESSCHECK);
                        }
                    }
                    else
                    {
                        // must resummarize line costs from gbtrans
                        currentGbTrans.updateLinePrice();

                        if (child != null)
                        {
                            child.undelete();
                        }
                    }

                    // refresh gblines
                    reloadTable();
                }

                // refresh so
                sessionContext.queueRefreshEvent();
            }
            catch (RemoteException e)
            {
                handleRemoteException(e);
            }
        }

        // done
        return confirm;
    }
}
