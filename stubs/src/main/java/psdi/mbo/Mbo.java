// Stand-in for the host: a business object row (values, flags, related sets and the lifecycle hooks).
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Holds one row of a set: the constructor makes a MboValue for each attribute the set's info
 * lists, and the set drives the row through start(), changed() and afterCommit(). start() creates
 * the field classes, runs each one's init (and initValue on a new row) and then init(); while a
 * stored row is being opened, its changes leave it unmarked. Each later change marks the row
 * modified and hands the new value to the new rows of cached child sets whose where clause binds
 * that attribute. It also calls modify() the first time a stored row changes, and again only after
 * afterCommit() clears that mark. Related sets are cached per row under the upper-cased name, so
 * later calls refresh or reset that same set instead of making another. The hooks add, save,
 * appValidate, modify, canDelete and initRelationship have empty bodies here, so they do something
 * only where a subclass overrides them.
 */
public class Mbo implements MboRemote, MboConstants {
	private final MboSet set;
	final Map<String, MboValue> values = new LinkedHashMap<>();
	final Map<String, MboSetRemote> related = new LinkedHashMap<>();
	Map<String, Object> checkpoint;
	private long flags;
	boolean isNew, deleted, modified, inInit, selected, written, saveHookRun, deleteDone;
	private boolean modifyCalled;
	private final long rowId;
	private static final java.util.concurrent.atomic.AtomicLong ROWIDS = new java.util.concurrent.atomic.AtomicLong();

	public Mbo(MboSet ms) throws RemoteException {
		set = ms;
		rowId = ROWIDS.incrementAndGet();
		for (MboValueInfo vi : ms.getMboSetInfo().getAttributes()) values.put(vi.name, new MboValue(this, vi));
	}

	// ---- hooks ----
	public void init() throws MXException { }

	public void add() throws MXException, RemoteException { }

	protected void save() throws MXException, RemoteException { }

	public void appValidate() throws MXException, RemoteException { }

	public void modify() throws MXException, RemoteException { }

	public void canDelete() throws MXException, RemoteException { }

	public void initRelationship(String name, MboSetRemote ms) throws MXException, RemoteException { }

	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException { return false; }

	// The required fields left empty, by attribute name.
	public Hashtable validateAttributes() throws RemoteException {
		Hashtable<String, MXException> h = new Hashtable<>();
		for (MboValue v : values.values())
			if (v.isRequired() && v.isNull()) h.put(v.getName(), new MXApplicationException("system", "null", new Object[] {v.getName()}));
		return h;
	}

	public void validate() throws MXException, RemoteException {
		appValidate();
		Hashtable h = validateAttributes();
		if (!h.isEmpty()) throw (MXException) h.values().iterator().next();
	}

	// A changed key is handed to the new rows of the instantiated child sets whose where clause binds it.
	public void propagateKeyValue(String keyName, String keyValue) throws MXException, RemoteException {
		if (values.containsKey(keyName.toUpperCase())) setValue(keyName, keyValue, 11L);
	}

	// ---- lifecycle, called by the set ----
	// Field classes (init, and initValue on a new row), then init(). Changes made while a stored row is opened
	// do not mark it modified.
	void start() throws MXException, RemoteException {
		inInit = !isNew;
		try {
			for (MboValue v : values.values()) v.makeListener();
			for (MboValue v : values.values()) if (v.listener != null) { v.listener.init(); if (isNew) v.listener.initValue(); }
			init();
		} finally {
			inInit = false;
		}
	}

	void changed(MboValue v) throws MXException, RemoteException {
		if (inInit) return;
		modified = true;
		for (Map.Entry<String, MboSetRemote> e : related.entrySet()) {
			MboSet child = (MboSet) e.getValue();
			if (child.rawWhere != null && Pattern.compile(":" + v.getName() + "\\b", Pattern.CASE_INSENSITIVE).matcher(child.rawWhere).find())
				for (Mbo m : child.rowsNoLoad()) if (m.isNew) m.propagateKeyValue(v.getName(), v.getString());
		}
		if (!isNew && !modifyCalled) { modifyCalled = true; modify(); }
	}

	void afterCommit() {
		isNew = false; modified = false; modifyCalled = false; written = false; saveHookRun = false; deleteDone = false;
		for (MboValue v : values.values()) v.modified = false;
	}

	boolean isReadOnlyRow() { return (flags & READONLY) == READONLY || set.isFlagSet(READONLY); }

	boolean needsWrite() { return deleted ? (!isNew || written) && !deleteDone : isNew && !written || modified; }

	// ---- values ----
	public MboValue getMboValue(String attr) throws MXException, RemoteException {
		int dot = attr.indexOf('.');
		if (dot > 0) {
			MboRemote r = getMboSet(attr.substring(0, dot)).getMbo(0);
			return r == null ? null : r.getMboValue(attr.substring(dot + 1));
		}
		MboValue v = values.get(attr.toUpperCase());
		if (v == null) throw new MXApplicationException("system", "noattribute", new Object[] {getName(), attr});
		return v;
	}

	public String getString(String a) throws MXException, RemoteException { MboValue v = getMboValue(a); return v == null ? "" : v.getString(); }

	public int getInt(String a) throws MXException, RemoteException { MboValue v = getMboValue(a); return v == null ? 0 : v.getInt(); }

	public long getLong(String a) throws MXException, RemoteException { MboValue v = getMboValue(a); return v == null ? 0 : v.getLong(); }

	public double getDouble(String a) throws MXException, RemoteException { MboValue v = getMboValue(a); return v == null ? 0 : v.getDouble(); }

	public boolean getBoolean(String a) throws MXException, RemoteException { MboValue v = getMboValue(a); return v != null && v.getBoolean(); }

	public Date getDate(String a) throws MXException, RemoteException { MboValue v = getMboValue(a); return v == null ? null : v.getDate(); }

	public boolean isNull(String a) throws MXException, RemoteException { MboValue v = getMboValue(a); return v == null || v.isNull(); }

	public void setValue(String a, String v) throws MXException, RemoteException { getMboValue(a).set(v, 0L); }

	public void setValue(String a, String v, long mod) throws MXException, RemoteException { getMboValue(a).set(v, mod); }

	public void setValue(String a, int v) throws MXException, RemoteException { getMboValue(a).set(v, 0L); }

	public void setValue(String a, int v, long mod) throws MXException, RemoteException { getMboValue(a).set(v, mod); }

	public void setValue(String a, long v) throws MXException, RemoteException { getMboValue(a).set(v, 0L); }

	public void setValue(String a, long v, long mod) throws MXException, RemoteException { getMboValue(a).set(v, mod); }

	public void setValue(String a, double v) throws MXException, RemoteException { getMboValue(a).set(v, 0L); }

	public void setValue(String a, double v, long mod) throws MXException, RemoteException { getMboValue(a).set(v, mod); }

	public void setValue(String a, boolean v) throws MXException, RemoteException { getMboValue(a).set(v, 0L); }

	public void setValue(String a, boolean v, long mod) throws MXException, RemoteException { getMboValue(a).set(v, mod); }

	public void setValue(String a, Date v) throws MXException, RemoteException { getMboValue(a).set(v, 0L); }

	public void setValue(String a, Date v, long mod) throws MXException, RemoteException { getMboValue(a).set(v, mod); }

	public void setValueNull(String a) throws MXException, RemoteException { getMboValue(a).set(null, 0L); }

	public void setValueNull(String a, long mod) throws MXException, RemoteException { getMboValue(a).set(null, mod); }

	public void copyValue(MboRemote src, String srcAttr, String dstAttr, long mod) throws MXException, RemoteException {
		getMboValue(dstAttr).set(src.getMboValue(srcAttr).value, mod);
	}

	// Unknown attributes are ignored.
	public void setFieldFlag(String a, long f, boolean on) {
		MboValue v = values.get(a.toUpperCase());
		if (v != null) v.setFlag(f, on);
	}

	public void setFieldFlag(String[] a, long f, boolean on) { for (String s : a) setFieldFlag(s, f, on); }

	public boolean isFieldFlagSet(String a, long f) { MboValue v = values.get(a.toUpperCase()); return v != null && v.isFlagSet(f); }

	public void setFlag(long f, boolean on) { flags = on ? flags | f : flags & ~f; }

	public boolean isFlagSet(long f) { return (flags & f) == f || (f == READONLY && set.isFlagSet(READONLY)); }

	// ---- state ----
	public boolean isNew() { return isNew; }

	public boolean toBeAdded() { return isNew; }

	public boolean toBeDeleted() { return deleted; }

	public boolean toBeSaved() { return isNew || modified || deleted; }

	public boolean isModified() { return modified; }

	public boolean isModified(String a) throws MXException, RemoteException { return getMboValue(a).isModified(); }

	// This stand-in makes no rows outside a set.
	public boolean isZombie() { return false; }

	public boolean isSelected() { return selected; }

	public void select() { selected = true; }

	public int getFetchIndex() { return set.rows.indexOf(this); }

	public String getUniqueIDName() { return set.getMboSetInfo().getUniqueIDName(); }

	// The unique id attribute, or an id made for the row when the object has none.
	public long getUniqueIDValue() throws MXException, RemoteException {
		String n = getUniqueIDName();
		return n == null || isNull(n) ? rowId : getLong(n);
	}

	public void startCheckpoint() {
		checkpoint = new HashMap<>();
		for (MboValue v : values.values()) checkpoint.put(v.getName(), v.value);
	}

	public void rollbackToCheckpoint() {
		if (checkpoint == null) return;
		for (MboValue v : values.values()) v.load(checkpoint.get(v.getName()));
		checkpoint = null;
	}

	// ---- context ----
	public MboRemote getOwner() { return set.getOwner(); }

	public MboSetRemote getThisMboSet() { return set; }

	public MboSetInfo getMboSetInfo() { return set.getMboSetInfo(); }

	public MboSetInfo getMboSetInfo(String object) { return MXServer.getMXServer().getMboSetInfo(object); }

	public String getName() { return set.getName(); }

	public boolean isBasedOn(String object) { return set.isBasedOn(object); }

	public UserInfo getUserInfo() { return set.getUserInfo(); }

	public String getUserName() { return getUserInfo().getUserName(); }

	public Translate getTranslator() { return MXServer.getMXServer().getMaximoDD().getTranslator(); }

	public MboServerInterface getMboServer() { return set.getMboServer(); }

	public MXTransaction getMXTransaction() { return set.getMXTransaction(); }

	public String getMessage(String group, String key) { return MXServer.getMXServer().getMessage(group, key, null); }

	public void checkMethodAccess(String method, long mod) throws MXException {
		if ((mod & NOACCESSCHECK) == 0 && ("delete".equalsIgnoreCase(method) ? isFlagSet(NODELETE) : isReadOnlyRow()))
			throw new MXAccessException("access", "notauthorized", new Object[] {method});
	}

	// ---- related sets ----
	public MboSetRemote getMboSet(String rel) throws MXException, RemoteException {
		String key = rel.toUpperCase();
		MboSet ms = (MboSet) related.get(key);
		if (ms != null) { ms.refreshWhere(); return ms; }
		String[] r = set.getMboSetInfo().getRelationship(key);
		if (r == null) throw new MXApplicationException("system", "norelationship", new Object[] {getName(), rel});
		ms = MboSet.create(getMboServer(), r[0], getUserInfo(), this, r[1]);
		related.put(key, ms);
		initRelationship(key, ms);
		return ms;
	}

	public MboSetRemote getMboSet(String name, String object) throws MXException, RemoteException { return getMboSet(name, object, ""); }

	// A set named by the caller, kept per row; its where clause may bind this row's attributes.
	public MboSetRemote getMboSet(String name, String object, String where) throws MXException, RemoteException {
		String key = name.toUpperCase();
		MboSet ms = (MboSet) related.get(key);
		if (ms != null && ms.isBasedOn(object)) {
			if (!String.valueOf(where).equals(String.valueOf(ms.rawWhere))) { ms.rawWhere = where; if (!ms.hasChanges()) ms.reset(); }
			else ms.refreshWhere();
			return ms;
		}
		ms = MboSet.create(getMboServer(), object, getUserInfo(), this, where);
		related.put(key, ms);
		return ms;
	}

	public MboSetRemote getInstanciatedMboSet(String rel) { return related.get(rel.toUpperCase()); }

	// The lookup list of an attribute, from its field class (null without one), as the UI asks for it.
	public MboSetRemote getList(String attr) throws MXException, RemoteException { return getMboValue(attr).getList(); }

	// ---- delete, copy ----
	public void delete() throws MXException, RemoteException { delete(0L); }

	public void delete(long mod) throws MXException, RemoteException {
		if ((mod & NOACCESSCHECK) == 0) { checkMethodAccess("delete", mod); canDelete(); }
		deleted = true;
	}

	public void undelete() throws MXException, RemoteException { deleted = false; }

	public MboRemote duplicate() throws MXException, RemoteException { return copy(); }

	public MboRemote copy() throws MXException, RemoteException { return copy(set, 0L); }

	public MboRemote copy(MboSetRemote target) throws MXException, RemoteException { return copy(target, 0L); }

	// A new row of the target (its add() runs), then every persistent attribute that is not skipped, not the unique id.
	public MboRemote copy(MboSetRemote target, long flags) throws MXException, RemoteException {
		Mbo m = (Mbo) target.add(flags);
		String id = getUniqueIDName();
		for (MboValue v : values.values()) {
			MboValueInfo vi = v.getMboValueInfo();
			if ((!vi.persistent && getMboSetInfo().isPersistent()) || vi.name.equals(id) || skipCopyField(vi)) continue;
			MboValue t = m.values.get(vi.name);
			if (t != null && (m.getUniqueIDName() == null || !vi.name.equals(m.getUniqueIDName()))) t.set(v.value, 11L);
		}
		// A copy into a related set keeps the keys that set binds from its owner (attr = :ownerattr).
		for (Map.Entry<String, String> k : ((MboSet) target).ownerKeys().entrySet()) m.setValue(k.getKey(), k.getValue(), 11L);
		return m;
	}

	public void clearClassification() throws MXException, RemoteException {
		if (values.containsKey("CLASSSTRUCTUREID")) setValueNull("CLASSSTRUCTUREID", 11L);
	}
}
