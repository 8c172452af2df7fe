/*
 * Runs the V600_184 and V600_218 upgrade scripts against freshly loaded databases and checks the
 * resulting rows, column types and metadata with plain SQL queries. db opens a connection and
 * loads the fixture, rows turns any query result into comparable strings, and column narrows that
 * to one column's catalog entry. The Oracle-mode tests run one script each, while the SQL Server
 * test runs both in sequence on a single connection and checks the combined result.
 */
package psdi.serviceprovider.en;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;

// The upgrade tool runs a script on a connection: new V600_xxx(con).run(). Each test gets its own small database
// (upg.sql); H2 MODE=Oracle runs the dbIn 1 branches, MODE=MSSQLServer the dbIn 2 ones.
class UpgradeScriptTest {
	/**
	 * The URL has no database name, so H2 gives each connection its own private in-memory
	 * database, and no fixture rows or script changes leak between tests.
	 */
	static Connection db(String mode) throws SQLException {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:;MODE=" + mode);
		// The fixture must be loaded before any script runs, because the scripts read and extend
		// the tables and metadata rows it creates.
		con.createStatement().execute("RUNSCRIPT FROM 'classpath:/upg.sql'");
		return con;
	}

	// The rows of a query, each as its columns joined with '|'.
	static List<String> rows(Connection con, String sql) throws SQLException {
		List<String> out = new ArrayList<>();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder b = new StringBuilder();
				// A SQL NULL comes back from getString as null, and StringBuilder.append writes it
				// as the text "null", so a row (2, NULL, 3) becomes "2|null|3".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) b.append(i > 1 ? "|" : "").append(rs.getString(i));
				out.add(b.toString());
			}
		}
		return out;
	}

	/**
	 * Gives data_type|length|precision|scale|nullable for one column, with the table and column
	 * names compared exactly as passed. A missing column yields no row and so the empty string,
	 * which is how a column that was never created is detected.
	 */
	static String column(Connection con, String table, String column) throws SQLException {
		return String.join(",", rows(con, "select data_type, character_maximum_length, numeric_precision, numeric_scale, is_nullable"
				+ " from information_schema.columns where table_name = '" + table + "' and column_name = '" + column + "'"));
	}

	/**
	 * The expected ids run 1, 2 in SLA order under Oracle mode; compare the SQL Server test, where
	 * the same copy starts after an existing id.
	 */
	@Test
	void copiesEverySlaIntoServiceAgreements() throws Exception {
		Connection con = db("Oracle");
		new V600_184(con).run();
		assertEquals(List.of("1|SLA1|SLA1|Gold|DAY|9999|SLA|TRUE|FALSE", "2|SLA2|SLA2|Silver|null|3|SLA|TRUE|FALSE"), rows(con,
				"select pluspservagreeid, sanum, slanum, description, calendar, ranking, servicetype, active, hasld from pluspservagree order by 1"));
		assertEquals(List.of("1|SLA|SLA1|CG1|C1"), rows(con, "select pluspapplservid, ownertable, ownerid, commoditygroup, commodity from pluspapplserv"));
		// A location without a site is stored with a null site, not the text 'null'.
		assertEquals(List.of("SLA1|EAGLE|S1|FALSE|L1", "SLA2|null|null|TRUE|L2"),
				rows(con, "select ownerid, orgid, siteid, siteid is null, location from pluspapplloc order by 1"));
		// Ordering by coalesce(assetnum, assettype) keeps the result stable when assetnum is null:
		// "A1" sorts before "PUMP".
		assertEquals(List.of("SLA1|A1|null|EAGLE|S1", "SLA1|null|PUMP|null|null"),
				rows(con, "select ownerid, assetnum, assettype, orgid, siteid from pluspapplasset order by coalesce(assetnum, assettype)"));
	}

	/**
	 * V600_218 runs alone here on a fresh fixture, so every expected id and sequence value comes
	 * from that script's own inserts.
	 */
	@Test
	void addsCraftPriceKeyAndCopiesReportsToAddOnApps() throws Exception {
		Connection con = db("Oracle");
		new V600_218(con).run();
		assertEquals("CHARACTER VARYING|8|null|null|YES", column(con, "PLUSPPSCRAFTPRIC", "CALENDAR"));
		assertEquals("CHARACTER VARYING|8|null|null|YES", column(con, "PLUSPPSCRAFTPRIC", "CRAFT"));
		assertEquals("CHARACTER VARYING|8|null|null|YES", column(con, "PERSON", "PLUSPCOMPANYORGID"));
		assertEquals(List.of("CALENDAR|CALENDAR|CALNUM|8|103", "CRAFT|null|null|5|null", "EXTLABOR|null|null|10|null", "INTERNAL|null|null|11|null",
				"SHIFT|SHIFT|SHIFTNUM|9|104", "TRANSTYPE|LABTRANS|TRANSTYPE|7|105"), rows(con, "select attributename, sameasobject, sameasattribute,"
				+ " primarykeycolseq, maxattributeid from maxattribute where objectname = 'PLUSPPSCRAFTPRIC' order by 1"));
		assertEquals(List.of("PLUSPWOGRTOTALS|102", "PLUSPWOTOTALS|101"),
				rows(con, "select objectname, maxattributeid from maxattributecfg where attributename = 'TOTALTRANSTAX' order by 1"));
		assertEquals(List.of("PERSON|1|null", "PLUSPPSCRAFTMU|1|psdi.plusp.app.pluspcustagree.PlusPFldFlags"), rows(con, "select objectname, persistent, classname from maxattributecfg"
				+ " where objectname in ('PERSON', 'PLUSPPSCRAFTMU') and attributename in ('PLUSPCOMPANYORGID', 'INTERNAL') order by 1"));
		// The new key: the same craft with a calendar is another price, the same one twice is refused.
		Statement st = con.createStatement();
		// This row differs from the fixture's price for the same craft only in having a calendar,
		// so its success shows that calendar is part of the key.
		st.execute("insert into plusppscraftpric (plusppscraftpricid, orgid, agreement, priceschedule, revisionnum, craft, skilllevel, extlabor,"
				+ " internal, calendar) values (2, 'EAGLE', 'A1', 'PS1', 0, 'ELEC', 'FIRST', false, true, 'DAY')");
		assertThrows(SQLException.class, () -> st.execute("insert into plusppscraftpric (plusppscraftpricid, orgid, agreement, priceschedule,"
				+ " revisionnum, craft, skilllevel, extlabor, internal, calendar) values (3, 'EAGLE', 'A1', 'PS1', 0, 'ELEC', 'FIRST', false, true, 'DAY')"));
		// The menu check expects exactly one row.
		assertEquals(List.of("MAIN"), rows(con, "select tabdisplay from maxmenu"));
		assertEquals(List.of("11|24|wolist.rptdesign|PLUSPWO", "12|25|wodetail.rptdesign|PLUSPWO"),
				rows(con, "select reportid, reportnum, reportname, appname from report where reportid > 3 order by 1"));
		assertEquals(List.of("11|where|24", "12|siteid|24", "13|wonum|25"),
				rows(con, "select reportlookupid, parametername, reportnum from reportlookup where reportlookupid > 4 order by 1"));
		// The seed ends at 25, the highest reportnum inserted above.
		assertEquals(List.of("25"), rows(con, "select seed from autokey"));
	}

	@Test
	void arraysAddTypedAndNotNullColumnsAndUniqueIndexesLeavingExistingColumns() throws Exception {
		Connection con = db("Oracle");
		new V600_184(con).run();
		// typed like the same-as column, also when that column was added earlier in the same array
		assertEquals("CHARACTER VARYING|8|null|null|YES", column(con, "LABTRANS", "PLUSPCUSTOMER"));
		assertEquals("CHARACTER VARYING|20|null|null|YES", column(con, "TICKET", "PLUSPCOSTCENTER"));
		// without one, typed from its metadata
		assertEquals("NUMERIC|null|10|2|YES", column(con, "MATUSETRANS", "PLUSPLINEPRICE"));
		// a not-null column filled with its default
		assertEquals("CHARACTER VARYING|10|null|null|NO", column(con, "PERSON", "PLUSPCUSTVNDTYPE"));
		assertEquals(List.of("JANE|INTERNAL"), rows(con, "select personid, pluspcustvndtype from person"));
		// an existing column keeps its type and values
		assertEquals("NUMERIC|null|12|3|YES", column(con, "LABTRANS", "PLUSPLINEPRICE"));
		// Unquoted identifiers are case-insensitive, so the mixed-case name reads the same column
		// as PLUSPLINEPRICE.
		assertEquals(List.of("1.5"), rows(con, "select pluspLineprice from labtrans"));
		// a non-persistent same-as column: no column, the link in the metadata
		assertEquals("", column(con, "TICKET", "PLUSPTOTALBILLPR"));
		assertEquals(List.of("WORKORDER|PLUSPTOTALBILLPR"),
				rows(con, "select sameasobject, sameasattribute from maxattribute where objectname = 'TICKET' and attributename = 'PLUSPTOTALBILLPR'"));
		// a unique index
		assertThrows(SQLException.class, () -> con.createStatement().execute("insert into pluspservagree (pluspservagreeid, sanum) values (9, 'SLA1')"));
	}

	/**
	 * Id 5 is inserted before the scripts run, so copied rows must start above it rather than at
	 * 1.
	 */
	@Test
	void sqlServerUsesExplicitIdsAndMaxsequence() throws Exception {
		Connection con = db("MSSQLServer");
		con.createStatement().execute("insert into pluspservagree (pluspservagreeid, sanum) values (5, 'OLD')");
		new V600_184(con).run();
		HashMap<String, String> params = new HashMap<>();
		params.put("dbIn", "2");
		// This constructor takes a parameter map whose dbIn of "2" selects the SQL Server
		// branches; the Oracle tests use the one-argument form.
		new V600_218(con, params, null).run();
		// max(id) + 1 ids, and maxsequence raised to them
		assertEquals(List.of("5|OLD|null", "6|SLA1|9999", "7|SLA2|3"), rows(con, "select pluspservagreeid, sanum, ranking from pluspservagree order by 1"));
		assertEquals(List.of("1|L1", "4|L2"), rows(con, "select pluspappllocid, location from pluspapplloc order by 1"));
		// Each maxreserved equals the highest id handed out for that table, for example 7 for the
		// second copied SLA after 5 + 1 = 6.
		assertEquals(List.of("PLUSPSERVAGREE|7", "PLUSPAPPLSERV|1", "PLUSPAPPLLOC|4", "PLUSPAPPLASSET|3", "MAXATTRIBUTE|105", "MAXATTRIBUTECFG|105"),
				rows(con, "select tbname, maxreserved from maxsequence"));
		// name.nextval drawn from maxsequence by reformatForSqlsvr
		assertEquals(List.of("PLUSPWOTOTALS|101", "PLUSPWOGRTOTALS|102", "PLUSPPSCRAFTPRIC|103"),
				rows(con, "select objectname, maxattributeid from maxattribute where attributename in ('TOTALTRANSTAX', 'CALENDAR') order by 2"));
		// The same two reports get ids 4 and 5 here but 11 and 12 in the Oracle test, so only
		// reportnum and appname stay the same across the two modes.
		assertEquals(List.of("4|24|PLUSPWO", "5|25|PLUSPWO"), rows(con, "select reportid, reportnum, appname from report where reportid > 3 order by 1"));
		assertEquals(List.of("5|24", "6|24", "7|25"), rows(con, "select reportlookupid, reportnum from reportlookup where reportlookupid > 4 order by 1"));
	}
}
