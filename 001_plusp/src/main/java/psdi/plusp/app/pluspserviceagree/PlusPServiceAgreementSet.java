package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public abstract class PlusPServiceAgreementSet extends MboSet
{
    public PlusPServiceAgreementSet(MboServerInterface ms) throws RemoteException, MXException
    {
        super(ms);
    }

    /**
     * Applies the best matching agreement of this set to the subject and returns what was applied.
     */
    public abstract String[] apply(MboRemote subject) throws MXException, RemoteException;

    /**
     * The where clause selecting the candidate agreements for the subject.
     */
    public abstract String getWhereClause(MboRemote subject) throws MXException, RemoteException;

    public void changeStatus(String status, Date asOfDate, String memo, long accessModifier) throws RemoteException, MXException
    {
        MboRemote sa;
        for (int i = 0; (sa = getMbo(i)) != null; i++)
            ((StatefulMboRemote)sa).changeStatus(status, asOfDate, memo, accessModifier);
    }
}
