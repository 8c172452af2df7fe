package psdi.plusp.app.sla;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;

public class PlusPSLAUtil
{
    /**
     * The object at the root of the record's views: TICKET for SR, INCIDENT and PROBLEM, WORKORDER for
     * the work order views, otherwise the record's own object (e.g. PLUSPSALESORDER).
     */
    public static String getSuperType(MboRemote mbo) throws RemoteException
    {
        MboSetInfo info = getLocalMboSetInfo(mbo);
        while (info.getBaseMboInfo() != null)
            info = info.getBaseMboInfo();
        return info.getName();
    }

    public static MboSetInfo getLocalMboSetInfo(MboRemote mbo) throws RemoteException
    {
        return mbo.getThisMboSet().getMboSetInfo();
    }

    public static boolean isNull(String value)
    {
        return value == null || value.trim().length() == 0;
    }
}
