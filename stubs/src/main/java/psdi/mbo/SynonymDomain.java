// Stand-in for the host: a field class whose values come from a synonym domain (SYNONYMDOMAIN.VALUE).
package psdi.mbo;

import java.rmi.RemoteException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class SynonymDomain extends MboValueAdapter {
	private String domainId, listCriteria;

	public SynonymDomain(MboValue mv) throws RemoteException { super(mv); }

	public SynonymDomain() { }

	public void setDomainId(String id) { domainId = id == null ? null : id.toUpperCase(); }

	public void setListCriteria(String where) { listCriteria = where; }

	// The value must be an external value of the domain (a domain without rows is not checked).
	public void validate() throws MXException, RemoteException {
		MboValue mv = getMboValue();
		if (mv.isNull() || domainId == null || getTranslator().toInternalString(domainId, mv.getString()) != null) return;
		if (!getTranslator().query("SELECT VALUE FROM SYNONYMDOMAIN WHERE DOMAINID = ?", domainId).isEmpty())
			throw new MXApplicationException("system", "notvalidvalue", new Object[] {mv.getString(), mv.getName()});
	}

	// The domain's rows, limited by the list criteria.
	private MboSetRemote list() throws MXException, RemoteException {
		MboSetRemote s = getMboValue().getMbo().getMboSet("$SYNLIST_" + getMboValue().getName(), "SYNONYMDOMAIN",
			"domainid = '" + domainId.replace("'", "''") + "'" + (listCriteria == null || listCriteria.isEmpty() ? "" : " and (" + listCriteria + ")"));
		s.reset();
		return s;
	}

	public MboSetRemote getList() throws MXException, RemoteException { return domainId == null ? null : list(); }
}
