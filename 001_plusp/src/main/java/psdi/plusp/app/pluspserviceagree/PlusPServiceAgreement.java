package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.mbo.StatefulMbo;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A service agreement (response plan, SLA, price schedule): a stateful row identified by sanum, with
 * applies-to rows (locations, assets, services) that decide which records it serves.
 */
public abstract class PlusPServiceAgreement extends StatefulMbo implements PlusPServiceAgreementRemote
{
    public PlusPServiceAgreement(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * New agreements are stamped with the user and date and ranked last.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        Date now = MXServer.getMXServer().getDate();
        setValue("statusdate", now, 11L);
        setValue("changeby", getUserName(), 11L);
        setValue("changedate", now, 11L);
        if (isNull("ranking"))
            setValue("ranking", 9999, 11L);
    }

    protected void save() throws MXException, RemoteException
    {
        super.save();
        setValue("changeby", getUserName(), 11L);
        setValue("changedate", MXServer.getMXServer().getDate(), 11L);
    }

    /**
     * The applies-to rows go with the agreement.
     */
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        super.delete(accessModifier);
        String[] appliesTo = {"PLUSPAPPLLOC", "PLUSPAPPLASSET", "PLUSPAPPLSERV"};
        for (int i = 0; i < appliesTo.length; i++)
            getMboSet(appliesTo[i]).deleteAll(NOACCESSCHECK);
    }

    public MboRemote duplicate() throws MXException, RemoteException
    {
        return copy();
    }

    /**
     * The copy gets its own key, status and escalation.
     */
    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
    {
        String[] skip = {"SANUM", "STATUS", "STATUSDATE", "ESCALATION", "REFPOINTID", "CHANGEBY", "CHANGEDATE"};
        for (int i = 0; i < skip.length; i++)
            if (skip[i].equalsIgnoreCase(mvi.getName()))
                return true;
        return super.skipCopyField(mvi);
    }

    public String getIdField()
    {
        return "sanum";
    }

    public boolean isActive() throws MXException, RemoteException
    {
        return "ACTIVE".equals(getTranslator().toInternalString(getStatusListName(), getString("status")));
    }

    /**
     * With throwError set, an active agreement refuses the change instead of returning true.
     */
    public boolean isActive(boolean throwError) throws MXException, RemoteException
    {
        boolean active = isActive();
        if (active && throwError)
            throw new MXApplicationException("pluspservprov", "saIsActive", new Object[] {getString(getIdField())});
        return active;
    }
}
