/*
 * Supplies communication template lookups for an escalation notification and locks the field on
 * active service agreements. Before list and validation requests, criteria are rebuilt when the
 * record's third ancestor is a response plan. They keep active, non-freeform templates that are
 * usable with all records or with escalations and tied to the plan's object, and the zombie
 * criteria drop the object filter. At init, if the second ancestor is a service agreement, that
 * agreement is kept in the owner field and its active state decides whether the value is
 * read-only.
 */
package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;

import psdi.app.escalation.FldEscNotificatTemplId;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.Translate;
import psdi.util.MXException;

public class PlusPFldEscNotificatTemplId extends FldEscNotificatTemplId
{
    /**
     * Set only by isServiceAgreementOwned and read by setReadOnlyIfServiceAgreementActive, so the
     * check must run first; resetListCriteria uses its own local variable of the same name.
     */
    private MboRemote owner;
    public PlusPFldEscNotificatTemplId(MboValue mbv)
        throws RemoteException, MXException
    {
        super(mbv);
    }

    private void resetListCriteria()
        throws RemoteException, MXException
    {
        MboRemote owner = getMboValue().getMbo().getOwner();
        if(owner == null)
            return;
        owner = owner.getOwner();
        if(owner == null)
            return;
        owner = owner.getOwner();
        if(owner == null)
            return;
        if(!owner.isBasedOn("PLUSPRESPPLAN"))
        {
            return;
        } else
        {
            Translate tr = getMboValue().getMbo().getTranslator();
            String objname = owner.getString("objectname");
            String intSt = tr.toExternalList("COMMTMPLTSTATUS", "ACTIVE");
            String all = tr.toExternalList("TEMPLATEUSEWITH", "ALL");
            String esc = tr.toExternalList("TEMPLATEUSEWITH", "ESCALATION");
            // Status and usewith codes come from the translator's external lists, so the filter
            // matches the synonym values stored in the table rather than the internal ones.
            setListCriteria((new StringBuffer("status  in (")).append(intSt).append(") ").append("and objectname = '").append(objname).append("' and freeform = 0 ").append("and (usewith in(").append(all).append(") or usewith in (").append(esc).append("))").toString());
            // Same filter minus the objectname clause, registered as the zombie criteria.
            setZombieListCriteria((new StringBuffer("status  in (")).append(intSt).append(") ").append("and freeform = 0 and (usewith in(").append(all).append(") or usewith in (").append(esc).append("))").toString());
            return;
        }
    }

    public MboSetRemote getList()
        throws MXException, RemoteException
    {
        resetListCriteria();
        return super.getList();
    }

    public MboSetRemote getMboSet()
        throws MXException, RemoteException
    {
        resetListCriteria();
        return super.getMboSet();
    }

    @Override
	public void init()
	    throws MXException, RemoteException
	{
	    super.init();
	    if(isServiceAgreementOwned())
	        setReadOnlyIfServiceAgreementActive();
	}

    private boolean isServiceAgreementOwned()
            throws RemoteException
    {
        MboRemote escRefPoint = getMboValue().getMbo().getOwner();
        if(escRefPoint == null)
            return false;
        // Two levels up here, against three for the response plan check above; a match leaves the
        // agreement in the field for the cast that follows.
        owner = escRefPoint.getOwner();
        if(owner == null)
            return false;
        if(owner.isBasedOn("PLUSPSERVAGREE"))
            return true;
        else
            return false;
    }

    private void setReadOnlyIfServiceAgreementActive() throws RemoteException, MXException
    {
        PlusPServiceAgreementRemote serviceAgreement = (PlusPServiceAgreementRemote)owner;
        // Read-only while the agreement is active; an inactive agreement turns the flag off.
        getMboValue().setFlag(MboConstants.READONLY, serviceAgreement.isActive());
    }

}
