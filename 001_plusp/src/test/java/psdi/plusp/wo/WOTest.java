/*
 * Integration tests of the work order and location extensions, run as a test user on one site and
 * org. A one-time seed creates customers, locations, a service address and an address-system
 * hierarchy in which WTLB sits under WTLA. The tests then drive work orders directly or through
 * PlusPChangeAppBean with events sent to a session. Yes/no/cancel questions are answered by
 * storing input on the shared user and repeating the call, then clearing it. The tests cover
 * defaults from a location, location rules, the bill batch save guard, price totals and quotes,
 * removing a schedule, fees, duplicates and service addresses.
 */
package psdi.plusp.wo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.location.PlusPLocationRemote;
import psdi.plusp.app.location.virtual.PlusPSrvAddrSetRemote;
import psdi.plusp.app.workorder.PlusPWORemote;
import psdi.plusp.app.workorder.PlusPWorkorderUtil;
import psdi.plusp.webclient.beans.pluspwo.PlusPChangeAppBean;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

/** Work orders: defaults, locations and addresses, save guard, totals, quotes, schedules, fees, duplicates. */
public class WOTest
{
	/**
	 * Site and org codes used for every row that the tests create.
	 */
	static final String S = "WTS", O = "WTO";
	/**
	 * The user is shared by every set these tests open, so answers stored with setUserInput reach
	 * any later call until clearUserInput.
	 */
	static UserInfo user = new UserInfo("WTUSER", "WTUSER", true);

	static MboSetRemote set(String obj) throws Exception
	{
		return MXServer.getMXServer().getMboSet(obj, user);
	}

	/** Adds a saved row, values set as data (no checks). */
	static MboRemote row(String obj, String... kv) throws Exception
	{
		MboSetRemote s = set(obj);
		MboRemote m = s.add();
		for (int i = 0; i < kv.length; i += 2)
			m.setValue(kv[i], kv[i + 1], 11L);
		s.save();
		return m;
	}

	/**
	 * Added through the owner's relationship and left unsaved, so it is stored by the owner's
	 * save.
	 */
	static MboRemote child(MboRemote owner, String rel, String... kv) throws Exception
	{
		MboRemote m = owner.getMboSet(rel).add();
		for (int i = 0; i < kv.length; i += 2)
			m.setValue(kv[i], kv[i + 1], 11L);
		return m;
	}

	/** A new work order at the site, its location set as the user does. */
	static MboRemote newWO(MboSetRemote wos, String location) throws Exception
	{
		MboRemote wo = wos.add();
		wo.setValue("siteid", S, 11L);
		wo.setValue("orgid", O, 11L);
		if (location != null)
			wo.setValue("location", location);
		return wo;
	}

	static MboRemote load(String obj, String where) throws Exception
	{
		MboSetRemote s = set(obj);
		s.setWhere(where);
		s.reset();
		// Returns null when nothing matches, which data and agreement use as an existence check.
		return s.getMbo(0);
	}

	static String err(Executable e)
	{
		// Returns only the error key, which the tests compare against the expected refusal.
		return assertThrows(MXException.class, e).getErrorKey();
	}

	@BeforeAll
	static void data() throws Exception
	{
		// The seed is stored once: if its address already exists, the earlier rows are reused.
		if (load("PLUSPSERVADDR", "addresscode = 'WTADDR1'") != null)
			return;
		row("PLUSPCUSTOMER", "customer", "WTC1", "status", "ACTIVE");
		row("PLUSPCUSTOMER", "customer", "WTC2", "status", "INACTIVE");
		row("PLUSPCUSTOMER", "customer", "WTC3", "status", "ACTIVE");
		row("PLUSPSERVADDR", "addresscode", "WTADDR1", "orgid", O, "streetaddress", "1 Main St", "city", "Town", "directions", "Left",
				"latitude", "1.5");
		// WTLA owns the address, cost center CC1 and a charge account. WTLB has only CC2, and WTLX
		// and WTLD have neither.
		row("LOCATIONS", "location", "WTLA", "siteid", S, "orgid", O, "serviceaddresscode", "WTADDR1", "pluspcostcenter", "CC1",
				"pluspcustchacct", "CA1");
		row("LOCATIONS", "location", "WTLB", "siteid", S, "orgid", O, "pluspcostcenter", "CC2");
		row("LOCATIONS", "location", "WTLX", "siteid", S, "orgid", O);
		row("LOCATIONS", "location", "WTLD", "siteid", S, "orgid", O);
		// Each location's responsible customer. WTLX belongs to the inactive WTC2, and WTLD
		// belongs to the other active customer, WTC3.
		String[][] custLoc = { { "WTLA", "WTC1" }, { "WTLB", "WTC1" }, { "WTLX", "WTC2" }, { "WTLD", "WTC3" } };
		for (String[] cl : custLoc)
			row("PLUSPCUSTLOC", "location", cl[0], "siteid", S, "customer", cl[1], "responsible", "Y");
		// In the address system WTLB is a child of WTLA, which is how WTLB gets WTLA's address.
		row("LOCSYSTEM", "systemid", "WTSYS", "siteid", S, "orgid", O, "pluspaddresssystem", "Y");
		row("LOCHIERARCHY", "location", "WTLB", "parent", "WTLA", "systemid", "WTSYS", "siteid", S, "orgid", O);
		row("LOCHIERARCHY", "location", "WTLA", "systemid", "WTSYS", "siteid", S, "orgid", O);
	}

	/** A new work order takes the location's customer and address; its task inherits them and the schedule. */
	@Test
	void newWorkOrderAndTask() throws Exception
	{
		MboSetRemote wos = set("WORKORDER");
		MboRemote wo = newWO(wos, "WTLA");
		assertEquals("WTC1", wo.getString("pluspcustomer"));
		assertEquals("CC1", wo.getString("pluspcostcenter"));
		assertEquals("CA1", wo.getString("pluspcustchacct"));
		assertEquals("1 Main St", wo.getString("pluspstreetaddress"));
		assertEquals("Left", wo.getString("pluspdirections"));
		assertEquals(0.0, wo.getDouble("pluspestlabprice"));
		assertEquals("WAPPR", wo.getString("status"));
		// Agreement keys set on the parent before the task is added are inherited by the task.
		wo.setValue("pluspagreement", "WTAG", 11L);
		wo.setValue("plusppricesched", "WTPS", 11L);
		wo.setValue("plusprevnum", 1, 11L);
		MboRemote task = wo.getMboSet("WOACTIVITY").add();
		assertTrue(task.getBoolean("istask"));
		assertEquals("WTLA", task.getString("location"));
		assertEquals("WTC1", task.getString("pluspcustomer"));
		assertEquals("CC1", task.getString("pluspcostcenter"));
		assertEquals("1 Main St", task.getString("pluspstreetaddress"));
		assertEquals("WTAG", task.getString("pluspagreement"));
		assertEquals(1, task.getInt("plusprevnum"));
		wos.save();
		MboRemote stored = load("WOACTIVITY", "wonum = '" + task.getString("wonum") + "'");
		// The stored task has flag 7L set on its customer PO number, and its parent below does
		// not.
		assertTrue(stored.isFieldFlagSet("pluspcustponum", 7L));
		// opened on its own, the task's new location is still held to its parent's customer
		assertEquals("cantModifyLocation", err(() -> stored.setValue("location", "WTLD")));
		// WTLB has the same customer, so it is accepted and its cost center CC2 is taken.
		stored.setValue("location", "WTLB");
		assertEquals("CC2", stored.getString("pluspcostcenter"));
		assertFalse(load("WORKORDER", "wonum = '" + wo.getString("wonum") + "'").isFieldFlagSet("pluspcustponum", 7L));
	}

	/** Refused locations, the address question, and the inherited address of a location without its own. */
	@Test
	void locationRules() throws Exception
	{
		MboSetRemote wos = set("WORKORDER");
		MboRemote wo = newWO(wos, "WTLA");
		// A location whose customer is inactive is refused.
		assertEquals("locationCustomerNotActive", err(() -> wo.setValue("location", "WTLX")));
		MboRemote task = wo.getMboSet("WOACTIVITY").add();
		assertEquals("cantModifyLocation", err(() -> task.setValue("location", "WTLD")));
		// Clearing the task's location also clears its customer.
		task.setValueNull("location");
		assertTrue(task.isNull("pluspcustomer"));
		wo.setValue("pluspagreement", "WTAG", 11L);
		// Once an agreement is set, a location of another customer is refused. The agreement is
		// cleared before the later changes.
		assertEquals("workOrderAssociateWithCustomerAgreement", err(() -> wo.setValue("location", "WTLD")));
		wo.setValueNull("pluspagreement", 11L);

		// the user's own address is kept (16) or replaced (8) by the one the location inherits
		wo.setValue("pluspstreetaddress", "9 Own Rd", 11L);
		// pluspaddrischanged marks the address as entered by hand, which makes the next location
		// change ask its question.
		wo.setValue("pluspaddrischanged", true, 11L);
		String id = "workOrderRetainOrCopyLocationAddress";
		// The first set throws the question. The answer is then stored on the user and the same
		// set is repeated.
		MXApplicationYesNoCancelException q = assertThrows(MXApplicationYesNoCancelException.class, () -> wo.setValue("location", "WTLB"));
		assertEquals(id, q.getId());
		user.setUserInput(id, 16);
		wo.setValue("location", "WTLB");
		assertEquals("9 Own Rd", wo.getString("pluspstreetaddress"));
		// With the own address kept, the cost center still follows the new location.
		assertEquals("CC2", wo.getString("pluspcostcenter"));
		wo.setValue("pluspaddrischanged", true, 11L);
		user.setUserInput(id, 8);
		wo.setValue("location", "WTLA");
		// Going to WTLA and then back to WTLB with answer 8 applies the inherited address and
		// clears the changed flag.
		wo.setValue("location", "WTLB");
		user.clearUserInput();
		assertEquals("1 Main St", wo.getString("pluspstreetaddress"));
		assertFalse(wo.getBoolean("pluspaddrischanged"));

		// a location of another active customer changes the customer of the work order's labor
		MboRemote lab = child(wo, "LABTRANS", "laborcode", "WTL", "siteid", S, "orgid", O, "pluspcustomer", "WTC1");
		// WTLD's customer is active and no agreement is set, so the change is accepted and it is
		// carried to the labor line.
		wo.setValue("location", "WTLD");
		assertEquals("WTC3", wo.getString("pluspcustomer"));
		assertEquals("WTC3", lab.getString("pluspcustomer"));
		wo.setValueNull("location");
		// Clearing the location blanks the address fields.
		assertEquals("", wo.getString("pluspstreetaddress"));
	}

	/**
	 * Replaced by each bean call, so event always goes to the most recently bound set.
	 */
	static WebClientSession session;

	static PlusPChangeAppBean bean(MboSetRemote wos) throws Exception
	{
		session = new WebClientSession();
		PlusPChangeAppBean bean = new PlusPChangeAppBean();
		// Binds the bean and the set to a session under the app name.
		new AppInstance(session, "PLUSPWO", bean, wos);
		wos.setApp("PLUSPWO");
		return bean;
	}

	static int event(String type) throws Exception
	{
		// Returns the session's result for the event, which the tests compare against 1 or 2.
		return session.handleEvent(new WebClientEvent(type, null, null));
	}

	/** The street address is built from its parts through the bean. */
	@Test
	void streetAddress() throws Exception
	{
		MboSetRemote wos = set("WORKORDER");
		bean(wos);
		MboRemote wo = newWO(wos, null);
		String[] parts = { "pluspstaddrnumber", "12", "pluspstaddrdirprfx", "N", "pluspstaddrstreet", "Main", "pluspstaddrsttype", "St",
				"pluspstaddrunitnum", "4" };
		for (int i = 0; i < parts.length; i += 2)
			wo.setValue(parts[i], parts[i + 1], 11L);
		// Number, prefix, street, type and unit build "12 N Main St #4".
		assertEquals(1, event("setStreetAddress"));
		assertEquals("12 N Main St #4", wo.getString("pluspstreetaddress"));
		wo.setValue("pluspstaddrdirsfx", "E", 11L);
		wo.setValueNull("pluspstaddrnumber", 11L);
		event("setStreetAddress");
		// With a suffix and no number, the unit follows a comma: "N Main St E, #4".
		assertEquals("N Main St E, #4", wo.getString("pluspstreetaddress"));
		assertTrue(session.isRefreshQueued());
	}

	/** A work order in a bill batch is saved only when the user agrees. */
	@Test
	void saveGuard() throws Exception
	{
		MboRemote w = newWO(set("WORKORDER"), null);
		// The bill batch is stored before the guarded set is opened, so the reload holds it.
		w.setValue("pluspbillbatch", "WTBB", 11L);
		w.getThisMboSet().save();
		MboSetRemote wos = set("WORKORDER");
		wos.setWhere("wonum = '" + w.getString("wonum") + "'");
		PlusPChangeAppBean bean = bean(wos);
		MboRemote wo = wos.getMbo(0);
		wo.setValue("description", "changed");
		String id = "pluspwoSaveContinue";
		// A plain save raises the batch question. With answer 4 stored, the save fails with
		// recordNotSaved.
		assertEquals(id, assertThrows(MXApplicationYesNoCancelException.class, () -> wos.save()).getId());
		user.setUserInput(id, 4);
		assertEquals("recordNotSaved", err(() -> wos.save()));
		// the bean takes a refused save as handled; the record stays unsaved
		assertEquals(1, event("SAVE"));
		assertTrue(wo.toBeSaved());
		user.clearUserInput();
		// any other event with pending changes asks to save first
		assertEquals("savecontinue", err(() -> event("VIEWCOSTPR")));
		// leaving the record: the batch question replaces the plain one, and the save then goes through
		assertEquals(id, assertThrows(MXApplicationYesNoCancelException.class, () -> bean.saveYesNoCheck()).getId());
		assertEquals(1, event("SAVE"));
		assertEquals("changed", load("WORKORDER", "wonum = '" + w.getString("wonum") + "'").getString("description"));
		// a status change is saved without asking (the earlier answer no longer counts)
		((PlusPWORemote) wo).setBillBatchWarned(false);
		wo.setValue("status", "APPR", 11L);
		wos.save();
	}

	/** Price totals per resource, with and without children; a quote caps the bill price. */
	@Test
	void totals() throws Exception
	{
		MboSetRemote wos = set("WORKORDER");
		MboRemote wo = newWO(wos, null);
		String k = wo.getString("wonum");
		// Planned labor: cost 100, price 150. Actual labor: cost 80, price 120, bill 110, tax 5.
		child(wo, "WPLABOR", "wonum", k, "siteid", S, "orgid", O, "linecost", "100", "plusplineprice", "150");
		child(wo, "LABTRANS", "siteid", S, "orgid", O, "laborcode", "WTL", "linecost", "80", "plusplineprice", "120", "pluspbillprice",
				"110", "plusptax1amt", "5");
		child(wo, "MATUSETRANS", "refwo", k, "siteid", S, "orgid", O, "linecost", "20", "plusplineprice", "30", "pluspbillprice", "30");
		// Service cost is counted from loadedcost 10, not linecost 1.
		child(wo, "SERVICES", "siteid", S, "orgid", O, "linecost", "1", "loadedcost", "10", "plusplineprice", "15", "pluspbillprice", "15");
		child(wo, "TOOLTRANS", "refwo", k, "siteid", S, "orgid", O, "linecost", "5", "plusplineprice", "8", "pluspbillprice", "8");
		child(wo, "PLUSPWPGENBILL", "wonum", k, "siteid", S, "orgid", O, "lineprice", "25");
		child(wo, "PLUSPGBTRANS", "siteid", S, "orgid", O, "type", "ACTUAL", "lineprice", "40", "billprice", "40", "tax1amt", "2");
		MboRemote task = wo.getMboSet("WOACTIVITY").add();
		// The task's planned 10/12 is added to Labor, giving an estimated 110 and 162.
		child(task, "WPLABOR", "wonum", task.getString("wonum"), "siteid", S, "orgid", O, "linecost", "10", "plusplineprice", "12");
		MboRemote kid = newWO(wos, null);
		kid.setValue("parent", k, 11L);
		// The child's labor price of 60 counts only in the grand totals.
		child(kid, "LABTRANS", "siteid", S, "orgid", O, "laborcode", "WTL", "linecost", "50", "plusplineprice", "60", "pluspbillprice", "60");
		wos.save();
		MboSetRemote view = set("WORKORDER");
		view.setWhere("wonum = '" + k + "'");
		bean(view);
		assertEquals(2, event("VIEWCOSTPR"));
		wo = view.getMbo(0);
		MboSetRemote t = wo.getMboSet("PLUSPWOTOTALS");
		String[] res = { "Labor", "Material", "Service", "Tool", "Fees and Charges", "Total" };
		// Rows are Labor, Material, Service, Tool, Fees and Total. For example, the actual price
		// total 213 = 120 + 30 + 15 + 8 + 40, and the estimated price total 187 = 162 + 25.
		double[][] want = { { 110, 162, 80, 120, 5 }, { 0, 0, 20, 30, 0 }, { 0, 0, 10, 15, 0 }, { 0, 0, 5, 8, 0 }, { 0, 25, 0, 40, 2 },
				{ 110, 187, 115, 213, 7 } };
		String[] cols = { "estimatedcost", "estimatedprice", "actualcost", "actualprice", "totaltranstax" };
		assertEquals(6, t.count());
		for (int i = 0; i < 6; i++)
		{
			assertEquals(res[i], t.getMbo(i).getString("resource"));
			for (int j = 0; j < 5; j++)
				assertEquals(want[i][j], t.getMbo(i).getDouble(cols[j]), res[i] + " " + cols[j]);
		}
		// Bill total 203 = 110 + 30 + 15 + 8 + 40. Grand actual 273 = 213 + 60, and grand bill 263
		// = 203 + 60.
		assertEquals(203, wo.getDouble("plusptotalbillpr"));
		MboSetRemote gr = wo.getMboSet("PLUSPWOGRTOTALS");
		assertEquals(273, gr.getMbo(5).getDouble("actualprice"));
		assertEquals(263, wo.getDouble("pluspgrtotalbillpr"));
		// the bill line's view: this work order only, no grand totals
		PlusPWorkorderUtil.calculateTotals(kid, false);
		assertEquals(60, kid.getDouble("plusptotalbillpr"));

		// quotes: fixed replaces the bill totals; not-to-exceed caps them only when below
		MboRemote quote = child(wo, "QUOTE", "siteid", S, "orgid", O, "type", "QUOTE", "quotetype", "NTE", "quotedprice", "1000");
		((PlusPWORemote) wo).calculateTotals();
		// A not-to-exceed quote of 1000 is above 263, so nothing changes. At 200 both bill totals
		// become 200.
		assertEquals(263, wo.getDouble("pluspgrtotalbillpr"));
		quote.setValue("quotedprice", 200, 11L);
		((PlusPWORemote) wo).calculateTotals();
		assertEquals(200, wo.getDouble("plusptotalbillpr"));
		assertEquals(200, wo.getDouble("pluspgrtotalbillpr"));
		assertEquals(0, t.getMbo(5).getDouble("actualprice"));
		// A fixed quote of 500 replaces both bill totals, even though it is above them.
		quote.setValue("quotetype", "FIXED", 11L);
		quote.setValue("quotedprice", 500, 11L);
		((PlusPWORemote) wo).calculateTotals();
		assertEquals(500, wo.getDouble("plusptotalbillpr"));
		assertEquals(500, wo.getDouble("pluspgrtotalbillpr"));
		// the cap follows the work order's own actual prices, not those of its last child
		MboRemote p2 = newWO(wos, null), kid2 = newWO(wos, null);
		kid2.setValue("parent", p2.getString("wonum"), 11L);
		child(p2, "LABTRANS", "siteid", S, "orgid", O, "laborcode", "WTL", "plusplineprice", "10", "pluspbillprice", "10");
		child(p2, "QUOTE", "siteid", S, "orgid", O, "type", "QUOTE", "quotetype", "FIXED", "quotedprice", "50");
		wos.save();
		((PlusPWORemote) p2).calculateTotals();
		assertEquals(50, p2.getDouble("plusptotalbillpr"));
	}

	static void billLine(String batch, String wonum) throws Exception
	{
		// row saves the batch first, then the bill line is added and saved.
		MboRemote b = row("PLUSPBILLBATCH", "billbatchnum", batch, "orgid", O);
		child(b, "PLUSPBILLBATCH_BILLLINE", "linenum", "1", "refwo", wonum);
		b.getThisMboSet().save();
	}

	/** An approved agreement of customer WTC1 whose schedule allows quotes. */
	static void agreement(String ag) throws Exception
	{
		// Created once and reused on later runs.
		if (load("PLUSPAGREEMENT", "agreement = '" + ag + "'") != null)
			return;
		MboSetRemote ags = set("PLUSPAGREEMENT");
		MboRemote a = ags.add();
		a.setValue("agreement", ag, 11L);
		a.setValue("orgid", O, 11L);
		a.setValue("customer", "WTC1", 11L);
		// The approved status is set as data, without going through changeStatus. The craft rate
		// of 50 is what applySchedule prices with.
		MboRemote ps = child(a, "PLUSPPRICESCHED", "priceschedule", ag + "PS", "allowpricequote", "Y", "customer", "WTC1",
				"objectname", "WORKORDER", "status", "APPR");
		child(ps, "PLUSPCRAFTPRIC", "craft", "WTCRAFT", "internal", "Y", "rate", "50");
		a.setValue("status", "APPR", 11L);
		ags.save();
	}

	static MboRemote woUnder(MboSetRemote wos, String ag) throws Exception
	{
		MboRemote wo = newWO(wos, "WTLA");
		wo.setValue("pluspagreement", ag, 11L);
		wo.setValue("plusppricesched", ag + "PS", 11L);
		wo.setValue("plusprevnum", 0, 11L);
		// Agreement keys are set as data, revision 0, with quotes allowed.
		wo.setValue("pluspallowquote", true, 11L);
		return wo;
	}

	/** A quote is prepared, edited and undone, then accepted onto the work order, its bill lines and its bill prices. */
	@Test
	void quote() throws Exception
	{
		agreement("WTAG6");
		MboSetRemote wos = set("WORKORDER");
		bean(wos);
		MboRemote wo = woUnder(wos, "WTAG6");
		String k = wo.getString("wonum");
		child(wo, "LABTRANS", "siteid", S, "orgid", O, "laborcode", "WTL", "plusplineprice", "400", "pluspbillprice", "400");
		wos.save();
		billLine("WTBB6", k);
		// UPDTQUOTE creates a QUOTE row whose quoted price is editable.
		assertEquals(2, event("UPDTQUOTE"));
		MboRemote quote = wo.getMboSet("QUOTE").getMbo(0);
		assertEquals("QUOTE", quote.getString("type"));
		assertFalse(quote.isFieldFlagSet("quotedprice", 7L));
		quote.setValue("quotetype", "FIXED");
		quote.setValue("quotedprice", 500);
		// The undo clears the quote type and leaves that field editable.
		event("undoQuoteChanges");
		assertTrue(quote.isNull("quotetype"));
		assertFalse(quote.isFieldFlagSet("quotetype", 8L));
		quote.setValue("quotetype", "NTE");
		quote.setValue("quotedprice", 300);
		// Copying moves the type and price onto the work order, the bill line, the quote's bill
		// price and origquoteby. The labor bill price drops to 0 and becomes read-only.
		event("copyQuoteFields");
		assertEquals("NTE", wo.getString("pluspquotetype"));
		assertEquals(300, wo.getDouble("plusporigqprice"));
		assertEquals(300, quote.getDouble("billprice"));
		assertEquals("WTUSER", quote.getString("origquoteby"));
		assertEquals("NTE", wo.getMboSet("$WORKORDER_PLUSPBILLLINE").getMbo(0).getString("quotetype"));
		MboRemote lab = wo.getMboSet("SHOWACTUALLABOR").getMbo(0);
		assertEquals(0, lab.getDouble("pluspbillprice"));
		assertTrue(lab.isFieldFlagSet("pluspbillprice", 7L));
		// a later quote keeps the original one; without quotes allowed the quote is read only
		quote.setValue("quotedprice", 900);
		event("copyQuoteFields");
		assertEquals(300, wo.getDouble("plusporigqprice"));
		assertEquals(0, quote.getDouble("billprice"));
		assertEquals(400, lab.getDouble("pluspbillprice"));
		wo.setValue("pluspallowquote", false, 11L);
		// Without quotes allowed, UPDTQUOTE leaves the quote type read-only.
		event("UPDTQUOTE");
		assertTrue(quote.isFieldFlagSet("quotetype", 7L));
		// MODIFYPS returns 2 and leaves no pending change.
		assertEquals(2, event("MODIFYPS"));
		assertFalse(wo.toBeSaved());
		// a task gets no quote
		MboRemote task = wo.getMboSet("WOACTIVITY").add();
		wo.getThisMboSet().save();
		MboSetRemote tasks = set("WOACTIVITY");
		tasks.setWhere("wonum = '" + task.getString("wonum") + "'");
		bean(tasks);
		// The task opened in its own bean gets no quote row.
		event("UPDTQUOTE");
		assertTrue(tasks.getMbo(0).getMboSet("QUOTE").isEmpty());
	}

	/** Removing the schedule clears it on the work order and its children, drops its fees and reprices. */
	@Test
	void removeSchedule() throws Exception
	{
		agreement("WTAG7");
		MboSetRemote wos = set("WORKORDER");
		MboRemote wo = woUnder(wos, "WTAG7");
		String k = wo.getString("wonum");
		MboRemote kid = woUnder(wos, "WTAG7");
		kid.setValue("parent", k, 11L);
		// Actual fees of 10 added by the schedule and 20 added by hand, plus a planned fee added
		// by the schedule.
		child(wo, "PLUSPGBTRANS", "type", "ACTUAL", "addedbyprsched", "Y", "lineprice", "10");
		child(wo, "PLUSPGBTRANS", "type", "ACTUAL", "lineprice", "20");
		child(wo, "PLUSPWPGENBILL", "wonum", k, "siteid", S, "orgid", O, "addedbyprsched", "Y");
		child(wo, "LABTRANS", "siteid", S, "orgid", O, "laborcode", "WTL", "pluspagreement", "WTAG7", "plusplineprice", "99");
		wos.save();
		PlusPWORemote r = (PlusPWORemote) wo;
		String id = "WTremovePS";
		// The first call raises the question whose id is the second argument. Answer 16 returns
		// false, and 8 removes the schedule.
		assertEquals(id, assertThrows(MXApplicationYesNoCancelException.class, () -> r.removePS("WTbilledPS", id)).getId());
		user.setUserInput(id, 16);
		assertFalse(r.removePS("WTbilledPS", id));
		user.setUserInput(id, 8);
		assertTrue(r.removePS("WTbilledPS", id));
		user.clearUserInput();
		// The schedule is cleared from the order, the allow-quote flag, the child order and the
		// labor line.
		assertTrue(wo.isNull("pluspagreement"));
		assertFalse(wo.getBoolean("pluspallowquote"));
		assertTrue(wo.getMboSet("CHILDREN").getMbo(0).isNull("pluspagreement"));
		MboRemote lab = wo.getMboSet("LABTRANS").getMbo(0);
		assertTrue(lab.isNull("pluspagreement"));
		wos.save();
		// After the save only the fee entered by hand remains, and the planned schedule fee is
		// gone.
		assertEquals(1, wo.getMboSet("PLUSPSHOWACTUALFEECHARGE").count());
		assertNull(load("PLUSPWPGENBILL", "wonum = '" + k + "'"));

		// refused on a task and on a billed work order; a batch not yet billed loses its line
		MboRemote task = wo.getMboSet("WOACTIVITY").add();
		// A task is refused, and a billed line with status APPROVED is refused with
		// woAlreadyBilled.
		assertEquals("cannotDeselectPS", err(() -> ((PlusPWORemote) task).removePS("a", "b")));
		String[] billed = { "pluspbillbatch", "WTBB7", "pluspbbstatus", "BILLED", "pluspbblinestatus", "APPROVED", "pluspbblinenum", "1" };
		for (int i = 0; i < billed.length; i += 2)
			wo.setValue(billed[i], billed[i + 1], 11L);
		assertEquals("woAlreadyBilled", err(() -> r.removePS("WTbilledPS", id)));
		wo.setValue("pluspbbstatus", "INPROGRESS", 11L);
		wo.setValue("pluspbblinestatus", "WAPPR", 11L);
		billLine("WTBB7", k);
		// With the batch in progress, the question id is the first argument. Answer 8 drops the
		// batch from the order and marks its bill line REMOVED.
		MXApplicationYesNoCancelException q = assertThrows(MXApplicationYesNoCancelException.class, () -> r.removePS("WTbilledPS", id));
		assertEquals("WTbilledPS", q.getId());
		user.setUserInput("WTbilledPS", 8);
		assertTrue(r.removePS("WTbilledPS", id));
		user.clearUserInput();
		assertTrue(wo.isNull("pluspbillbatch"));
		assertEquals("REMOVED", wo.getMboSet("$WO_BILLLINE").getMbo(0).getString("status"));
	}

	/** Fees may be edited by the status settings; planned fees are copied to actuals and follow the work order's delete. */
	@Test
	void fees() throws Exception
	{
		// Fees are editable in WAPPR by this setting, and APPR, which has no setting, is refused.
		row("WPEDITSETTING", "orgid", O, "status", "WAPPR", "pluspeditfees", "Y");
		MboSetRemote wos = set("WORKORDER");
		MboRemote wo = newWO(wos, null);
		PlusPWORemote r = (PlusPWORemote) wo;
		assertTrue(r.canAddEditFeesCharges());
		wo.setValue("status", "APPR", 11L);
		assertEquals("cannotAddRowFeesAndChargesTabIsReadOnly", err(() -> r.canAddEditFeesCharges()));
		MboSetRemote plan = wo.getMboSet("PLUSPWPGENBILL");
		child(wo, "PLUSPWPGENBILL", "wonum", wo.getString("wonum"), "siteid", S, "orgid", O, "type", "ACTUAL", "description", "Visit",
				"lineprice", "35");
		// The planned fee is copied to the actual fees with its description and price.
		r.copyPlanFeeChargeToGBTransSet(plan);
		MboRemote fee = wo.getMboSet("PLUSPSHOWACTUALFEECHARGE").getMbo(0);
		assertEquals("Visit", fee.getString("description"));
		assertEquals(35, fee.getDouble("lineprice"));
		wos.save();
		// Deleting the work order marks its planned fees, and undelete clears the mark.
		wo.delete();
		assertTrue(plan.getMbo(0).toBeDeleted());
		wo.undelete();
		assertFalse(plan.getMbo(0).toBeDeleted());
	}

	/** A duplicate leaves out the billing and schedule fields and takes only the fees entered by hand. */
	@Test
	void duplicate() throws Exception
	{
		MboSetRemote wos = set("WORKORDER");
		MboRemote wo = woUnder(wos, "WTAG10");
		String k = wo.getString("wonum");
		wo.setValue("description", "Pump", 11L);
		wo.setValue("pluspcustponum", "PO1", 11L);
		child(wo, "PLUSPWPGENBILL", "wonum", k, "siteid", S, "orgid", O, "description", "Manual");
		child(wo, "PLUSPWPGENBILL", "wonum", k, "siteid", S, "orgid", O, "description", "Sched", "addedbyprsched", "Y");
		wos.save();
		// The copy keeps the description and location, drops the agreement and customer PO, and
		// after saving holds only the fee entered by hand.
		MboRemote copy = wo.duplicate();
		assertEquals("Pump", copy.getString("description"));
		assertEquals("WTLA", copy.getString("location"));
		assertTrue(copy.isNull("pluspagreement"));
		assertTrue(copy.isNull("pluspcustponum"));
		wos.save();
		MboSetRemote fees = load("WORKORDER", "wonum = '" + copy.getString("wonum") + "'").getMboSet("PLUSPWPGENBILL");
		assertEquals(1, fees.count());
		assertEquals("Manual", fees.getMbo(0).getString("description"));
	}

	/** The change bean applies the customer's approved schedule and reprices the labor. */
	@Test
	void applySchedule() throws Exception
	{
		agreement("WTAG11");
		MboSetRemote wos = set("WORKORDER");
		MboRemote wo = newWO(wos, "WTLA");
		child(wo, "LABTRANS", "siteid", S, "orgid", O, "laborcode", "WTL", "craft", "WTCRAFT", "regularhrs", "2", "linecost", "60");
		wos.save();
		bean(wos);
		// APPLYPS attaches WTAG11 and its schedule, and reprices labor at 2 h × 50 = 100.
		assertEquals(1, event("APPLYPS"));
		assertEquals("WTAG11", wo.getString("pluspagreement"));
		assertEquals("WTAG11PS", wo.getString("plusppricesched"));
		MboRemote lab = wo.getMboSet("LABTRANS").getMbo(0);
		assertEquals("WTAG11", lab.getString("pluspagreement"));
		assertEquals(100, lab.getDouble("plusplineprice"));
	}

	/** A duplicated location keeps the service address, locked until saved. */
	@Test
	void duplicateLocation() throws Exception
	{
		MboRemote loc = load("LOCATIONS", "location = 'WTLA'");
		// The copied location shows the address read-only with flag 7L until saved. The stored
		// copy keeps the same address code.
		MboRemote copy = loc.duplicate();
		copy.setValue("location", "WTLA2", 11L);
		MboRemote addr = copy.getMboSet("PLUSPSRVADD").getMbo(0);
		assertEquals("1 Main St", addr.getString("streetaddress"));
		assertTrue(addr.isFieldFlagSet("city", 7L));
		copy.getThisMboSet().save();
		assertFalse(addr.isFieldFlagSet("city", 7L));
		assertEquals("WTADDR1", load("LOCATIONS", "location = 'WTLA2'").getString("serviceaddresscode"));
	}

	/** A location without an address shows its nearest ancestor's; edits go back to the address; a new address is made. */
	@Test
	void serviceAddress() throws Exception
	{
		MboSetRemote locs = set("LOCATIONS");
		locs.setWhere("location in ('WTLB', 'WTLD') and siteid = '" + S + "'");
		locs.setOrderBy("location");
		MboRemote lb = locs.getMbo(0), ld = locs.getMbo(1);
		// WTLB has no own address, so its one shown row comes from WTLA and records WTLA and the
		// address code as its source.
		PlusPSrvAddrSetRemote shown = (PlusPSrvAddrSetRemote) lb.getMboSet("PLUSPSRVADD");
		assertEquals(1, shown.count());
		MboRemote addr = shown.getMbo(0);
		assertEquals("1 Main St", addr.getString("streetaddress"));
		assertEquals("WTLA", addr.getString("addressfromloc"));
		assertEquals("WTADDR1", addr.getString("ancestorsaddress"));
		addr.setValue("city", "Uptown");
		// true writes the edited city back to the shared address, while false leaves the stored
		// city unchanged.
		shown.copyToServiceAddress(true);
		addr.getMboSet("PLUSPSERVADDR").save();
		assertEquals("Uptown", load("PLUSPSERVADDR", "addresscode = 'WTADDR1'").getString("city"));
		addr.setValue("city", "Town");
		shown.copyToServiceAddress(false);
		addr.getMboSet("PLUSPSERVADDR").save();
		assertEquals("Uptown", load("PLUSPSERVADDR", "addresscode = 'WTADDR1'").getString("city"));

		// a location outside the address system gets a blank address, then a new one of its own
		PlusPSrvAddrSetRemote own = (PlusPSrvAddrSetRemote) ld.getMboSet("PLUSPSRVADD");
		// WTLD is outside the address system, so its row starts blank.
		MboRemote blank = own.getMbo(0);
		assertEquals("", blank.getString("streetaddress"));
		blank.setValue("addresscode", "WTADDR2");
		blank.setValue("description", "Depot");
		blank.setValue("orgid", O);
		blank.setValue("streetaddress", "2 Side St");
		MboRemote made = blank.getMboSet("PLUSPSERVADDR").add();
		made.setValue("orgid", O, 11L);
		own.copyAllAddressFields(blank, made);
		// The new address is built from the blank row and then linked to the location, so after
		// the save WTLD refers to WTADDR2.
		own.createNewServiceAddress(blank, made);
		((PlusPLocationRemote) ld).setupServiceAddressCode(made, 11L);
		locs.save();
		assertEquals("WTADDR2", load("LOCATIONS", "location = 'WTLD'").getString("serviceaddresscode"));
		assertEquals("2 Side St", load("PLUSPSERVADDR", "addresscode = 'WTADDR2'").getString("streetaddress"));
		assertEquals("2 Side St", own.setupServiceAddress().getString("streetaddress"));
	}
}
