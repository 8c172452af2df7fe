package psdi.plusp.app.pluspcust.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

/**
 * The change status dialog's row: the new status, its date and a memo.
 */
public class PlusPCustStatusV extends NonPersistentMbo
{
    public PlusPCustStatusV(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
