/*
 * Prices fees and charges on sales orders and work orders against the seeded schedule B7-P. A
 * schedule-priced COUNT or USAGE fee gains a FIXED child line. The tests then cover deletion and
 * lock rules, the bill batch save prompt and the fees bean. fee sets the calculation before the
 * other values and then calls updateLinePrice, so each fee it returns is already priced.
 */
package psdi.plusp.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.pluspbill.PlusPGBTransRemote;
import psdi.plusp.app.pluspcustagree.PlusPPriceSchedSetRemote;
import psdi.plusp.webclient.beans.pluspso.PlusPFeesChargesBean;
import psdi.plusp.webclient.beans.pluspso.PlusPSalesOrderAppBean;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.session.WebClientSession;

/** Fees and charges, and the fees and charges bean. */
class FeesTest {
	/**
	 * Seeds once the tiers the tests price against: class B7-CL 0-10 at 2 each plus fixed 30 and
	 * 11 up at 1.5 plus 40; meter B7-M 0-100 at 1 with no fixed price and 101-1000 at 0.5 plus 25;
	 * KPI B7-K target 100, caution 80, alert 50, caution band 90 to 95.
	 */
	@BeforeAll
	static void schedule() throws Exception {
		Fx.priceSched("B7-A", 0, "B7-P", 0);
		String cols = "ORGID, AGREEMENT, REVISIONNUM, PRICESCHEDULE, RANGEFROM, RANGETO, UNITPRICE, FIXEDPRICE, TRANSTYPE, ";
		Fx.insert("PLUSPPSASSETMGT", cols + "CLASSSTRUCTUREID", "BO", "B7-A", 0, "B7-P", 0, 10, 2, 30, "ACTUAL", "B7-CL");
		Fx.insert("PLUSPPSASSETMGT", cols + "CLASSSTRUCTUREID", "BO", "B7-A", 0, "B7-P", 11, null, 1.5, 40, "ACTUAL", "B7-CL");
		Fx.insert("PLUSPPSASSETUSE", cols + "METERNAME", "BO", "B7-A", 0, "B7-P", 0, 100, 1, 0, null, "B7-M");
		Fx.insert("PLUSPPSASSETUSE", cols + "METERNAME", "BO", "B7-A", 0, "B7-P", 101, 1000, 0.5, 25, "ACTUAL", "B7-M");
		Fx.insert("PLUSPPSASSETPERF", "ORGID, AGREEMENT, REVISIONNUM, PRICESCHEDULE, KPINAME, TARGETPRICE, CAUTIONPRICE, ALERTPRICE",
				"BO", "B7-A", 0, "B7-P", "B7-K", 100, 80, 50);
		Fx.insert("KPIMAIN", "KPINAME, CAUTIONMIN, CAUTIONMAX", "B7-K", 90, 95);
	}

	private static MboRemote order(MboSetRemote sos, String num, String status) throws Exception {
		return Fx.so(sos, num, "status", status, "agreement", "B7-A", "revnum", 0, "pricesched", "B7-P", "geocode", "G7", "custponum", "PO7");
	}

	private static MboRemote fee(MboSetRemote fees, String calc, Object... av) throws Exception {
		MboRemote f = fees.add();
		f.setValue("calculation", calc);
		Fx.put(f, av);
		((PlusPGBTransRemote) f).updateLinePrice();
		return f;
	}

	@Test
	void feesPricedFromScheduleWithFixedChildLine() throws Exception {
		MboSetRemote sos = Fx.set("PLUSPSALESORDER");
		MboRemote so = order(sos, "B7-SO1", "WAPPR");
		MboSetRemote fees = so.getMboSet("PLUSPGBTRANS");
		MboRemote count = fees.add();
		// A new fee copies order number, site, geocode, PO, agreement and schedule from its order,
		// and starts as an ACTUAL, ENTERED fee priced 0 that the schedule did not add.
		assertEquals("B7-SO1|BS|ACTUAL|G7|PO7|B7-A|B7-P|ENTERED|0|N", String.join("|", count.getString("salesordernum"), count.getString("siteid"),
				count.getString("type"), count.getString("geocode"), count.getString("custponum"), count.getString("agreement"),
				count.getString("pricesched"), count.getString("calculation"), count.getString("lineprice"), count.getString("addedbyprsched")));
		// Switching from ENTERED to COUNT clears flag 7 on classcount and sets flag 8 there and
		// flag 7 on kpiname and lineprice.
		assertTrue(count.isFieldFlagSet("classcount", 7L));
		count.setValue("calculation", "COUNT");
		assertFalse(count.isFieldFlagSet("classcount", 7L));
		assertTrue(count.isFieldFlagSet("classcount", 8L) && count.isFieldFlagSet("kpiname", 7L) && count.isFieldFlagSet("lineprice", 7L));
		assertEquals(4, count.getList("calculation").count()); // every mode of the domain but FIXED
		Fx.fails("notvalidvalue", () -> count.setValue("calculation", "B7-NONE"));
		Fx.put(count, "classstructureid", "B7-CL", "hierarchypath", "B7", "classcount", 5.0, "classcounttot", 12.0);
		((PlusPGBTransRemote) count).updateLinePrice();
		// Total 12 falls in the 11-up tier, and the count 5 is priced at its 1.5: 5 × 1.5 = 7.5;
		// the bill price follows.
		assertEquals(7.5, count.getDouble("lineprice"));
		assertEquals(7.5, count.getDouble("billprice"));
		// usage: a bounded tier that misses is passed over, the next one prices the line
		MboRemote usage = fee(fees, "USAGE", "metername", "B7-M", "meterreading", 40.0, "meterreadingtot", 500.0);
		// Total 500 misses 0-100 and lands in 101-1000, so reading 40 at 0.5 gives 20.
		assertEquals(20.0, usage.getDouble("lineprice"));
		sos.save();
		MboSetRemote saved = Fx.set("PLUSPGBTRANS", "salesordernum = 'B7-SO1'");
		assertEquals(4, saved.count());
		for (MboRemote parent : new MboRemote[] {count, usage}) {
			MboRemote child = ((PlusPGBTransRemote) saved.getMboForUniqueId(parent.getUniqueIDValue())).getChild(saved);
			assertEquals(parent == count ? 40.0 : 25.0, child.getDouble("lineprice"));
			assertEquals("FIXED|Y|ACTUAL", child.getString("calculation") + "|" + child.getString("addedbyprsched") + "|" + child.getString("type"));
		}
	}

	@Test
	void kpiPriceByCautionBandAndTiersReplacingChild() throws Exception {
		MboSetRemote fees = order(Fx.set("PLUSPSALESORDER"), "B7-SO2", "WAPPR").getMboSet("PLUSPGBTRANS");
		// Measurement and expected price: 80 is below the band 90-95 and gets the target 100, 92
		// inside it gets the caution 80, 97 above it gets the alert 50.
		double[][] kpi = {{80, 100}, {92, 80}, {97, 50}};
		for (double[] k : kpi)
			assertEquals(k[1], fee(fees, "KPI", "kpiname", "B7-K", "kpimeasurement", k[0]).getDouble("lineprice"));
		MboRemote count = fee(fees, "COUNT", "classstructureid", "B7-CL", "hierarchypath", "B7", "classcount", 4.0, "classcounttot", 8.0);
		// Total 8 picks tier 0-10: 4 × 2 = 8, with a child at its fixed 30.
		assertEquals(8.0, count.getDouble("lineprice"));
		MboRemote first = ((PlusPGBTransRemote) count).getChild(fees);
		assertEquals(30.0, first.getDouble("lineprice"));
		Fx.put(count, "classcounttot", 50.0);
		((PlusPGBTransRemote) count).updateLinePrice();
		// Raising the total to 50 moves the fee to the 11-up tier: the old child is marked for
		// deletion and a new one carries 40.
		assertTrue(first.toBeDeleted());
		assertEquals(40.0, ((PlusPGBTransRemote) count).getChild(fees).getDouble("lineprice"));
		// no tier for the class: price 0 and no child
		MboRemote none = fee(fees, "COUNT", "classstructureid", "B7-XX", "classcount", 4.0, "classcounttot", 8.0);
		assertEquals(0.0, none.getDouble("lineprice"));
		assertNull(((PlusPGBTransRemote) none).getChild(fees));
	}

	@Test
	void applyingTheScheduleGivesEachNewFeeItsOwnChild() throws Exception {
		// Approved schedule B7-P2 for customer B7-C on sales orders, with one open-ended tier at 2
		// plus fixed 30; the order names the customer but no agreement.
		Fx.insert("PLUSPPRICES", "PRICESCHEDULE, AGREEMENT, REVISIONNUM, ORGID, STATUS, OBJECTNAME, CUSTOMER", "B7-P2", "B7-A2", 0, "BO", "APPR", "PLUSPSALESORDER", "B7-C");
		Fx.insert("PLUSPPSASSETMGT", "ORGID, AGREEMENT, REVISIONNUM, PRICESCHEDULE, RANGEFROM, UNITPRICE, FIXEDPRICE, TRANSTYPE, CLASSSTRUCTUREID",
				"BO", "B7-A2", 0, "B7-P2", 0, 2, 30, "ACTUAL", "B7-CL");
		MboRemote so = Fx.so(Fx.set("PLUSPSALESORDER"), "B7-SO4", "customer", "B7-C");
		MboSetRemote fees = so.getMboSet("PLUSPGBTRANS");
		MboRemote[] counts = new MboRemote[2];
		for (int i = 0; i < 2; i++) {
			counts[i] = fees.add();
			counts[i].setValue("calculation", "COUNT");
			Fx.put(counts[i], "classstructureid", "B7-CL", "classcount", i + 1.0, "classcounttot", 1.0);
		}
		((PlusPPriceSchedSetRemote) so.getMboSet("PLUSPPRICESCHED")).apply(so);
		// Applying prices both COUNT fees, 1 × 2 and 2 × 2, and gives each its own child: four
		// rows in all.
		assertEquals(4, fees.count());
		for (int i = 0; i < 2; i++) {
			assertEquals(2.0 * (i + 1), counts[i].getDouble("lineprice"));
			assertNotNull(((PlusPGBTransRemote) counts[i]).getChild(fees));
		}
	}

	@Test
	void deselectDeleteAndLockRules() throws Exception {
		MboSetRemote sos = Fx.set("PLUSPSALESORDER");
		MboSetRemote fees = order(sos, "B7-SO3", "WAPPR").getMboSet("PLUSPGBTRANS");
		MboRemote count = fee(fees, "COUNT", "classstructureid", "B7-CL", "hierarchypath", "B7", "classcount", 5.0, "classcounttot", 5.0);
		MboRemote entered = Fx.put(fee(fees, "ENTERED"), "lineprice", 70.0);
		MboRemote child = ((PlusPGBTransRemote) count).getChild(fees);
		// A child added by the schedule refuses a plain delete and undelete, while delete with
		// modifier 2 goes through.
		Fx.fails("cannotDeleteFeeAddedByPrSched", () -> child.delete());
		child.delete(2L);
		Fx.fails("cannotDeleteFeeAddedByPrSched", () -> child.undelete());
		((PlusPGBTransRemote) count).deselectPS();
		((PlusPGBTransRemote) entered).deselectPS();
		// Deselecting clears the COUNT fee's price, agreement and schedule but leaves the ENTERED
		// fee's 70, which was written after pricing.
		assertEquals("0|||70", count.getString("lineprice") + "|" + count.getString("agreement") + "|" + count.getString("pricesched") + "|" + entered.getString("lineprice"));
		sos.save();
		// a fee without an owner saves as it is
		MboSetRemote loose = Fx.set("PLUSPGBTRANS");
		Fx.put(loose.add(), "siteid", "BS", "description", "B7-LOOSE");
		loose.save();
		assertEquals(1, Fx.set("PLUSPGBTRANS", "description = 'B7-LOOSE'").count());
		// the calculation fields follow only an owner waiting for approval (or closed)
		MboSetRemote wos = Fx.set("WORKORDER");
		MboRemote f = Fx.wo(wos, "B7-W2", "status", "APPR").getMboSet("PLUSPGBTRANS").add();
		f.setValue("calculation", "COUNT");
		// The work order is APPR, so COUNT leaves flag 7 on classcount, unlike the WAPPR sales
		// order above.
		assertTrue(f.isFieldFlagSet("classcount", 7L));
		// an order no longer waiting for approval locks its fees
		MboRemote so = Fx.set("PLUSPSALESORDER", "salesordernum = 'B7-SO3'").getMbo(0);
		Fx.put(so, "status", "APPR");
		so.getThisMboSet().save();
		// Flag 7 shows on the fee read through the APPR order, not on the same fee read from its
		// own set.
		assertTrue(Fx.set("PLUSPSALESORDER", "salesordernum = 'B7-SO3'").getMbo(0).getMboSet("PLUSPGBTRANS").getMbo(0).isFlagSet(7L));
		assertFalse(Fx.set("PLUSPGBTRANS", "salesordernum = 'B7-SO3'").getMbo(0).isFlagSet(7L));
	}

	@Test
	void feeOfWorkOrderInBillBatchAsksBeforeSaving() throws Exception {
		MboSetRemote wos = Fx.set("WORKORDER");
		Fx.wo(wos, "B7-W1", "pluspbillbatch", "B7-BB", "pluspgeocode", "G1");
		wos.save();
		MboRemote wo = Fx.set("WORKORDER", "wonum = 'B7-W1'").getMbo(0);
		MboRemote f = Fx.put(wo.getMboSet("PLUSPGBTRANS").add(), "type", "ACTUAL");
		assertEquals("B7-W1|G1", f.getString("wonum") + "|" + f.getString("geocode"));
		f.setValue("lineprice", 15.0);
		// The work order is in a bill batch, so saving a fee change raises a yes/no/cancel
		// question instead of saving.
		MXApplicationYesNoCancelException ask = org.junit.jupiter.api.Assertions.assertThrows(MXApplicationYesNoCancelException.class, () -> wo.getThisMboSet().save());
		psdi.security.UserInfo user = MXServer.getMXServer().getSystemUserInfo();
		try {
			// The answer is stored on the system user under the question id: 4 refuses with
			// recordNotSaved, 2 lets the save go through.
			user.setUserInput(ask.getId(), 4);
			Fx.fails("recordNotSaved", () -> wo.getThisMboSet().save());
			user.setUserInput(ask.getId(), 2);
			wo.getThisMboSet().save();
		} finally {
			// Clearing in finally keeps a stored answer from reaching later saves by the same
			// system user.
			user.clearUserInput();
		}
		assertEquals(15.0, Fx.set("PLUSPGBTRANS", "wonum = 'B7-W1'").getMbo(0).getDouble("lineprice"));
	}

	@Test
	void feesBeanAddsOnWaitingOrderOnlyAndTogglesTheChild() throws Exception {
		MboSetRemote sos = Fx.set("PLUSPSALESORDER");
		MboRemote wappr = order(sos, "F2-SO1", "WAPPR");
		MboRemote appr = order(sos, "F2-SO2", "APPR");
		WebClientSession session = new WebClientSession();
		AppInstance app = new AppInstance(session, "PLUSPSO", new PlusPSalesOrderAppBean(), sos);
		PlusPFeesChargesBean bean = new PlusPFeesChargesBean();
		bean.setup(session, app, wappr.getMboSet("PLUSPGBTRANS"));
		// On the WAPPR order addrow adds a row and returns 1, and setting its calculation through
		// the bean queues a refresh.
		assertEquals(1, bean.addrow());
		bean.setValue(0, "calculation", "COUNT", 0L);
		assertTrue(session.isRefreshQueued());
		// Count 2 of total 2 is priced at 2 each, giving 4, with a child at 30.
		MboRemote count = Fx.put(bean.getMbo(), "classstructureid", "B7-CL", "hierarchypath", "B7", "classcount", 2.0, "classcounttot", 2.0);
		((PlusPGBTransRemote) count).updateLinePrice();
		bean.setCurrentRow(0);
		MboRemote child = ((PlusPGBTransRemote) count).getChild(bean.getMboSet());
		// The first toggle marks the fee and its child for deletion; the second restores the fee
		// with its price 4 and a child.
		assertEquals(1, bean.toggledeleterow());
		assertTrue(count.toBeDeleted() && child.toBeDeleted());
		assertEquals(1, bean.toggledeleterow());
		assertFalse(count.toBeDeleted());
		assertNotNull(((PlusPGBTransRemote) count).getChild(bean.getMboSet()));
		assertEquals(4.0, count.getDouble("lineprice"));
		PlusPFeesChargesBean other = new PlusPFeesChargesBean();
		other.setup(session, app, appr.getMboSet("PLUSPGBTRANS"));
		// On the APPR order addrow fails with canOnlyAddFeesToWAPPRSo and leaves no row behind.
		Fx.fails("canOnlyAddFeesToWAPPRSo", () -> other.addrow());
		assertEquals(0, appr.getMboSet("PLUSPGBTRANS").count());
	}
}
