/*
 * Tests applying an approved price schedule to a work order, a sales order and a ticket, and
 * rolling labor prices into work order totals. They also check that a sales order's commodity list
 * holds only provided service commodities. Each case builds its own agreement with the
 * AgreementTest helpers and changes the schedule's objectname when the target is not a work order.
 * It then calls apply on the target's PLUSPPRICESCHED set and checks the keys and the line prices
 * written back.
 */
package psdi.plusp.custagree;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.plusp.custagree.AgreementTest.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.pluspcustagree.PlusPPriceSchedSetRemote;
import psdi.util.MXException;

/** Applying a price schedule to a work order; commodities on a sales order. */
public class ApplyTest {

	/**
	 * Adds an unsaved work order to the caller's set, so several orders can share one set. The
	 * customer is what apply matches agreements on.
	 */
	static MboRemote workorder(MboSetRemote wos, String wonum, String customer) throws Exception {
		MboRemote wo = wos.add();
		wo.setValue("wonum", wonum, 11L);
		wo.setValue("siteid", "SITE1", 11L);
		wo.setValue("orgid", "ORG1", 11L);
		wo.setValue("pluspcustomer", customer, 11L);
		return wo;
	}

	@Test
	public void applyScheduleToWorkOrder() throws Exception {
		// AA1 is approved and AA2 stays a draft for the same customer, so only AA1 can be picked.
		approve(agreement("AA1", "AA-CUST"));
		agreement("AA2", "AA-CUST"); // a draft schedule is never applied
		MboSetRemote wos = set("WORKORDER");
		MboRemote wo = workorder(wos, "AA-WO1", "AA-CUST");
		MboRemote labor = wo.getMboSet("WPLABOR").add();
		labor.setValue("craft", "ELEC", 11L);
		labor.setValue("laborhrs", 3.0, 11L);
		labor.setValue("linecost", 90.0, 11L);
		// apply returns the names of the schedules it applied and writes agreement, revision and
		// schedule onto the work order.
		String[] applied = ((PlusPPriceSchedSetRemote) wo.getMboSet("PLUSPPRICESCHED")).apply(wo);
		assertArrayEquals(new String[] { "PS1" }, applied);
		assertEquals("AA1", wo.getString("pluspagreement"));
		assertEquals(0, wo.getInt("plusprevnum"));
		assertEquals("PS1", wo.getString("plusppricesched"));
		// The price comes from the rate, not from linecost: 3 h × 50 = 150, even though the cost
		// is 90.
		assertEquals(150.0, labor.getDouble("plusplineprice"), 0.001); // 3 h at 50
		MboRemote other = workorder(wos, "AA-WO2", "AA-NOBODY");
		// A customer with no agreement makes apply throw and leaves the agreement field empty.
		assertThrows(MXException.class, () -> ((PlusPPriceSchedSetRemote) other.getMboSet("PLUSPPRICESCHED")).apply(other));
		assertTrue(other.isNull("pluspagreement"));
		// a sales order names the fields without the prefix
		MboRemote a = agreement("AA3", "AA-SOC");
		// objectname is changed while the agreement is still a draft, because approval makes the
		// schedule read-only.
		a.getMboSet("PLUSPPRICESCHED").getMbo(0).setValue("objectname", "PLUSPSALESORDER");
		a.getThisMboSet().save();
		approve(reload("AA3", 0));
		MboRemote so = set("PLUSPSALESORDER").add();
		so.setValue("customer", "AA-SOC", 11L);
		so.setValue("orgid", "ORG1", 11L);
		((PlusPPriceSchedSetRemote) so.getMboSet("PLUSPPRICESCHED")).apply(so);
		assertEquals("AA3|PS1", so.getString("agreement") + "|" + so.getString("pricesched"));
		// a ticket's labor lines are repriced
		MboRemote ta = agreement("AA4", "AA-TC");
		ta.getMboSet("PLUSPPRICESCHED").getMbo(0).setValue("objectname", "SR");
		ta.getThisMboSet().save();
		approve(reload("AA4", 0));
		MboRemote sr = set("SR").add();
		sr.setValue("pluspcustomer", "AA-TC", 11L);
		sr.setValue("orgid", "ORG1", 11L);
		// Ticket labor is priced from regularhrs: 2 h × 50 = 100.
		MboRemote tl = sr.getMboSet("LABTRANS").add();
		tl.setValue("craft", "ELEC", 11L);
		tl.setValue("regularhrs", 2.0, 11L);
		((PlusPPriceSchedSetRemote) sr.getMboSet("PLUSPPRICESCHED")).apply(sr);
		assertEquals("AA4|100", sr.getString("pluspagreement") + "|" + tl.getString("plusplineprice")); // 2 h at 50
	}

	@Test
	public void laborLinesRollIntoTheWorkOrder() throws Exception {
		MboSetRemote wos = set("WORKORDER");
		MboRemote wo = workorder(wos, "AC-WO1", "AC-CUST");
		// Each step pairs a line price with a bill price: first a new line, then only the line
		// price changes.
		double[][] steps = { { 100, 90 }, { 120, 90 } }; // a new line, then a changed price
		MboRemote line = wo.getMboSet("LABTRANS").add();
		// A new labor line has its agreement field read-only.
		assertTrue(line.isFieldFlagSet("pluspagreement", psdi.mbo.MboConstants.READONLY));
		for (double[] p : steps) {
			line.setValue("plusplineprice", p[0], 11L);
			line.setValue("pluspbillprice", p[1], 11L);
			// After each save the order's actual labor price equals the current line price, 100
			// and then 120, so a changed price replaces the old one rather than adding to it.
			wos.save();
			assertEquals(p[0], wo.getDouble("pluspactlabprice"), 0.001);
			assertEquals(p[1], wo.getDouble("plusplabbillpr"), 0.001);
		}
		// After the deleted line is saved, the rolled-up price drops back to 0.
		line.delete(psdi.mbo.MboConstants.NOACCESSCHECK);
		wos.save();
		assertEquals(0.0, wo.getDouble("pluspactlabprice"), 0.001);
	}

	@Test
	public void salesOrderCommodity() throws Exception {
		MboSetRemote com = set("COMMODITIES");
		// Columns: commodity, parent, isservice, servicetype. One group with three children: a
		// provided service, a consumed service and a non-service.
		String[][] rows = { { "AB-G", null, "1", "BOTH" }, { "AB-S1", "AB-G", "1", "PROVIDE" }, { "AB-S2", "AB-G", "1", "CONSUME" },
				{ "AB-M1", "AB-G", "0", null } };
		for (String[] r : rows) {
			MboRemote c = com.add();
			c.setValue("commodity", r[0]);
			if (r[1] != null)
				c.setValue("parent", r[1]);
			c.setValue("isservice", r[2].equals("1"));
			if (r[3] != null)
				c.setValue("servicetype", r[3]);
		}
		com.save();
		MboRemote so = set("PLUSPSALESORDER").add();
		// A commodity that does not exist is refused on set.
		assertThrows(MXException.class, () -> so.setValue("commodity", "AB-NONE"));
		// The list is filtered to the AB- prefix so that other data is ignored. Only the PROVIDE
		// service child may appear, not the group, the CONSUME child or the non-service.
		MboSetRemote list = so.getList("commodity");
		int found = 0;
		for (int i = 0; list.getMbo(i) != null; i++)
			if (list.getMbo(i).getString("commodity").startsWith("AB-")) {
				assertEquals("AB-S1", list.getMbo(i).getString("commodity")); // the provided service commodity only
				found++;
			}
		assertEquals(1, found);
		so.setValue("commodity", "AB-S1");
		assertEquals("AB-S1", so.getString("commodity"));
	}
}
