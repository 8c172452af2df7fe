// Stand-in for the host: maps a synonym domain's internal values (MAXVALUE) and external values (VALUE) over SYNONYMDOMAIN.
package psdi.mbo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class Translate {
	List<String> query(String sql, String... args) throws MXException {
		List<String> out = new ArrayList<>();
		try (PreparedStatement ps = MXServer.getMXServer().getDBConnection().prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) { while (rs.next()) out.add(rs.getString(1)); }
		} catch (SQLException e) {
			throw new MXSystemException("system", "sql", e);
		}
		return out;
	}

	// The internal value of an external one; null when blank or unknown.
	public String toInternalString(String list, String ext) throws MXException {
		if (list == null || ext == null || ext.trim().isEmpty()) return null;
		List<String> r = query("SELECT MAXVALUE FROM SYNONYMDOMAIN WHERE DOMAINID = ? AND UPPER(VALUE) = UPPER(?)", list.toUpperCase(), ext);
		return r.isEmpty() ? null : r.get(0);
	}

	public String toInternalString(String list, String ext, MboRemote mbo) throws MXException { return toInternalString(list, ext); }

	public String toInternalString(String list, String ext, String siteid, String orgid) throws MXException { return toInternalString(list, ext); }

	// The default external value of an internal one (the DEFAULTS row first); null when there is none.
	public String toExternalDefaultValue(String list, String internal, String siteid, String orgid) throws MXException {
		List<String> r = query("SELECT VALUE FROM SYNONYMDOMAIN WHERE DOMAINID = ? AND MAXVALUE = ? ORDER BY DEFAULTS DESC, VALUE", list.toUpperCase(), internal);
		return r.isEmpty() ? null : r.get(0);
	}

	public String toExternalDefaultValue(String list, String internal, MboRemote mbo) throws MXException { return toExternalDefaultValue(list, internal, null, null); }

	// All external values of the internal ones, quoted and comma separated for SQL "in (...)".
	public String toExternalList(String list, String[] internals, MboRemote mbo) throws MXException {
		StringBuilder sb = new StringBuilder();
		for (String in : internals)
			for (String v : query("SELECT VALUE FROM SYNONYMDOMAIN WHERE DOMAINID = ? AND MAXVALUE = ? ORDER BY VALUE", list.toUpperCase(), in))
				sb.append(sb.length() == 0 ? "" : ",").append('\'').append(v.replace("'", "''")).append('\'');
		return sb.length() == 0 ? "''" : sb.toString();
	}

	public String toExternalList(String list, String internal) throws MXException { return toExternalList(list, new String[] {internal}, null); }

	public String toExternalList(String list, String internal, MboRemote mbo) throws MXException { return toExternalList(list, new String[] {internal}, mbo); }
}
