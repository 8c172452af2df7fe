// Stand-in for the host: an object's dictionary entry (class, table, attributes, relationships), read from
// MAXOBJECT, MAXATTRIBUTE (plus the table's columns) and MAXRELATIONSHIP.
package psdi.mbo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import psdi.server.MXServer;

public class MboSetInfo {
	private final String name, className, tbName;
	private final Map<String, MboValueInfo> attrs = new LinkedHashMap<>();
	private final Map<String, String[]> relationships = new HashMap<>();
	private String uniqueIdName;

	private MboSetInfo(String name, String className, String tbName) {
		this.name = name; this.className = className; this.tbName = tbName;
	}

	// Reads an object's entry; null when the object is unknown.
	public static MboSetInfo load(Connection c, String object) throws SQLException {
		String name = object.toUpperCase();
		MboSetInfo info = null;
		try (PreparedStatement ps = c.prepareStatement("SELECT CLASSNAME, TBNAME FROM MAXOBJECT WHERE OBJECTNAME = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) info = new MboSetInfo(name, rs.getString(1), rs.getString(2) == null ? null : rs.getString(2).toUpperCase());
			}
		}
		DatabaseMetaData md = c.getMetaData();
		// Maximo itself knows only objects entered in its dictionary; this stub also takes a bare
		// table or view in the PUBLIC schema as a persistent object with no class.
		if (info == null) { // a table without a dictionary row is a plain persistent object
			try (ResultSet rs = md.getTables(null, "PUBLIC", name, new String[] {"TABLE", "VIEW"})) {
				if (!rs.next()) return null;
			}
			info = new MboSetInfo(name, null, name);
		}
		if (info.tbName != null) {
			try (ResultSet rs = md.getColumns(null, "PUBLIC", info.tbName, null)) {
				while (rs.next()) {
					String col = rs.getString("COLUMN_NAME").toUpperCase();
					// In Maximo each attribute and its type come from MAXATTRIBUTE; this stub also
					// makes an attribute of every table column, with a type guessed from its JDBC
					// type.
					info.attrs.put(col, new MboValueInfo(col, maxType(rs.getInt("DATA_TYPE")), null, null, null, false, true));
				}
			}
		}
		try (PreparedStatement ps = c.prepareStatement("SELECT ATTRIBUTENAME, MAXTYPE, CLASSNAME, DOMAINID, DEFAULTVALUE, REQUIRED FROM MAXATTRIBUTE WHERE OBJECTNAME = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String a = rs.getString(1).toUpperCase();
					MboValueInfo col = info.attrs.get(a);
					String type = rs.getString(2) != null ? rs.getString(2) : col != null ? col.maxType : null;
					info.attrs.put(a, new MboValueInfo(a, type, rs.getString(3), rs.getString(4), rs.getString(5), rs.getBoolean(6), col != null));
				}
			}
		}
		// <table>UID first: TICKET, SITE and PERSON keep their codes in TICKETID, SITEID, PERSONID.
		String tb = info.tbName != null ? info.tbName : name, id = tb + "ID";
		// Maximo takes the unique-id column from MAXTABLE.UNIQUECOLUMNNAME; this stub guesses it
		// by name, trying <table>UID, then <table>ID, then <object>ID, else null.
		info.uniqueIdName = info.attrs.containsKey(tb + "UID") ? tb + "UID" : info.attrs.containsKey(id) ? id : info.attrs.containsKey(name + "ID") ? name + "ID" : null;
		return info;
	}

	private static String maxType(int t) {
		switch (t) {
			case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT: case Types.TINYINT: return "INTEGER";
			case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return "DECIMAL";
			case Types.BOOLEAN: case Types.BIT: return "YORN";
			case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return "DATETIME";
			case Types.DATE: return "DATE";
			case Types.TIME: return "TIME";
			default: return "ALN";
		}
	}

	public String getName() { return name; }

	public String getClassName() { return className; }

	public String getEntityName() { return tbName; }

	public boolean isPersistent() { return tbName != null; }

	public String getUniqueIDName() { return uniqueIdName; }

	public MboValueInfo getMboValueInfo(String attr) { return attr == null ? null : attrs.get(attr.toUpperCase()); }

	public Collection<MboValueInfo> getAttributes() { return attrs.values(); }

	// The object whose table this object reads (a view over another object's table), or null.
	public MboSetInfo getBaseMboInfo() {
		if (tbName == null || tbName.equals(name)) return null;
		MboSetInfo base = MXServer.getMXServer().getMboSetInfo(tbName);
		return base == null || base == this ? null : base;
	}

	// {child object, where clause} of a relationship, or null.
	public String[] getRelationship(String rel) {
		String key = rel.toUpperCase();
		if (!relationships.containsKey(key)) {
			String[] r = MXServer.getMXServer().readRelationship(name, key);
			if (r == null && getBaseMboInfo() != null) r = getBaseMboInfo().getRelationship(key);
			relationships.put(key, r);
		}
		return relationships.get(key);
	}
}
