// Stand-in for the host: a field class validated against another object's rows (relationship where with :attr
// binds), with a lookup list (list criteria, conditional wheres) and a lookup map copying values on a pick.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MAXTableDomain extends MboValueAdapter {
	private String object, where, listCriteria, zombieCriteria, errGroup, errKey;
	private String[] targets, sources;
	private final Map<String, String> conditional = new LinkedHashMap<>();

	public MAXTableDomain(MboValue mv) { super(mv); }

	public void setRelationship(String object, String where) { this.object = object; this.where = where; }

	public void setListCriteria(String where) { listCriteria = where; }

	public void setZombieListCriteria(String where) { zombieCriteria = where; }

	public void setLookupKeyMapInOrder(String[] targets, String[] sources) { this.targets = targets; this.sources = sources; }

	// The where is added to the list while attr is not null.
	public void addConditionalListWhere(String attr, String cond, String where) { conditional.put(attr, where); }

	public void clearConditionalListWhere() { conditional.clear(); }

	public void setErrorMessage(String group, String key) { errGroup = group; errKey = key; }

	private MboSetRemote find(String w) throws MXException, RemoteException {
		Mbo mbo = getMboValue().getMbo();
		MboSet s = MboSet.create(mbo.getMboServer(), object, mbo.getUserInfo(), mbo, null);
		s.setWhere(w == null ? "" : w);
		return s;
	}

	// The rows matching the relationship for the field's current value.
	public MboSetRemote getMboSet() throws MXException, RemoteException {
		return find(where == null ? null : new SqlFormat(getMboValue().getMbo(), where).format());
	}

	public void validate() throws MXException, RemoteException {
		if (getMboValue().isNull() || object == null) return;
		if (getMboSet().isEmpty()) {
			if (errKey != null) throw new MXApplicationException(errGroup, errKey, new Object[] {getMboValue().getString()});
			throw new MXApplicationException("system", "notvalidvalue", new Object[] {getMboValue().getString(), getMboValue().getName()});
		}
	}

	// The rows matching the relationship when the field would hold value (null or an empty set when none).
	public MboSetRemote smartFind(String value, boolean exact) throws MXException, RemoteException {
		if (object == null || where == null) return null;
		SqlFormat f = new SqlFormat(getMboValue().getMbo(), where);
		f.bind(getMboValue().getName(), MboValue.convert(getMboValue().getMboValueInfo().getMaxType(), value));
		return find(f.format());
	}

	public MboSetRemote getList() throws MXException, RemoteException {
		if (object == null) return null;
		Mbo mbo = getMboValue().getMbo();
		StringBuilder w = new StringBuilder();
		String crit = mbo.isZombie() && zombieCriteria != null ? zombieCriteria : listCriteria;
		if (crit != null && !crit.trim().isEmpty()) w.append("(").append(new SqlFormat(mbo, crit).format()).append(")");
		for (Map.Entry<String, String> e : conditional.entrySet())
			if (!mbo.isNull(e.getKey())) w.append(w.length() == 0 ? "" : " and ").append("(").append(new SqlFormat(mbo, e.getValue()).format()).append(")");
		return find(w.toString());
	}

	// Copies the lookup map's source attributes of the picked row into the target attributes of this row.
	public void setValueFromLookup(MboRemote picked) throws MXException, RemoteException {
		Mbo mbo = getMboValue().getMbo();
		if (targets == null) { getMboValue().setValue(picked.getString(getMboValue().getName()), 0L); return; }
		for (int i = 0; i < targets.length; i++) mbo.setValue(targets[i], picked.getString(sources[i]), 0L);
	}
}
