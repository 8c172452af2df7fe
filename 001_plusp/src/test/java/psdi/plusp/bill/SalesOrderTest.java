/*
 * Drives the sales order application bean through its events by handing them to a web client
 * session bound to the bean, then checks the orders and their related rows in the database. Rows
 * are created first and the bean is opened on them; a second session then opens a history order in
 * app link mode.
 */
package psdi.plusp.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.webclient.beans.pluspso.PlusPSalesOrderAppBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/** The sales order application's events. */
class SalesOrderTest {
	/**
	 * Sends an event with no source or value and returns the number that handleEvent gives back,
	 * which the test compares with 1 or 2.
	 */
	private static int event(WebClientSession session, String type) throws Exception {
		return session.handleEvent(new WebClientEvent(type, null, null));
	}

	@Test
	void salesOrderAppEvents() throws Exception {
		Fx.insert("PLUSPPRICES", "PRICESCHEDULE, AGREEMENT, REVISIONNUM, ORGID, STATUS, OBJECTNAME, CUSTOMER", "F1-P", "F1-A", 0, "BO", "APPR", "PLUSPSALESORDER", "F1-C");
		MboSetRemote sos = Fx.set("PLUSPSALESORDER");
		MboRemote so1 = Fx.so(sos, "F1-1", "customer", "F1-C", "staddrnumber", "12", "staddrdirprfx", "N", "staddrstreet", "Main", "staddrsttype", "St",
				"staddrdirsfx", "E", "staddrunitnum", "4");
		Fx.put(so1.getMboSet("PLUSPGBTRANS").add(), "lineprice", 10.0);
		Fx.so(sos, "F1-2", "historyflag", true, "commoditygroup", "CG");
		Fx.so(sos, "F1-3", "status", "APPR");
		sos.save();

		WebClientSession session = new WebClientSession();
		PlusPSalesOrderAppBean bean = new PlusPSalesOrderAppBean();
		new AppInstance(session, "PLUSPSO", bean, Fx.set("PLUSPSALESORDER", "salesordernum like 'F1-%'"));
		bean.initializeApp();
		// Three orders match F1-%, but the bean's set is expected to hold only two.
		assertEquals(2, bean.getMboSet().count());
		assertEquals("F1-1", bean.getMbo().getString("salesordernum"));
		assertEquals(1, event(session, "setStreetAddress"));
		// Built from the number, prefix, street, type and suffix separated by spaces, followed by
		// the unit after ", #".
		assertEquals("12 N Main St E, #4", bean.getMbo().getString("streetaddress"));
		assertEquals(1, event(session, "APPLYCA"));
		// Filled from the approved PLUSPPRICES row inserted above for customer F1-C and object
		// PLUSPSALESORDER.
		assertEquals("F1-A|0|F1-P", bean.getMbo().getString("agreement") + "|" + bean.getMbo().getString("revnum") + "|" + bean.getMbo().getString("pricesched"));
		assertEquals(2, event(session, "SELECTPS"));
		assertTrue(bean.getMbo().isFieldFlagSet("pricesched", 7L));
		assertEquals(1, event(session, "OWNERSHIP"));
		assertEquals("SYSTEM", Fx.set("PLUSPSALESORDER", "salesordernum = 'F1-1'").getMbo(0).getString("owner"));
		assertEquals(1, Fx.set("PLUSPSOOWNERHIST", "salesordernum = 'F1-1'").count());

		bean.setCurrentRow(1);
		// Row 1 must refuse deletion with cannotDeleteSo, while row 0, F1-1, deletes together with
		// its PLUSPGBTRANS line.
		Fx.fails("cannotDeleteSo", () -> event(session, "DELETE"));
		bean.setCurrentRow(0);
		assertEquals(1, event(session, "DELETE"));
		assertEquals(0, Fx.set("PLUSPSALESORDER", "salesordernum = 'F1-1'").count());
		assertEquals(0, Fx.set("PLUSPGBTRANS", "salesordernum = 'F1-1'").count());

		// a history order, opened by an app link, is read only until its history is edited
		WebClientSession linked = new WebClientSession();
		PlusPSalesOrderAppBean histBean = new PlusPSalesOrderAppBean();
		new AppInstance(linked, "PLUSPSO", histBean, Fx.set("PLUSPSALESORDER", "salesordernum = 'F1-2'")).setAppLinkMode(true);
		histBean.initializeApp();
		MboRemote hist = histBean.getMbo();
		assertTrue(hist.isFlagSet(7L));
		assertEquals(1, event(linked, "EDITHIST"));
		// EDITHIST clears flag 7 on the order but leaves it set on commoditygroup.
		assertFalse(hist.isFlagSet(7L));
		assertTrue(hist.isFieldFlagSet("commoditygroup", 7L));
	}
}
