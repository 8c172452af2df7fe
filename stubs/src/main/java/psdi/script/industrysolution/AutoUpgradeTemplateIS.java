// Stand-in for the host: the base of the upgrade tool's scripts. A script fills the arrays in init(); process() adds
// their columns, metadata and unique indexes; run() does both, in that order.
package psdi.script.industrysolution;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AutoUpgradeTemplateIS {
	protected Connection con;
	/** 1 Oracle, 2 SQL Server, 3 DB2: the "dbIn" parameter, else the H2 connection's MODE. */
	protected int dbIn;
	protected String scriptFileName;
	/** {TABLE, COLUMN} typed from its maxattribute row, or {TABLE, COLUMN, SRC_TABLE, SRC_COLUMN} typed like that column. */
	protected String[][] newPColumns;
	/** {TABLE, COLUMN, DEFAULT_SQL} and optionally SRC_TABLE, SRC_COLUMN: added NOT NULL, rows filled with the default. */
	protected String[][] newPNotNullColumns;
	/** Non-persistent {TABLE, COLUMN} and optionally SRC_TABLE, SRC_COLUMN: no column, the same-as link in the metadata. */
	protected String[][] sameasNPcolumns;
	/** {{TABLE}, {N}, {COLUMN, ...}}: unique index TABLE_NDXN, replaced if it exists. */
	protected String[][][] newUniqueIndexArray;
	protected Util util = new Util();
	private PrintStream out;

	public AutoUpgradeTemplateIS(Connection con) throws Exception {
		this(con, null, null);
	}

	public AutoUpgradeTemplateIS(Connection con, PrintStream out) throws Exception {
		this(con, null, out);
	}

	public AutoUpgradeTemplateIS(Connection con, HashMap params, PrintStream out) throws Exception {
		this.con = con;
		this.out = out;
		Object db = params == null ? null : params.get("dbIn");
		if (db != null) dbIn = Integer.parseInt(db.toString());
		else try (Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("select setting_value from information_schema.settings where setting_name = 'MODE'")) {
			String mode = rs.next() ? rs.getString(1) : "";
			dbIn = mode.equalsIgnoreCase("MSSQLServer") ? 2 : mode.equalsIgnoreCase("DB2") ? 3 : 1;
		}
	}

	/** Runs the script: init() then process(). */
	public void run() throws Exception {
		init();
		process();
		if (out != null) out.println(scriptFileName + " done");
	}

	protected abstract void init() throws Exception;

	protected void process() throws Exception {
		if (newPColumns != null) for (String[] c : newPColumns) addColumn(c, null);
		if (newPNotNullColumns != null) for (String[] c : newPNotNullColumns) addColumn(c, c[2]);
		if (sameasNPcolumns != null) for (String[] c : sameasNPcolumns) {
			if (c.length < 4) continue;
			for (String t : new String[] {"maxattribute", "maxattributecfg"}) try (PreparedStatement ps = con.prepareStatement(
					"update " + t + " set sameasobject = ?, sameasattribute = ? where objectname = ? and attributename = ?")) {
				ps.setString(1, c[2]);
				ps.setString(2, c[3]);
				ps.setString(3, c[0]);
				ps.setString(4, c[1]);
				ps.executeUpdate();
			}
		}
		if (newUniqueIndexArray != null) for (String[][] ix : newUniqueIndexArray) {
			String name = ix[0][0] + "_NDX" + ix[1][0];
			executeSql("drop index if exists " + name);
			executeSql("create unique index " + name + " on " + ix[0][0] + " (" + String.join(", ", ix[2]) + ")");
		}
	}

	// Adds c[0].c[1] unless the table has it, typed like the entry's last two items (a source table and column)
	// when it has four or more, else from its maxattribute row.
	private void addColumn(String[] c, String dflt) throws Exception {
		if (util.nativeColumnExists(c[0], c[1])) return;
		String type = c.length >= 4 ? columnType(c[c.length - 2], c[c.length - 1]) : maxType(c[0], c[1]);
		if (type == null) throw new SQLException("No column " + c[c.length - 2] + "." + c[c.length - 1] + " to type " + c[0] + "." + c[1] + " like");
		executeSql("alter table " + c[0] + " add " + c[1] + " " + type + (dflt == null ? "" : " default " + dflt + " not null"));
	}

	private String maxType(String table, String column) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("select maxtype, length, scale from maxattribute where objectname = ? and attributename = ?")) {
			ps.setString(1, table);
			ps.setString(2, column);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) throw new SQLException("No maxattribute row for " + table + "." + column);
			return switch (rs.getString(1)) {
				case "INTEGER", "SMALLINT" -> "INTEGER";
				case "DECIMAL", "AMOUNT", "FLOAT", "DURATION" -> "DECIMAL(" + rs.getInt(2) + "," + rs.getInt(3) + ")";
				case "YORN" -> "BOOLEAN";
				case "DATE" -> "DATE";
				case "DATETIME" -> "TIMESTAMP";
				case "TIME" -> "TIME";
				default -> "VARCHAR(" + rs.getInt(2) + ")";
			};
		}
	}

	// The physical type of table.column (names in any case), or null when there is no such column.
	private String columnType(String table, String column) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("select data_type, character_maximum_length, numeric_precision, numeric_scale"
				+ " from information_schema.columns where table_schema = current_schema and upper(table_name) = ? and upper(column_name) = ?")) {
			ps.setString(1, table.toUpperCase());
			ps.setString(2, column.toUpperCase());
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) return null;
			String type = rs.getString(1);
			if (rs.getObject(2) != null) return type + "(" + rs.getLong(2) + ")";
			return type.equals("NUMERIC") || type.equals("DECIMAL") ? type + "(" + rs.getInt(3) + "," + rs.getInt(4) + ")" : type;
		}
	}

	// Makes the table follow its metadata: each persistent attribute's column is NOT NULL exactly when it is required.
	protected void rebuildTable(String table) throws Exception {
		ArrayList<String> list = new ArrayList<>();
		try (PreparedStatement ps = con.prepareStatement("select attributename, required from maxattribute where objectname = ? and persistent = 1")) {
			ps.setString(1, table);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) if (util.nativeColumnExists(table, rs.getString(1)))
				list.add("alter table " + table + " alter column " + rs.getString(1) + (rs.getInt(2) == 0 ? " set null" : " set not null"));
		}
		executeSql(list);
	}

	public void executeSql(String sql) throws Exception {
		try (Statement st = con.createStatement()) {
			st.execute(sql);
		}
	}

	/** Runs the statements in order, each through executeSql(String). */
	public void executeSql(ArrayList<?> list) throws Exception {
		for (Object sql : list) executeSql((String) sql);
	}

	public class Util {
		public boolean rowFound(String sql) throws SQLException {
			try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
				return rs.next();
			}
		}

		/** Whether the table has the column physically; names in any case. */
		public boolean nativeColumnExists(String table, String column) throws SQLException {
			return columnType(table, column) != null;
		}
	}
}
