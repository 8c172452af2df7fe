/*
 * Checks that labor lines are priced from the schedule of the work order, ticket or activity they
 * belong to, and that saving the owner totals its labor and service prices. The schedules are
 * created once before the test, and each line is priced as soon as its cost is set.
 */
package psdi.plusp.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.labor.PlusPServRecTransRemote;

/** Labor lines priced from the schedule of their work order, ticket or ticket activity. */
class LaborTest {
	@BeforeAll
	static void schedules() throws Exception {
		Fx.priceSched("C1-A1", 0, "C1-P1", 10);
		Fx.priceSched("C1-A2", 0, "C1-P2", 20);
		Fx.priceSched("C1-A3", 0, "C1-P3", 50);
	}

	/**
	 * Gives "lineprice|billprice" rounded to whole numbers, with an empty first part when the line
	 * price is null, as the last assertion expects.
	 */
	private static String prices(MboRemote m) throws Exception {
		return (m.isNull("plusplineprice") ? "" : Math.round(m.getDouble("plusplineprice")) + "") + "|" + Math.round(m.getDouble("pluspbillprice"));
	}

	@Test
	void laborPricedAndOwnerSumsFollowOnSave() throws Exception {
		MboSetRemote wos = Fx.set("WORKORDER");
		Fx.wo(wos, "C1-W", "pluspagreement", "C1-A1", "plusprevnum", 0, "plusppricesched", "C1-P1", "pluspgeocode", "G1", "pluspcustponum", "PO1");
		Fx.wo(wos, "C1-ACT", "woclass", "ACTIVITY", "pluspagreement", "C1-A3", "plusprevnum", 0, "plusppricesched", "C1-P3");
		Fx.wo(wos, "C1-NOPS");
		wos.save();
		MboRemote wo = Fx.set("WORKORDER", "wonum = 'C1-W'").getMbo(0);
		MboSetRemote labs = wo.getMboSet("LABTRANS");
		MboRemote lab = labs.add();
		// A new line copies the owner's agreement, revision, schedule, geocode and customer PO,
		// and its bill price starts at 0.
		assertEquals("C1-A1|0|C1-P1|G1|PO1|0", String.join("|", lab.getString("pluspagreement"), lab.getString("plusprevnum"),
				lab.getString("plusppricesched"), lab.getString("pluspgeocode"), lab.getString("pluspcustponum"), lab.getString("pluspbillprice")));
		lab.setValue("linecost", 200.0);
		// The expected prices match cost raised by the number given with each schedule: 200 with
		// 10 gives 220, 100 with 20 gives 120, and 100 with 50 gives 150.
		assertEquals("220|220", prices(lab));
		labs.add().setValue("linecost", 100.0);
		// a start date change reprices the line
		Fx.put(lab, "plusplineprice", 0.0);
		// The price was zeroed just before, so getting 220 back shows it was recomputed from the
		// cost.
		lab.setValue("startdate", new Date(System.currentTimeMillis() - 3600000L));
		assertEquals("220|220", prices(lab));
		wo.getThisMboSet().save();
		// 330 is this line's 220 plus 110 for the second line, whose cost is 100.
		assertEquals("330|330", String.join("|", Fx.set("WORKORDER", "wonum = 'C1-W'").getMbo(0).getString("pluspactlabprice"),
				Fx.set("WORKORDER", "wonum = 'C1-W'").getMbo(0).getString("plusplabbillpr")));

		MboSetRemote tks = Fx.set(BillTest.TK);
		MboRemote tk = Fx.put(tks.add(), "ticketid", "C1-T", "siteid", "BS", "orgid", "BO", "pluspagreement", "C1-A2", "plusprevnum", 0, "plusppricesched", "C1-P2");
		MboSetRemote tkLabs = tk.getMboSet("LABTRANS");
		MboRemote tkLab = tkLabs.add();
		tkLab.setValue("linecost", 100.0);
		assertEquals("120|120", prices(tkLab));
		// Naming activity C1-ACT prices the line by that work order's schedule C1-P3, not the
		// ticket's C1-P2, so the result is 150 instead of 120.
		MboRemote actLab = Fx.put(tkLabs.add(), "activity", "C1-ACT");
		actLab.setValue("linecost", 100.0);
		assertEquals("150|150", prices(actLab));
		tks.save();
		// 270 is 120 plus 150.
		assertEquals("270|270", Fx.set(BillTest.TK, "ticketid = 'C1-T'").getMbo(0).getString("pluspactlabprice") + "|"
				+ Fx.set(BillTest.TK, "ticketid = 'C1-T'").getMbo(0).getString("plusplabbillpr"));

		// service receipts: new ones, and those the work order has repriced, move its service sums
		MboSetRemote recs = Fx.set("WORKORDER", "wonum = 'C1-W'").getMbo(0).getMboSet("SERVICES");
		Fx.put(recs.add(), "plusplineprice", 110.0, "pluspbillprice", 110.0);
		Fx.put(recs.add(), "plusplineprice", 77.0, "pluspbillprice", 77.0);
		recs.getOwner().getThisMboSet().save();
		recs = Fx.set("WORKORDER", "wonum = 'C1-W'").getMbo(0).getMboSet("SERVICES");
		PlusPServRecTransRemote repriced = (PlusPServRecTransRemote) Fx.put(recs.getMbo(1), "plusplineprice", 90.0, "pluspbillprice", 90.0);
		repriced.setPriceRecalculated(true);
		recs.getOwner().getThisMboSet().save();
		MboRemote saved = Fx.set("WORKORDER", "wonum = 'C1-W'").getMbo(0);
		// 200 is 110 plus 90: the line flagged as repriced replaced its earlier 77 in the sum.
		assertEquals("200|200", saved.getString("pluspactsrvprice") + "|" + saved.getString("pluspsrvbillpr"));

		// a work order without a price schedule prices its labor at nothing
		MboRemote none = Fx.set("WORKORDER", "wonum = 'C1-NOPS'").getMbo(0).getMboSet("LABTRANS").add();
		none.setValue("linecost", 100.0);
		assertEquals("|0", prices(none));
	}
}
