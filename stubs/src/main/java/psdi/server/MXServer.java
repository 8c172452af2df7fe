// Stand-in for the host: the server. Opens H2 at system property host.db.url; a fresh database gets the scripts named
// in host/schema.lst then plusp/schema.lst (classpath). Hands out sets, the dictionary, variables, messages, ids.
package psdi.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Unlike the host's server, which runs against its own configured database, this one opens an H2
 * database from the host.db.url system property (an in-memory one by default), runs the scripts
 * listed in host/schema.lst and then plusp/schema.lst when the MAXOBJECT table is absent, and
 * serves sets, dictionary lookups, variables, messages and ids from that one connection, which has
 * auto-commit off.
 */
public class MXServer implements MboServerInterface {
	private static MXServer server;
	private static IllegalStateException failed;
	private final Connection conn;
	private final Map<String, MboSetInfo> infos = new HashMap<>();
	private final UserInfo systemUser = new UserInfo("SYSTEM", "SYSTEM", false);
	private final Translate translator = new Translate();

	private MXServer() throws SQLException {
		conn = DriverManager.getConnection(System.getProperty("host.db.url", "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE"), "sa", "");
		conn.setAutoCommit(false);
		boolean fresh;
		try (ResultSet rs = conn.getMetaData().getTables(null, "PUBLIC", "MAXOBJECT", null)) { fresh = !rs.next(); }
		if (fresh) {
			for (String lst : new String[] {"host/schema.lst", "plusp/schema.lst"})
				for (String res : readLines(lst)) runScript(res.trim());
			conn.commit();
		}
	}

	/**
	 * The host's getMXServer declares RemoteException. Here a failed database open becomes an
	 * IllegalStateException, and because it is stored in failed, every later call throws that same
	 * exception instead of trying again.
	 */
	public static synchronized MXServer getMXServer() {
		if (failed != null) throw failed;
		if (server == null) {
			try {
				server = new MXServer();
			} catch (SQLException e) {
				throw failed = new IllegalStateException("host database: " + e.getMessage(), e);
			}
		}
		return server;
	}

	private static ClassLoader loader() {
		ClassLoader l = Thread.currentThread().getContextClassLoader();
		return l != null ? l : MXServer.class.getClassLoader();
	}

	private static List<String> readLines(String res) {
		List<String> out = new ArrayList<>();
		InputStream in = loader().getResourceAsStream(res);
		if (in == null) return out;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String l; (l = r.readLine()) != null; ) if (!l.trim().isEmpty() && !l.trim().startsWith("--") && !l.trim().startsWith("#")) out.add(l);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(res, e);
		}
		return out;
	}

	// Plain SQL: statements end with ';' at line end; '--' lines are comments.
	private void runScript(String res) throws SQLException {
		if (res.isEmpty()) return;
		if (loader().getResource(res) == null) throw new SQLException("missing script " + res);
		StringBuilder st = new StringBuilder();
		try (Statement s = conn.createStatement()) {
			for (String l : readLines(res)) {
				st.append(l).append('\n');
				if (l.trim().endsWith(";")) {
					String sql = st.toString().trim();
					try { s.execute(sql.substring(0, sql.length() - 1)); } catch (SQLException e) { throw new SQLException(res + ": " + e.getMessage(), e); }
					st.setLength(0);
				}
			}
		}
	}

	public Connection getDBConnection() { return conn; }

	public Date getDate() { return new Date(); }

	public UserInfo getSystemUserInfo() { return systemUser; }

	public MboSetRemote getMboSet(String name, UserInfo user) throws MXException, RemoteException {
		return MboSet.create(this, name, user, null, null);
	}

	public synchronized MboSetInfo getMboSetInfo(String object) {
		String key = object.toUpperCase();
		MboSetInfo i = infos.get(key);
		if (i == null) {
			try { i = MboSetInfo.load(conn, key); } catch (SQLException e) { throw new IllegalStateException(e.getMessage(), e); }
			if (i != null) infos.put(key, i);
		}
		return i;
	}

	// {child, where} of a relationship in MAXRELATIONSHIP, or null.
	public String[] readRelationship(String parent, String name) {
		try (PreparedStatement ps = conn.prepareStatement("SELECT CHILD, WHERECLAUSE FROM MAXRELATIONSHIP WHERE PARENT = ? AND NAME = ?")) {
			ps.setString(1, parent.toUpperCase());
			ps.setString(2, name.toUpperCase());
			try (ResultSet rs = ps.executeQuery()) { return rs.next() ? new String[] {rs.getString(1), rs.getString(2)} : null; }
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	// A new unique id from the database sequence.
	public synchronized long nextId() {
		try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("SELECT NEXT VALUE FOR MAXSEQ")) {
			rs.next();
			return rs.getLong(1);
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	// The text in MAXMESSAGES with {0}.. filled in; group#key and the parameters when there is none.
	public String getMessage(String group, String key, Object[] params) {
		String text = null;
		try (PreparedStatement ps = conn.prepareStatement("SELECT VALUE FROM MAXMESSAGES WHERE MSGGROUP = ? AND MSGKEY = ?")) {
			ps.setString(1, group);
			ps.setString(2, key);
			try (ResultSet rs = ps.executeQuery()) { if (rs.next()) text = rs.getString(1); }
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		if (text != null) return params == null ? text : MessageFormat.format(text, params);
		return group + "#" + key + (params == null || params.length == 0 ? "" : " " + Arrays.toString(params));
	}

	// Saves the sets of a transaction: the checks of every changed row first, then passes until nothing is left to
	// write (rows changed by another row's save are written too), commit, then fireEventsAfterDBCommit on every set.
	// On failure everything is rolled back.
	public void saveTransaction(MXTransaction t, MboSet root) throws MXException, RemoteException {
		List<Mbo> written = new ArrayList<>();
		Set<Mbo> checked = new HashSet<>();
		try {
			for (int i = 0; i < t.getMembers().size(); i++) ((MboSet) t.getMembers().get(i)).validateRows(t, checked);
			for (int pass = 0; ; pass++) {
				boolean any = false;
				for (int i = 0; i < t.getMembers().size(); i++) any |= ((MboSet) t.getMembers().get(i)).writeRows(t, written, checked);
				if (!any) break;
				if (pass > 50) throw new MXSystemException("system", "saveloop");
			}
			conn.commit();
		} catch (MXException | RemoteException | RuntimeException e) {
			try { conn.rollback(); } catch (SQLException x) { e.addSuppressed(x); }
			MboSet.rollbackRows(written);
			throw e;
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
		List<Object> sets = new ArrayList<>(t.getMembers());
		t.getMembers().clear();
		t.add(root);
		for (Object s : sets) ((MboSet) s).afterCommit();
		for (Object s : sets) ((MboSet) s).fireEventsAfterDBCommit(t);
	}

	public static Object toJdbc(Object v) { return v instanceof Date ? new java.sql.Timestamp(((Date) v).getTime()) : v; }

	public static Object toJdbc(Object v, String maxType) {
		if (v instanceof Date && maxType.equals("DATE")) return new java.sql.Date(((Date) v).getTime());
		if (v instanceof Date && maxType.equals("TIME")) return new java.sql.Time(((Date) v).getTime());
		return toJdbc(v);
	}

	public MaxVars getMaxVar() { return new MaxVars(); }

	public DD getMaximoDD() { return new DD(); }

	// Variables in MAXVARS: the row of the organization, else the one without.
	public class MaxVars {
		public String getString(String var, String org) throws MXException {
			try (PreparedStatement ps = conn.prepareStatement("SELECT VARVALUE FROM MAXVARS WHERE VARNAME = ? AND (ORGID = ? OR ORGID IS NULL) ORDER BY ORGID NULLS LAST")) {
				ps.setString(1, var.toUpperCase());
				ps.setString(2, org);
				try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getString(1) : null; }
			} catch (SQLException e) {
				throw new MXSystemException("system", "sql", e);
			}
		}

		public boolean getBoolean(String var, String org) throws MXException {
			String v = getString(var, org);
			return v != null && (v.equals("1") || v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true"));
		}
	}

	// The data dictionary service.
	public class DD {
		public Translate getTranslator() { return translator; }

		public MboSetInfo getMboSetInfo(String object) { return MXServer.this.getMboSetInfo(object); }
	}
}
