// Stand-in for the host: fills a where clause's binds with SQL literals (quotes doubled): :attr from a row,
// :yes/:no, :1.. from setObject; :&user& and :&personid& from the user.
package psdi.mbo;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class SqlFormat {
	private final MboRemote mbo;
	private final UserInfo user;
	private final String sql;
	private final Map<String, Object> binds = new HashMap<>();

	public SqlFormat(MboRemote mbo, String sql) { this.mbo = mbo; this.sql = sql; this.user = null; }

	public SqlFormat(UserInfo user, String sql) { this.mbo = null; this.user = user; this.sql = sql; }

	public SqlFormat(String sql) { this(MXServer.getMXServer().getSystemUserInfo(), sql); }

	// Parameter :i, typed as object.attribute in the dictionary.
	public void setObject(int i, String object, String attr, String value) throws MXException {
		MboSetInfo si = MXServer.getMXServer().getMboSetInfo(object);
		MboValueInfo vi = si == null ? null : si.getMboValueInfo(attr);
		binds.put(String.valueOf(i), MboValue.convert(vi == null ? "ALN" : vi.getMaxType(), value));
	}

	void bind(String name, Object value) { binds.put(name.toUpperCase(), value); }

	public String format() throws MXException, RemoteException {
		StringBuilder out = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') quoted = !quoted;
			if (c != ':' || quoted || i + 1 >= sql.length() || sql.charAt(i + 1) == ':') { out.append(c); continue; }
			int j = i + 1;
			while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || "_.&$".indexOf(sql.charAt(j)) >= 0)) j++;
			if (j == i + 1) { out.append(c); continue; }
			out.append(literal(sql.substring(i + 1, j)));
			i = j - 1;
		}
		return out.toString();
	}

	private String literal(String name) throws MXException, RemoteException {
		String u = name.toUpperCase();
		Object v;
		UserInfo user = this.user != null ? this.user : mbo != null ? mbo.getUserInfo() : null;
		if (binds.containsKey(u)) v = binds.get(u);
		else if (u.equals("YES")) v = Boolean.TRUE;
		else if (u.equals("NO")) v = Boolean.FALSE;
		else if (u.equals("&USER&") || u.equals("&USERNAME&")) v = user == null ? null : user.getUserName();
		else if (u.equals("&PERSONID&")) v = user == null ? null : user.getPersonId();
		else if (mbo != null) { MboValue mv = mbo.getMboValue(name); v = mv == null ? null : mv.value; }
		else v = null;
		return literalOf(v);
	}

	static String literalOf(Object v) {
		if (v == null) return "NULL";
		if (v instanceof Boolean) return v.toString().toUpperCase();
		if (v instanceof Number) return MboValue.toStr(v);
		if (v instanceof Date) return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) v) + "'";
		return "'" + v.toString().replace("'", "''") + "'";
	}
}
