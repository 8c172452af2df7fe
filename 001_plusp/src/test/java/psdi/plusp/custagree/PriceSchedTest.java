/*
 * Tests the detail rows of a price schedule: the keys they take from their owner, the locks that
 * follow the agreement's approval, the internal and external labor flags, calendared craft prices,
 * and the rule linking the fixed price and transaction type of asset rows. Each test builds a
 * draft with AgreementTest.agreement and works on its first schedule. calendar stores a calendar,
 * a shift and a work period that calendared prices can point to, and PricingTest reuses it too.
 */
package psdi.plusp.custagree;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.plusp.custagree.AgreementTest.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** Price schedule detail rows: keys, locks by the agreement's status, labor flags, calendar, asset rows. */
public class PriceSchedTest {

	/**
	 * Each entry is a relationship, its numeric field and its key field. The tests loop over them
	 * to add rows and later to check the locks per relationship.
	 */
	static final String[][] DETAILS = { { "PLUSPCRAFTPRIC", "rate", "craft" }, { "PLUSPCRAFTMU", "markup", "craft" },
			{ "PLUSPMATMU", "markup", "commodity" }, { "PLUSPSERVMU", "markup", "service" }, { "PLUSPTOOLSMU", "markup", "commodity" } };

	static MboRemote schedule(MboRemote agreement) throws Exception {
		// The helper agreement has exactly one schedule, PS1, so index 0 is it.
		return agreement.getMboSet("PLUSPPRICESCHED").getMbo(0);
	}

	/** A calendar of ORG1 working shift DAY 08:00-16:00 on 2026-03-02. */
	static void calendar(String calnum) throws Exception {
		// The three objects are saved one after another, so the calendar and shift exist before
		// the work period that refers to them.
		for (String r : new String[] { "CALENDAR", "SHIFT", "WORKPERIOD" }) {
			MboSetRemote s = set(r);
			MboRemote m = s.add();
			// The SHIFT row gets shiftnum DAY, and the other two get the calendar number.
			m.setValue(r.equals("SHIFT") ? "shiftnum" : "calnum", r.equals("SHIFT") ? "DAY" : calnum, 11L);
			m.setValue("orgid", "ORG1", 11L);
			if (r.equals("WORKPERIOD")) {
				m.setValue("shiftnum", "DAY", 11L);
				m.setValue("workdate", new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-03-02"), 11L);
				// SimpleDateFormat parses in the JVM's default time zone, and a time parsed
				// without a date falls on the epoch day.
				m.setValue("starttime", new java.text.SimpleDateFormat("HH:mm").parse("08:00"), 11L);
				m.setValue("endtime", new java.text.SimpleDateFormat("HH:mm").parse("16:00"), 11L);
			}
			s.save();
		}
	}

	@Test
	public void detailRowsFollowTheAgreement() throws Exception {
		MboRemote a = agreement("PA1", "CUST1");
		MboRemote ps = schedule(a);
		for (String[] d : DETAILS) {
			// Each new detail row takes agreement, schedule and org from its owner, before
			// anything is set on it.
			MboRemote row = ps.getMboSet(d[0]).add();
			assertEquals("PA1", row.getString("agreement"));
			assertEquals("PS1", row.getString("priceschedule"));
			assertEquals("ORG1", row.getString("orgid"));
			row.setValue(d[1], 10.0);
			row.setValue(d[2], "X1");
		}
		a.getThisMboSet().save();
		// Saving stamps the schedule with the saving user and a change date.
		assertEquals(psdi.server.MXServer.getMXServer().getSystemUserInfo().getUserName(), schedule(reload("PA1", 0)).getString("changeby"));
		assertFalse(schedule(reload("PA1", 0)).isNull("changedate"));
		// After approval, for every detail relationship the value field is read-only and both add
		// and delete throw. d[0] names the failing relationship.
		approve(reload("PA1", 0));
		MboRemote ps2 = schedule(reload("PA1", 0));
		for (String[] d : DETAILS) {
			MboSetRemote rows = ps2.getMboSet(d[0]);
			MboRemote row = rows.getMbo(0);
			assertTrue(row.isFieldFlagSet(d[1], MboConstants.READONLY), d[0]);
			assertThrows(MXException.class, () -> rows.add(), d[0]);
			assertThrows(MXException.class, () -> row.delete(), d[0]);
		}
	}

	@Test
	public void laborFlags() throws Exception {
		MboRemote cp = schedule(agreement("PB1", "CUST1")).getMboSet("PLUSPCRAFTPRIC").add();
		// internal starts true. Setting extlabor turns it off, and setting internal again clears
		// extlabor and the vendor and locks the vendor.
		assertTrue(cp.getBoolean("internal"));
		cp.setValue("extlabor", true);
		assertFalse(cp.getBoolean("internal"));
		cp.setValue("vendor", "ACME");
		cp.setValue("internal", true);
		assertFalse(cp.getBoolean("extlabor"));
		assertTrue(cp.isNull("vendor"));
		assertTrue(cp.isFieldFlagSet("vendor", MboConstants.READONLY));
	}

	@Test
	public void calendarCraftPrice() throws Exception {
		calendar("PC-CAL");
		MboRemote a = agreement("PC1", "CUST1");
		MboRemote cp = schedule(a).getMboSet("PLUSPCRAFTPRIC").add();
		cp.setValue("craft", "ELEC");
		cp.setValue("extlabor", true);
		// Setting a calendar turns internal back on and locks extlabor, even after extlabor was
		// set true.
		cp.setValue("calendar", "PC-CAL");
		assertTrue(cp.getBoolean("internal"));
		assertTrue(cp.isFieldFlagSet("extlabor", MboConstants.READONLY));
		assertTrue(cp.isFieldFlagSet("shift", 8L));
		// transtype is checked against labor transaction types when it is set.
		assertThrows(MXException.class, () -> cp.setValue("transtype", "NOSUCH")); // not a labor transaction type
		// Saving a calendared price without a shift is refused.
		assertThrows(MXException.class, () -> a.getThisMboSet().save()); // a calendared price needs its shift
		cp.setValue("shift", "DAY");
		a.getThisMboSet().save();
		MboSetRemote rows = schedule(reload("PC1", 0)).getMboSet("PLUSPCRAFTPRIC");
		// The helper's first ELEC row has no calendar, so the calendared row is whichever row has
		// one.
		MboRemote saved = rows.getMbo(0).isNull("calendar") ? rows.getMbo(1) : rows.getMbo(0);
		// Once stored, a calendared row keeps internal read-only while the rate stays editable.
		assertTrue(saved.isFieldFlagSet("internal", MboConstants.READONLY));
		assertFalse(saved.isFieldFlagSet("rate", MboConstants.READONLY));
		assertThrows(MXException.class, () -> saved.setValue("calendar", "NOSUCH"));
	}

	@Test
	public void assetRowsNeedATransactionTypeWithAFixedPrice() throws Exception {
		MboRemote a = agreement("PD1", "CUST1");
		for (String rel : new String[] { "PLUSPPSASSETMGT", "PLUSPPSASSETUSE" }) {
			MboRemote row = schedule(a).getMboSet(rel).add();
			// transtype stays read-only until a fixed price is given, and saving with a fixed
			// price but no transtype is refused.
			assertTrue(row.isFieldFlagSet("transtype", MboConstants.READONLY));
			row.setValue("fixedprice", 100.0);
			assertThrows(MXException.class, () -> a.getThisMboSet().save(), rel);
			row.setValue("transtype", "ACTUAL"); // a fixed price opens the transaction type
			assertThrows(MXException.class, () -> row.setValue("transtype", "NOSUCH"));
			// Clearing transtype also clears fixedprice. Setting and then clearing a fixed price
			// locks transtype again.
			row.setValueNull("transtype");
			assertTrue(row.isNull("fixedprice"));
			row.setValue("fixedprice", 50.0);
			row.setValueNull("fixedprice");
			assertTrue(row.isFieldFlagSet("transtype", MboConstants.READONLY), rel);
		}
		MboRemote mgt = schedule(a).getMboSet("PLUSPPSASSETMGT").getMbo(0);
		mgt.setValue("classstructureid", "CL1");
		// clearClassification nulls classstructureid. The final save passes because both rows now
		// have neither a fixed price nor a transaction type.
		mgt.clearClassification();
		assertTrue(mgt.isNull("classstructureid"));
		a.getThisMboSet().save();
	}
}
