// Stand-in for the host: a set of rows of one object, read from its table (or held in memory when the object has
// none), with where/QBE/order, a cursor, add/delete/copy and save in one transaction.
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class MboSet implements MboSetRemote, MboConstants {
	private final MboServerInterface server;
	private MboSetInfo info;
	private UserInfo user;
	private Mbo owner;
	private String where = "", orderBy, loadedWhere, app;
	String rawWhere;
	final List<Mbo> rows = new ArrayList<>();
	private final List<Mbo> removed = new ArrayList<>();
	private final Map<String, String> qbe = new LinkedHashMap<>();
	private final Map<String, MboSetRemote> shared = new HashMap<>();
	private final List<MXException> warnings = new ArrayList<>();
	private boolean loaded, qbeExact;
	private int cur = -1;
	private long flags;
	private MXTransaction txn;

	public MboSet(MboServerInterface ms) throws RemoteException { server = ms; }

	// Makes the set of an object as the dictionary binds it (an MboSet class, or a plain set of the Mbo class).
	public static MboSet create(MboServerInterface srv, String object, UserInfo user, Mbo owner, String where) throws MXException, RemoteException {
		MboSetInfo info = MXServer.getMXServer().getMboSetInfo(object);
		if (info == null) throw new MXApplicationException("system", "noobject", new Object[] {object});
		MboSet s;
		try {
			Class<?> c = info.getClassName() == null ? null : Class.forName(info.getClassName());
			s = c != null && MboSet.class.isAssignableFrom(c) ? (MboSet) c.getConstructor(MboServerInterface.class).newInstance(srv)
				: info.isPersistent() ? new MboSet(srv) : new NonPersistentMboSet(srv);
		} catch (ReflectiveOperationException e) {
			if (e.getCause() instanceof MXException) throw (MXException) e.getCause();
			throw new MXSystemException("system", "setclass", new Object[] {info.getClassName()}, e);
		}
		s.info = info; s.user = user; s.owner = owner; s.rawWhere = where;
		s.init();
		return s;
	}

	// ---- hooks ----
	public void init() throws MXException, RemoteException { }

	public void canAdd() throws MXException { }

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		try {
			Class<?> c = info.getClassName() == null ? null : Class.forName(info.getClassName());
			if (c != null && Mbo.class.isAssignableFrom(c)) return (Mbo) c.getConstructor(MboSet.class).newInstance(ms);
		} catch (ReflectiveOperationException e) {
			if (e.getCause() instanceof MXException) throw (MXException) e.getCause();
			throw new MXSystemException("system", "mboclass", new Object[] {info.getClassName()}, e);
		}
		return info.isPersistent() ? new Mbo(ms) : new NonPersistentMbo(ms);
	}

	public void fireEventsAfterDBCommit(MXTransaction txn) throws MXException, RemoteException { }

	// ---- context ----
	public MboRemote getOwner() { return owner; }

	public String getName() { return info.getName(); }

	public MboSetInfo getMboSetInfo() { return info; }

	public MboValueInfo getMboValueInfoStatic(String attr) { return info.getMboValueInfo(attr); }

	public boolean isBasedOn(String object) {
		for (MboSetInfo i = info; i != null; i = i.getBaseMboInfo())
			if (i.getName().equalsIgnoreCase(object) || object.equalsIgnoreCase(i.getEntityName())) return true;
		return false;
	}

	public UserInfo getUserInfo() { return user; }

	public MboServerInterface getMboServer() { return server; }

	public String getApp() { return app != null ? app : owner != null ? ((MboSet) owner.getThisMboSet()).getApp() : null; }

	public void setApp(String app) { this.app = app; }

	public String getMessage(String group, String key) { return MXServer.getMXServer().getMessage(group, key, null); }

	public String getRelationship() { return rawWhere; }

	public void setFlag(long f, boolean on) { flags = on ? flags | f : flags & ~f; }

	public boolean isFlagSet(long f) { return (flags & f) == f; }

	public void addWarning(MXException e) { warnings.add(e); }

	public MXException[] getWarnings() { return warnings.toArray(new MXException[0]); }

	public MXTransaction getMXTransaction() {
		if (owner != null && txn == null) return owner.getMXTransaction();
		if (txn == null) { txn = new MXTransaction(); txn.add(this); }
		return txn;
	}

	// Joins another transaction: this set is saved when that transaction is.
	public void setMXTransaction(MXTransaction t) { txn = t; t.add(this); }

	// ---- query ----
	public void setWhere(String w) { where = w == null ? "" : w; }

	public void setOrderBy(String o) { orderBy = o; }

	public void setQbe(String attr, String v) {
		if (v == null || v.isEmpty()) qbe.remove(attr.toUpperCase()); else qbe.put(attr.toUpperCase(), v);
	}

	public void setQbeExactMatch(boolean exact) { qbeExact = exact; }

	// Drops the rows (unsaved ones too); the next access reads them again. A set without a table is left empty.
	public void reset() throws MXException, RemoteException {
		rows.clear(); removed.clear(); loaded = false; cur = -1;
	}

	// Done with the set: its rows are let go.
	public void close() throws MXException, RemoteException { reset(); }

	String formattedRelWhere() throws MXException, RemoteException {
		return rawWhere == null || rawWhere.trim().isEmpty() ? null : owner != null ? new SqlFormat(owner, rawWhere).format() : rawWhere;
	}

	// A relationship set follows its owner's current values while it holds no changes.
	void refreshWhere() throws MXException, RemoteException {
		if (loaded && !hasChanges() && !String.valueOf(formattedRelWhere()).equals(String.valueOf(loadedWhere))) reset();
	}

	boolean hasChanges() {
		if (!removed.isEmpty()) return true;
		for (Mbo m : rows) if (m.toBeSaved()) return true;
		return false;
	}

	List<Mbo> rowsNoLoad() { return new ArrayList<>(rows); }

	private void load() throws MXException, RemoteException {
		if (loaded) return;
		loaded = true;
		if (!info.isPersistent()) return;
		loadedWhere = formattedRelWhere();
		StringBuilder sql = new StringBuilder("SELECT * FROM " + info.getEntityName() + " WHERE 1=1");
		List<Object> params = new ArrayList<>();
		if (loadedWhere != null) sql.append(" AND (").append(loadedWhere).append(")");
		if (!where.trim().isEmpty()) sql.append(" AND (").append(where).append(")");
		for (Map.Entry<String, String> q : qbe.entrySet()) qbeClause(sql, params, q.getKey(), q.getValue());
		String id = info.getUniqueIDName();
		if (orderBy != null && !orderBy.trim().isEmpty()) sql.append(" ORDER BY ").append(orderBy);
		else if (id != null) sql.append(" ORDER BY ").append(id);
		List<Mbo> got = new ArrayList<>();
		Connection c = MXServer.getMXServer().getDBConnection();
		try (PreparedStatement ps = c.prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) ps.setObject(i + 1, MXServer.toJdbc(params.get(i)));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Mbo m = getMboInstance(this);
					for (MboValue v : m.values.values())
						if (v.getMboValueInfo().isPersistent()) {
							String t = v.getMboValueInfo().getMaxType();
							v.load(MboValue.convert(t, t.equals("ALN") || t.equals("UPPER") ? rs.getString(v.getName()) : rs.getObject(v.getName())));
						}
					got.add(m);
				}
			}
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] {sql}, e);
		}
		rows.addAll(got);
		for (Mbo m : got) m.start();
	}

	// QBE: a quoted list 'A','B' is an IN list; "=x" or exact match compares equal; else text matches as a part.
	private void qbeClause(StringBuilder sql, List<Object> params, String attr, String v) throws MXException {
		MboValueInfo vi = info.getMboValueInfo(attr);
		if (vi == null || !vi.isPersistent()) return;
		String t = v.trim();
		if (t.startsWith("'") && t.endsWith("'") && t.length() > 1) {
			List<String> items = new ArrayList<>();
			for (String s : t.substring(1, t.length() - 1).split("'\\s*,\\s*'")) items.add(s.replace("''", "'"));
			sql.append(" AND ").append(attr).append(" IN (");
			for (int i = 0; i < items.size(); i++) { sql.append(i == 0 ? "?" : ",?"); params.add(MboValue.convert(vi.getMaxType(), items.get(i))); }
			sql.append(")");
			return;
		}
		boolean eq = qbeExact || t.startsWith("=");
		if (t.startsWith("=")) t = t.substring(1);
		String type = vi.getMaxType();
		if (!eq && (type.equals("ALN") || type.equals("UPPER"))) {
			sql.append(" AND UPPER(").append(attr).append(") LIKE ?");
			params.add("%" + t.toUpperCase() + "%");
		} else {
			sql.append(" AND ").append(attr).append(" = ?");
			params.add(MboValue.convert(type, t));
		}
	}

	// ---- rows and cursor ----
	public MboRemote getMbo(int i) throws MXException, RemoteException {
		load();
		return i < 0 || i >= rows.size() ? null : rows.get(i);
	}

	public MboRemote getMbo() throws MXException, RemoteException { return getMbo(cur); }

	public MboRemote moveFirst() throws MXException, RemoteException { return moveTo(0); }

	public MboRemote moveNext() throws MXException, RemoteException { return moveTo(cur + 1); }

	public MboRemote moveTo(int i) throws MXException, RemoteException {
		load();
		cur = Math.max(-1, Math.min(i, rows.size()));
		return getMbo(cur);
	}

	public int getCurrentPosition() { return cur; }

	public int count() throws MXException, RemoteException { load(); return rows.size(); }

	public int getSize() { return rows.size(); }

	public boolean isEmpty() throws MXException, RemoteException { return count() == 0; }

	public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException {
		load();
		for (Mbo m : rows) if (m.getUniqueIDValue() == id) return m;
		return null;
	}

	public Vector getSelection() throws MXException, RemoteException {
		load();
		Vector<MboRemote> v = new Vector<>();
		for (Mbo m : rows) if (m.isSelected()) v.add(m);
		return v;
	}

	public void selectAll() throws MXException, RemoteException { load(); for (Mbo m : rows) m.select(); }

	// Takes a row out of the set; it is not deleted.
	public void remove(int i) throws MXException, RemoteException {
		load();
		if (i >= 0 && i < rows.size()) { rows.remove(i); if (cur >= rows.size()) cur = rows.size() - 1; }
	}

	// ---- add, delete, copy ----
	public MboRemote add() throws MXException, RemoteException { return add(0L); }

	public MboRemote add(long mod) throws MXException, RemoteException { return addAt(0, mod); }

	public MboRemote addAtEnd() throws MXException, RemoteException { return addAtEnd(0L); }

	public MboRemote addAtEnd(long mod) throws MXException, RemoteException { load(); return addAt(rows.size(), mod); }

	// canAdd() → the row from getMboInstance (unique id, the keys bound from the owner, defaults) → field init → init()
	// → add(); the row becomes current.
	private MboRemote addAt(int pos, long mod) throws MXException, RemoteException {
		load();
		if ((mod & NOACCESSCHECK) == 0) {
			if (isFlagSet(READONLY)) throw new MXAccessException("access", "notauthorized", new Object[] {getName()});
			canAdd();
		}
		Mbo m = getMboInstance(this);
		m.isNew = true;
		String id = info.getUniqueIDName();
		Map<String, String> keys = ownerKeys();
		for (MboValue v : m.values.values()) {
			MboValueInfo vi = v.getMboValueInfo();
			if (vi.getName().equals(id)) v.load(MboValue.convert(vi.getMaxType(), MXServer.getMXServer().nextId()));
			else if (keys.containsKey(vi.getName())) v.load(MboValue.convert(vi.getMaxType(), keys.get(vi.getName())));
			else if (vi.getDefaultValue() != null) v.load(MboValue.convert(vi.getMaxType(), vi.getDefaultValue()));
			else if (vi.getMaxType().equals("YORN")) v.load(Boolean.FALSE);
		}
		rows.add(pos, m);
		cur = pos;
		try {
			m.start();
			m.add();
		} catch (MXException | RemoteException | RuntimeException e) {
			rows.remove(m);
			cur = Math.min(cur, rows.size() - 1);
			throw e;
		}
		return m;
	}

	// The keys a related set binds from its owner (attr = :ownerattr), with the owner's values, as the UI fills them.
	Map<String, String> ownerKeys() throws MXException, RemoteException {
		Map<String, String> keys = new LinkedHashMap<>();
		if (owner != null && rawWhere != null)
			for (Matcher k = KEY.matcher(rawWhere); k.find();)
				if (info.getMboValueInfo(k.group(1)) != null && owner.getMboSetInfo().getMboValueInfo(k.group(2)) != null)
					keys.put(k.group(1).toUpperCase(), owner.getString(k.group(2)));
		return keys;
	}

	private static final Pattern KEY = Pattern.compile("(\\w+)\\s*=\\s*:(\\w+)");

	public void deleteAll() throws MXException, RemoteException { deleteAll(0L); }

	public void deleteAll(long mod) throws MXException, RemoteException {
		load();
		for (Mbo m : new ArrayList<>(rows)) m.delete(mod);
	}

	public void undeleteAll() throws MXException, RemoteException {
		load();
		for (Mbo m : new ArrayList<>(rows)) if (m.toBeDeleted()) m.undelete();
	}

	// Deletes the row and takes it out of the set; the delete is written at save.
	public void deleteAndRemove(MboRemote m) throws MXException, RemoteException { deleteAndRemove(m, 0L); }

	public void deleteAndRemove(MboRemote m, long mod) throws MXException, RemoteException {
		m.delete(mod);
		if (rows.remove(m)) removed.add((Mbo) m);
		cur = Math.min(cur, rows.size() - 1);
	}

	// Copies each row that is not deleted into the target set.
	public void copy(MboSetRemote target) throws MXException, RemoteException {
		load();
		for (Mbo m : new ArrayList<>(rows)) if (!m.toBeDeleted()) m.copy(target, 0L);
	}

	// Copies the rows of the source into this set, attribute by attribute.
	public void copy(MboSetRemote source, String[] srcAttrs, String[] destAttrs) throws MXException, RemoteException {
		MboRemote s;
		for (int i = 0; (s = source.getMbo(i)) != null; i++) {
			if (s.toBeDeleted()) continue;
			MboRemote m = add();
			for (int j = 0; j < srcAttrs.length; j++) m.copyValue(s, srcAttrs[j], destAttrs[j], 11L);
		}
	}

	public MboSetRemote getSharedMboSet(String object, String where) throws MXException, RemoteException {
		String key = object.toUpperCase() + "|" + where;
		MboSetRemote s = shared.get(key);
		if (s == null) {
			MboSet ms = create(server, object, user, null, null);
			ms.setWhere(where);
			shared.put(key, s = ms);
		}
		return s;
	}

	// ---- save ----
	public void save() throws MXException, RemoteException { save(0L); }

	public void save(long mod) throws MXException, RemoteException {
		if (isFlagSet(NOSAVE)) return;
		MXTransaction t = txn != null || owner == null ? getMXTransaction() : new MXTransaction();
		t.add(this);
		MXServer.getMXServer().saveTransaction(t, this);
	}

	// Before any save() hook: appValidate() and the required check of every changed row that is not deleted; the
	// child sets join the transaction.
	public void validateRows(MXTransaction t, Set<Mbo> checked) throws MXException, RemoteException {
		for (MboSetRemote s : shared.values()) t.add(s);
		for (Mbo m : rows) {
			if (info.isPersistent() && !m.deleted && m.needsWrite() && checked.add(m)) m.validate();
			addChildren(t, m);
		}
	}

	// One pass over the rows: save() hook (then the checks of a row no check has seen), then the write; the child
	// sets join the transaction. Returns whether anything was written.
	public boolean writeRows(MXTransaction t, List<Mbo> written, Set<Mbo> checked) throws MXException, RemoteException {
		boolean any = false;
		for (MboSetRemote s : shared.values()) t.add(s);
		if (!info.isPersistent()) { // rows without a table are not saved; their related sets are
			for (Mbo m : rows) addChildren(t, m);
			return false;
		}
		List<Mbo> all = new ArrayList<>(removed);
		all.addAll(rows);
		for (Mbo m : all) {
			if (!m.needsWrite()) { addChildren(t, m); continue; }
			if (!m.saveHookRun) { // deleted rows run their save() hook too (e.g. to take their price off an owner's sum)
				m.save();
				if (!m.deleted && checked.add(m)) m.validate();
				m.saveHookRun = true;
			}
			write(m);
			if (m.deleted) m.deleteDone = true;
			else { m.written = true; m.modified = false; }
			written.add(m);
			any = true;
			addChildren(t, m);
		}
		return any;
	}

	private void addChildren(MXTransaction t, Mbo m) {
		for (MboSetRemote c : m.related.values()) if (!((MboSet) c).isFlagSet(NOSAVE)) t.add(c);
	}

	private void write(Mbo m) throws MXException {
		String id = info.getUniqueIDName(), tb = info.getEntityName();
		boolean insert = !m.deleted && m.isNew && !m.written;
		List<MboValue> cols = new ArrayList<>(); // an update writes only the changed columns
		for (MboValue v : m.values.values()) if (v.getMboValueInfo().isPersistent() && !v.getName().equals(id) && (insert || v.modified)) cols.add(v);
		if (!insert && !m.deleted && cols.isEmpty()) return;
		StringBuilder sql = new StringBuilder();
		if (m.deleted) sql.append("DELETE FROM ").append(tb);
		else if (m.isNew && !m.written) {
			sql.append("INSERT INTO ").append(tb).append(" (").append(id == null ? "" : id + ",");
			for (int i = 0; i < cols.size(); i++) sql.append(i == 0 ? "" : ",").append(cols.get(i).getName());
			sql.append(") VALUES (").append(id == null ? "" : "?,");
			for (int i = 0; i < cols.size(); i++) sql.append(i == 0 ? "?" : ",?");
			sql.append(")");
		} else {
			sql.append("UPDATE ").append(tb).append(" SET ");
			for (int i = 0; i < cols.size(); i++) sql.append(i == 0 ? "" : ",").append(cols.get(i).getName()).append(" = ?");
		}
		if (!insert) {
			if (id == null) throw new MXSystemException("system", "nouniqueid", new Object[] {tb}, null);
			sql.append(" WHERE ").append(id).append(" = ?");
		}
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement(sql.toString())) {
			int p = 1;
			if (insert && id != null) ps.setObject(p++, m.values.get(id).value);
			if (!m.deleted) for (MboValue v : cols) ps.setObject(p++, MXServer.toJdbc(v.value, v.getMboValueInfo().getMaxType()));
			if (!insert) ps.setObject(p, m.values.get(id).value);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", new Object[] {e.getMessage()}, e);
		}
	}

	// After a failed save the rows are to be written again.
	public static void rollbackRows(List<Mbo> written) {
		for (Mbo m : written) {
			m.saveHookRun = false; m.deleteDone = false;
			if (m.isNew) m.written = false; else if (!m.deleted) m.modified = true;
		}
	}

	// After the commit: saved rows are plain loaded rows, deleted ones leave the set.
	public void afterCommit() {
		if (!info.isPersistent()) return;
		removed.clear();
		rows.removeIf(m -> m.deleted);
		for (Mbo m : rows) m.afterCommit();
		cur = Math.min(cur, rows.size() - 1);
	}
}
