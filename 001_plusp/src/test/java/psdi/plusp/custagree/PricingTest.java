/*
 * Tests of PluspPriceCalculator pricing planned and actual lines from one saved schedule that
 * holds every kind of rate and markup. Each recalculate call writes the new price onto the line
 * and returns the difference from the old price. schedule builds the data once per test, line adds
 * unsaved planned labor, and the cases are table rows of inputs and expected prices traced from
 * those rates.
 */
package psdi.plusp.custagree;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.plusp.custagree.AgreementTest.*;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.pluspcustagree.PluspPriceCalculator;

/** Pricing planned and actual lines from a price schedule. */
public class PricingTest {

	/** A schedule: ELEC 50/h internal, 60/h any vendor, 70/h vendor ACME; PLUMB markup 10%; 20%/30% labor markups. */
	static MboRemote schedule(String agreement) throws Exception {
		// The draft from the helper already has the internal ELEC rate of 50, and the
		// schedule-wide markups below are percentages.
		MboRemote a = agreement(agreement, "CUST1");
		MboRemote ps = a.getMboSet("PLUSPPRICESCHED").getMbo(0);
		ps.setValue("muinternallabor", 20.0);
		ps.setValue("muexternallabor", 30.0);
		ps.setValue("mumaterials", 5.0);
		ps.setValue("mumaterialsns", 7.0);
		ps.setValue("muservices", 8.0);
		ps.setValue("mutools", 9.0);
		// External ELEC rows: one without a vendor at 60 and one for a named vendor at 70.
		Object[][] crafts = { { "ELEC", "", 60.0 }, { "ELEC", "ACME", 70.0 } };
		for (Object[] c : crafts) {
			MboRemote cp = ps.getMboSet("PLUSPCRAFTPRIC").add();
			cp.setValue("craft", (String) c[0]);
			cp.setValue("extlabor", true);
			if (!c[1].equals(""))
				cp.setValue("vendor", (String) c[1]);
			cp.setValue("rate", (Double) c[2]);
		}
		// The calendared ELEC row at 80 covers the DAY shift's work period of 08:00-16:00.
		PriceSchedTest.calendar(agreement + "-CAL");
		MboRemote cal = ps.getMboSet("PLUSPCRAFTPRIC").add();
		cal.setValue("calendar", agreement + "-CAL");
		cal.setValue("shift", "DAY");
		cal.setValue("craft", "ELEC");
		cal.setValue("rate", 80.0);
		MboRemote mu = ps.getMboSet("PLUSPCRAFTMU").add();
		mu.setValue("craft", "PLUMB");
		mu.setValue("markup", 10.0);
		// Each row is relationship, key field, key value and markup percent, covering commodity
		// and group for materials and services and commodity for tools.
		String[][] mat = { { "PLUSPMATMU", "commodity", "CM-A", "15" }, { "PLUSPMATMU", "commoditygroup", "CG-A", "25" },
				{ "PLUSPSERVMU", "service", "CM-S", "12" }, { "PLUSPSERVMU", "servicegroup", "CG-S", "22" },
				{ "PLUSPTOOLSMU", "commodity", "CM-A", "40" } };
		for (String[] m : mat) {
			MboRemote row = ps.getMboSet(m[0]).add();
			row.setValue(m[1], m[2], 11L);
			row.setValue("markup", Double.parseDouble(m[3]));
		}
		a.getThisMboSet().save();
		// The stored schedule is returned so that the pricing reads saved values.
		return reload(agreement, 0).getMboSet("PLUSPPRICESCHED").getMbo(0);
	}

	static MboRemote line(MboSetRemote lines, String craft, String vendor, double hrs, double cost) throws Exception {
		MboRemote l = lines.add();
		l.setValue("craft", craft, 11L);
		if (vendor != null)
			l.setValue("vendor", vendor, 11L);
		l.setValue("laborhrs", hrs, 11L);
		l.setValue("linecost", cost, 11L);
		return l;
	}

	@Test
	public void laborPricePrecedence() throws Exception {
		MboRemote ps = schedule("RA1");
		MboSetRemote lines = set("WPLABOR");
		Object[][] cases = { { "ELEC", null, 100.0 }, // regular internal price 50 x 2
				{ "ELEC", "ACME", 140.0 }, // exact vendor beats the vendor-less price
				{ "ELEC", "OTHER", 120.0 }, // vendor-less external price 60 x 2
				{ "PLUMB", null, 220.0 }, // craft markup 10% on 200
				{ "PAINT", null, 240.0 }, // schedule internal markup 20%
				{ "PAINT", "OTHER", 260.0 } }; // schedule external markup 30%
		for (Object[] c : cases) {
			// Every case is 2 h at a cost of 200, so the markups price from 200, for example PLUMB
			// 200 × 1.10 = 220.
			MboRemote l = line(lines, (String) c[0], (String) c[1], 2, 200);
			// Presetting the price to 10 makes the return value the difference, for example 100 −
			// 10 = 90 for internal ELEC.
			l.setValue("plusplineprice", 10.0, 11L);
			assertEquals((Double) c[2] - 10.0, PluspPriceCalculator.recalculateLaborPrice(l, ps), 0.001, c[0] + "/" + c[1]);
			assertEquals((Double) c[2], l.getDouble("plusplineprice"), 0.001);
		}
		// actual labor within the calendar's work period takes the calendared price, outside it the regular one
		MboSetRemote trans = set("LABTRANS");
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 2 h inside the work period take the calendared rate, 2 × 80 = 160; outside it they take
		// the internal rate, 2 × 50 = 100. The bill price matches the line price.
		String[][] actual = { { "2026-03-02 10:00", "160" }, { "2026-03-02 18:00", "100" } };
		for (String[] a : actual) {
			MboRemote t = trans.add();
			t.setValue("craft", "ELEC", 11L);
			t.setValue("orgid", "ORG1", 11L);
			t.setValue("regularhrs", 2.0, 11L);
			// The date and time of day are set separately, the time on the epoch day, in the same
			// way that calendar stores the work period.
			t.setValue("startdate", f.parse(a[0].substring(0, 10) + " 00:00"), 11L);
			t.setValue("starttime", f.parse("1970-01-01" + a[0].substring(10)), 11L);
			PluspPriceCalculator.recalculateLaborPrice(t, ps);
			assertEquals(Double.parseDouble(a[1]), t.getDouble("plusplineprice"), 0.001, a[0]);
			assertEquals(Double.parseDouble(a[1]), t.getDouble("pluspbillprice"), 0.001);
		}
		MboRemote l = line(lines, "ELEC", null, 2, 200);
		// With no schedule the price stays null.
		PluspPriceCalculator.recalculateLaborPrice(l, null);
		assertTrue(l.isNull("plusplineprice"));
		// nochargelabor makes both the price and the returned difference 0.
		ps.setValue("nochargelabor", true, 11L);
		assertEquals(0.0, PluspPriceCalculator.recalculateLaborPrice(l, ps));
		assertEquals(0.0, l.getDouble("plusplineprice"));
	}

	@Test
	public void materialServiceAndToolPrices() throws Exception {
		MboRemote ps = schedule("RB1");
		MboSetRemote items = set("ITEM");
		// Each row is item, commodity and commodity group. CM-A and CG-A match material markups,
		// while CM-C and CG-C match none.
		String[][] it = { { "RB-I1", "CM-A", "CG-A" }, { "RB-I2", "CM-B", "CG-A" }, { "RB-I3", "CM-C", "CG-C" },
				{ "RB-S1", "CM-S", "CG-S" }, { "RB-S2", "CM-T", "CG-S" } };
		for (String[] i : it) {
			MboRemote item = items.add();
			item.setValue("itemnum", i[0]);
			item.setValue("itemsetid", "SET1");
			item.setValue("commodity", i[1]);
			item.setValue("commoditygroup", i[2]);
		}
		items.save();
		// On a cost of 100: commodity 15% gives 115, group 25% gives 125, no match falls to the
		// schedule's 5%, and no item uses the non-stock 7%. Services give 112, 122 and a schedule
		// 8%; tools give 40% by commodity or the schedule's 9%.
		Object[][] cases = { { "WPMATERIAL", "RB-I1", 115.0 }, // commodity markup
				{ "WPMATERIAL", "RB-I2", 125.0 }, // commodity group markup
				{ "WPMATERIAL", "RB-I3", 105.0 }, // schedule material markup
				{ "WPMATERIAL", null, 107.0 }, // no item: non-stock markup
				{ "WPSERVICE", "RB-S1", 112.0 }, { "WPSERVICE", "RB-S2", 122.0 }, { "WPSERVICE", null, 108.0 },
				{ "WPTOOL", "RB-I1", 140.0 }, { "WPTOOL", "RB-I3", 109.0 } };
		for (Object[] c : cases) {
			MboRemote l = set((String) c[0]).add();
			if (c[1] != null) {
				l.setValue("itemnum", (String) c[1], 11L);
				l.setValue("itemsetid", "SET1", 11L);
			}
			l.setValue("linecost", 100.0, 11L);
			// Each line is new with no price, so the returned difference equals the full price.
			double delta = c[0].equals("WPMATERIAL") ? PluspPriceCalculator.recalculateMaterialPrice(l, ps)
					: c[0].equals("WPSERVICE") ? PluspPriceCalculator.recalculateServicePrice(l, ps)
							: PluspPriceCalculator.recalculateToolPrice(l, ps);
			assertEquals((Double) c[2], delta, 0.001, c[0] + "/" + c[1]);
		}
		ps.setValue("nochargematerial", true, 11L);
		MboRemote l = set("WPMATERIAL").add();
		l.setValue("linecost", 100.0, 11L);
		// nochargematerial prices a material line at 0.
		assertEquals(0.0, PluspPriceCalculator.recalculateMaterialPrice(l, ps));
	}
}
