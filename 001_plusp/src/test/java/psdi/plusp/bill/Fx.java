/*
 * Helpers shared by the billing tests open mbo sets as the system user, write attribute pairs with
 * modifier 11 and insert rows straight into tables over the server's database connection. They
 * also seed approved agreement and price schedule revisions. wo and so build records in org BO and
 * site BS and leave saving to the caller, while insert commits at once.
 */
package psdi.plusp.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.function.Executable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Shared records of the billing tests: org BO, site BS. */
final class Fx {
	static MboSetRemote set(String object) throws Exception {
		return MXServer.getMXServer().getMboSet(object, MXServer.getMXServer().getSystemUserInfo());
	}

	static MboSetRemote set(String object, String where) throws Exception {
		MboSetRemote s = set(object);
		s.setWhere(where);
		// reset loads the set under the new where clause.
		s.reset();
		return s;
	}

	/** Sets attribute/value pairs with 11L; values may be String, Double, Integer, Boolean. */
	static MboRemote put(MboRemote m, Object... av) throws Exception {
		// Pairs are read two at a time; an odd count ends in an index error, a value of another
		// type such as Long fails the String cast, and null is passed on as a String.
		for (int i = 0; i < av.length; i += 2) {
			String a = (String) av[i];
			Object v = av[i + 1];
			if (v instanceof Double) m.setValue(a, (Double) v, 11L);
			else if (v instanceof Integer) m.setValue(a, (Integer) v, 11L);
			else if (v instanceof Boolean) m.setValue(a, (Boolean) v, 11L);
			else if (v instanceof java.util.Date) m.setValue(a, (java.util.Date) v, 11L);
			else m.setValue(a, (String) v, 11L);
		}
		return m;
	}

	/** A row of another area's object written straight to its table (org BO). */
	static void insert(String table, String cols, Object... vals) throws Exception {
		Connection c = MXServer.getMXServer().getDBConnection();
		// One placeholder for the ID plus one per value: three values give "?,?,?,?".
		String q = "?" + ",?".repeat(vals.length);
		// The key column is the table name plus ID, filled from the server's nextId.
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " (" + table + "ID, " + cols + ") VALUES (" + q + ")")) {
			ps.setLong(1, MXServer.getMXServer().nextId());
			for (int i = 0; i < vals.length; i++)
				ps.setObject(i + 2, vals[i]);
			ps.executeUpdate();
		}
		// Committed at once, apart from any mbo set save.
		c.commit();
	}

	/** An approved price schedule revision with its internal labor and service markup. */
	static void priceSched(String agreement, int rev, String ps, double markup) throws Exception {
		// Each agreement revision belongs to customer FX-C, starts at the epoch and has zero
		// totals.
		insert("PLUSPAGREEMENT", "AGREEMENT, REVISIONNUM, ORGID, CUSTOMER, STATUS, STARTDATE, PRETAXTOTAL, REVPRETAXTOTAL, TOTALTAX", agreement, rev, "BO",
				"FX-C", "APPR", new java.sql.Timestamp(0), 0, 0, 0);
		insert("PLUSPPRICES", "PRICESCHEDULE, AGREEMENT, REVISIONNUM, ORGID, STATUS, MUINTERNALLABOR, MUSERVICES, TOTALCOST, TOTALTAX",
				ps, agreement, rev, "BO", "APPR", markup, markup, 0, 0);
	}

	static MboRemote wo(MboSetRemote wos, String wonum, Object... av) throws Exception {
		return put(put(wos.add(), "wonum", wonum, "siteid", "BS", "orgid", "BO"), av);
	}

	static MboRemote so(MboSetRemote sos, String num, Object... av) throws Exception {
		return put(put(sos.add(), "salesordernum", num, "siteid", "BS", "orgid", "BO"), av);
	}

	static StatefulMboRemote st(MboRemote m) {
		return (StatefulMboRemote) m;
	}

	static void fails(String key, Executable run) {
		assertEquals(key, assertThrows(MXException.class, run).getErrorKey());
	}
}
