/*
 * Runs bill lines and bill batches against the server's business objects. Each test builds source
 * work orders, tickets and sales orders and then a batch through batch and line, which write with
 * modifier 11 and leave saving to the caller. Each test then saves and reloads by where clause to
 * check what was derived. vals joins attribute strings with "|" so one assertion covers many
 * fields, and each test's keys carry their own prefix (B1 to B6).
 */
package psdi.plusp.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.pluspbill.PlusPBillLine;
import psdi.plusp.app.pluspbill.virtual.PlusPBillPriceSet;
import psdi.server.MXServer;

/** Bill lines, bill batches and bill price edits. */
class BillTest {
	static final String TK = "SR";

	private static MboRemote batch(MboSetRemote batches, String num) throws Exception {
		return Fx.put(batches.add(), "billbatchnum", num, "orgid", "BO");
	}

	/**
	 * The line number is written before the extra pairs, and nothing here checks that it is unique
	 * within the batch.
	 */
	private static MboRemote line(MboRemote batch, int num, Object... av) throws Exception {
		return Fx.put(Fx.put(batch.getMboSet("PLUSPBILLBATCH_BILLLINE").add(), "linenum", num), av);
	}

	/**
	 * The separator depends on the length built so far, so an empty first value drops the next
	 * separator ("" then "x" gives "x"), while a trailing empty value still adds one, as in "1
	 * Main St|Springfield|US|".
	 */
	private static String vals(MboRemote m, String... attrs) throws Exception {
		StringBuilder s = new StringBuilder();
		for (String a : attrs)
			s.append(s.length() == 0 ? "" : "|").append(m.getString(a));
		return s.toString();
	}

	/** A work order with one labor line (cost 60, price 100, bill 90) and one actual fee (50, tax 5). */
	private static MboRemote pricedWO(MboSetRemote wos, String wonum) throws Exception {
		MboRemote wo = Fx.wo(wos, wonum);
		Fx.put(wo.getMboSet("LABTRANS").add(), "linecost", 60.0, "plusplineprice", 100.0, "pluspbillprice", 90.0);
		// With the labor line this gives a work-order line cost 60, price 100 + 50 = 150, bill 90
		// + 50 = 140 and tax 5, the "60|150|140|5" case below.
		Fx.put(wo.getMboSet("PLUSPGBTRANS").add(), "type", "ACTUAL", "lineprice", 50.0, "billprice", 50.0, "tax1amt", 5.0);
		return wo;
	}

	@Test
	void lineHeaderRefreshedFromItsSourceOnLoad() throws Exception {
		MboSetRemote wos = Fx.set("WORKORDER");
		Fx.wo(wos, "B1-W", "description", "Pump repair");
		MboSetRemote sos = Fx.set("PLUSPSALESORDER");
		Fx.so(sos, "B1-SO", "description", "Parts");
		// first is one day (86400000 ms) before later, so the two completion entries differ.
		Date first = new Date(System.currentTimeMillis() - 86400000L), later = new Date();
		MboSetRemote wst = wos.getMbo(0).getMboSet("WOSTATUS");
		// The COMP entries are added latest first, and datecompleted is expected to be first: the
		// earliest completion, not the last added.
		for (Object[] s : new Object[][] {{"WAPPR", new Date(0)}, {"COMP", later}, {"COMP", first}})
			Fx.put(wst.add(), "status", s[0], "changedate", s[1]);
		Fx.st(sos.getMbo(0)).changeStatus("COMPLETE", later, null, 0L);
		wos.save();
		sos.save();
		MboSetRemote batches = Fx.set("PLUSPBILLBATCH");
		MboRemote b = batch(batches, "B1");
		MboRemote l = line(b, 1, "refwo", "B1-W");
		// A new line takes its batch number and org from the batch, starts in WAPPR and records
		// SYSTEM, the user of Fx.set, as changedby.
		assertEquals("B1|BO|WAPPR|SYSTEM", vals(l, "billbatchnum", "orgid", "status", "changedby"));
		line(b, 2, "salesordernum", "B1-SO");
		line(b, 3, "salesordernum", "B1-NONE");
		batches.save();
		// Reading the lines back through a new set is what fills order, class, description and
		// datecompleted from each source.
		MboSetRemote loaded = Fx.set("PLUSPBILLLINE", "billbatchnum = 'B1'");
		assertEquals("B1-W|WORKORDER|Pump repair", vals(loaded.getMbo(0), "order", "class", "description"));
		assertEquals(first, loaded.getMbo(0).getDate("datecompleted"));
		assertEquals("B1-SO|SALESORDER|Parts", vals(loaded.getMbo(1), "order", "class", "description"));
		assertEquals(later, loaded.getMbo(1).getDate("datecompleted"));
		// a missing source only gives the order number
		assertEquals("B1-NONE||", vals(loaded.getMbo(2), "order", "class", "description"));
	}

	@Test
	void lineTotalsFromWorkOrderTicketAndSalesOrder() throws Exception {
		MboSetRemote wos = Fx.set("WORKORDER");
		pricedWO(wos, "B2-W");
		MboRemote quoted = pricedWO(wos, "B2-Q");
		// A FIXED quote of 500 replaces the bill sum of 140 but leaves agreed price 150 and cost
		// 60, as the second case expects.
		Fx.put(quoted.getMboSet("PLUSPGBTRANS").add(), "type", "QUOTE", "quotetype", "FIXED", "quotedprice", 500.0, "billprice", 500.0);
		wos.save();
		MboSetRemote tks = Fx.set(TK);
		MboRemote tk = Fx.put(tks.add(), "ticketid", "B2-T", "siteid", "BS", "orgid", "BO");
		Fx.put(tk.getMboSet("LABTRANS").add(), "linecost", 30.0, "plusplineprice", 40.0, "pluspbillprice", 35.0, "plusptax1amt", 2.0);
		tks.save();
		MboSetRemote sos = Fx.set("PLUSPSALESORDER");
		MboSetRemote fees = Fx.so(sos, "B2-SO").getMboSet("PLUSPGBTRANS");
		// The fees sum to price 100 + 50 = 150, bill 100 + 40 = 140 and tax 10 + 1 = 11, since
		// both tax1amt and tax2amt count; with no labor the cost stays 0.
		Fx.put(fees.add(), "lineprice", 100.0, "billprice", 100.0, "tax1amt", 10.0);
		Fx.put(fees.add(), "lineprice", 50.0, "billprice", 40.0, "tax2amt", 1.0);
		sos.save();
		MboSetRemote batches = Fx.set("PLUSPBILLBATCH");
		MboRemote b = batch(batches, "B2");
		Object[][] cases = {{"refwo", "B2-W", "60|150|140|5"}, {"refwo", "B2-Q", "60|150|500|5"},
				{"ticketid", "B2-T", "30|40|35|2"}, {"salesordernum", "B2-SO", "0|150|140|11"}};
		for (int i = 0; i < cases.length; i++) {
			// Every line gets the ticket's class whatever its source, with line numbers 1 to 4.
			MboRemote l = line(b, i + 1, cases[i][0], cases[i][1], "ticketclass", tk.getString("class"));
			((PlusPBillLine) l).calculateTotals();
			assertEquals(cases[i][2], vals(l, "totalcost", "agreedprice", "billedprice", "totaltranstax"), (String) cases[i][1]);
		}
		// A REMOVED line on the same sales order totals 0 throughout, though its source still has
		// fees.
		MboRemote removed = line(b, 9, "salesordernum", "B2-SO", "status", "REMOVED");
		((PlusPBillLine) removed).calculateTotals();
		assertEquals("0|0|0|0", vals(removed, "totalcost", "agreedprice", "billedprice", "totaltranstax"));
		// price details: an NTE quote under the bill sum caps the total
		MboRemote plain = b.getMboSet("PLUSPBILLBATCH_BILLLINE").getMbo(b.getMboSet("PLUSPBILLBATCH_BILLLINE").count() - 1);
		MboRemote nte = line(b, 10, "refwo", "B2-W", "quotetype", "NTE", "quotedprice", 120.0);
		for (MboRemote l : new MboRemote[] {plain, nte}) {
			PlusPBillPriceSet prices = (PlusPBillPriceSet) l.getMboSet("PLUSPBILLLINE_BILLPRICE");
			prices.calculatePriceDetails();
			// Each line gives six price rows: the first bill price is 100 and the sixth is the
			// Total row; the NTE line's quoted 120 is below 150, so its total bill is 120.
			assertEquals(6, prices.count());
			assertEquals(l == nte ? "100|Total|150|120" : "100|Total|150|150", prices.getMbo(0).getString("billprice") + "|"
					+ vals(prices.getMbo(5), "resource", "agreedprice", "billprice"));
		}
		// the pre-bill view of the batch fills its lines' price details as they load
		batches.save();
		MboRemote pre = Fx.set("PLUSPPREBILLB", "billbatchnum = 'B2'").getMbo(0).getMboSet("PLUSPBILLBATCH_BILLLINE").getMbo(0);
		MboSetRemote details = pre.getMboSet("PLUSPBILLLINE_BILLPRICE");
		assertEquals("B2-W|6|Total|150|150", pre.getString("refwo") + "|" + details.count() + "|" + vals(details.getMbo(5), "resource", "agreedprice", "billprice"));
	}

	@Test
	void lineStatusMatrixHistoryAndBatchTotals() throws Exception {
		MboSetRemote batches = Fx.set("PLUSPBILLBATCH");
		// The preset batch totals equal the two lines: 100 + 200, 10 + 20, and 330 in all.
		MboRemote b = Fx.put(batch(batches, "B3"), "pretaxtotal", 300.0, "totaltax", 30.0, "batchtotal", 330.0);
		line(b, 1, "billedprice", 100.0, "totaltranstax", 10.0);
		line(b, 2, "billedprice", 200.0, "totaltranstax", 20.0);
		batches.save();
		b = Fx.set("PLUSPBILLBATCH", "billbatchnum = 'B3'").getMbo(0);
		MboSetRemote lines = b.getMboSet("PLUSPBILLBATCH_BILLLINE");
		MboRemote l1 = lines.getMbo(0), l2 = lines.getMbo(1);
		Date now = MXServer.getMXServer().getDate();
		Fx.st(l2).changeStatus("HOLD", now, "on hold", 0L);
		assertEquals("100|10|110", vals(b, "pretaxtotal", "totaltax", "batchtotal"));
		MboRemote hist = l2.getMboSet("PLUSPBILLLINE_LINESTHIST").getMbo(0);
		// The history row records the new status and memo, the batch's status INPROGRESS at that
		// moment, and the line number.
		assertEquals("HOLD|on hold|INPROGRESS|2", vals(hist, "status", "memo", "batchstatus", "linenum"));
		// An APPROVED line still counts, so the pretax total stays 100.
		Fx.st(l1).changeStatus("APPROVED", now, null, 0L);
		assertEquals("100", b.getString("pretaxtotal"));
		Fx.st(l2).changeStatus("WAPPR", now, null, 0L);
		assertEquals("300|30|330", vals(b, "pretaxtotal", "totaltax", "batchtotal"));
		Fx.fails("invalidstatuschange", () -> Fx.st(l1).changeStatus("DISPUTE", now, null, 0L));
		// REMOVED is reached only with the modifier 11 itself, not any modifier with its bits
		Fx.fails("invalidstatuschange", () -> Fx.st(l2).changeStatus("REMOVED", now, null, 2L));
		Fx.st(l2).changeStatus("REMOVED", now, null, 11L);
		assertEquals("100", b.getString("pretaxtotal"));
		b.getThisMboSet().save();
		MboRemote reloaded = Fx.set("PLUSPBILLLINE", "billbatchnum = 'B3' and linenum = 2").getMbo(0);
		assertEquals("REMOVED", reloaded.getString("status"));
		assertTrue(reloaded.isFlagSet(7L));
		assertEquals(3, reloaded.getMboSet("PLUSPBILLLINE_LINESTHIST").count());
		// calculated line amounts reach the batch, which then follows each status change
		MboSetRemote wos = Fx.set("WORKORDER");
		pricedWO(wos, "B3-W");
		wos.save();
		// Both lines of batch B3-C point at the same work order, so each adds bill 140 and tax 5:
		// 280|10|290.
		MboRemote c = batch(Fx.set("PLUSPBILLBATCH"), "B3-C");
		for (int i = 1; i <= 2; i++)
			((PlusPBillLine) line(c, i, "refwo", "B3-W")).calculateTotals();
		assertEquals("280|10|290", vals(c, "pretaxtotal", "totaltax", "batchtotal"));
		MboSetRemote cl = c.getMboSet("PLUSPBILLBATCH_BILLLINE");
		Fx.st(cl.getMbo(0)).changeStatus("APPROVED", now, null, 0L);
		Fx.st(cl.getMbo(1)).changeStatus("APPROVED", now, null, 0L);
		assertEquals("280|10|290", vals(c, "pretaxtotal", "totaltax", "batchtotal"));
		Fx.st(cl.getMbo(0)).changeStatus("HOLD", now, null, 0L);
		assertEquals("140|5|145", vals(c, "pretaxtotal", "totaltax", "batchtotal"));
	}

	@Test
	void batchStatusBilledStampsDatesTotalsAndSources() throws Exception {
		// Revisions 0 and 1 of agreement B4-A both carry schedule B4-P with zero markup.
		Fx.priceSched("B4-A", 0, "B4-P", 0);
		Fx.priceSched("B4-A", 1, "B4-P", 0);
		Fx.insert("PLUSPCUSTOMER", "CUSTOMER, STATUS", "B4-C", "ACTIVE");
		MboSetRemote wos = Fx.set("WORKORDER");
		Fx.wo(wos, "B4-W", "pluspbillbatch", "B4");
		wos.save();
		MboSetRemote sos = Fx.set("PLUSPSALESORDER");
		Fx.so(sos, "B4-SO", "billbatch", "B4");
		sos.save();
		MboSetRemote tks = Fx.set(TK);
		Fx.put(tks.add(), "ticketid", "B4-T", "siteid", "BS", "orgid", "BO", "pluspbillbatch", "B4");
		tks.save();
		MboSetRemote batches = Fx.set("PLUSPBILLBATCH");
		MboRemote b = Fx.put(batch(batches, "B4"), "customer", "B4-C", "agreement", "B4-A");
		line(b, 1, "refwo", "B4-W", "status", "APPROVED", "revnum", 0, "pricesched", "B4-P", "billedprice", 100.0, "totaltranstax", 10.0);
		line(b, 2, "status", "RESOLVED", "revnum", 1, "pricesched", "B4-P", "billedprice", 50.0, "totaltranstax", 5.0);
		line(b, 3, "status", "HOLD", "revnum", 1, "pricesched", "B4-P", "billedprice", 999.0, "totaltranstax", 99.0);
		batches.save();
		MboRemote bb = Fx.set("PLUSPBILLBATCH", "billbatchnum = 'B4'").getMbo(0);
		Date now = MXServer.getMXServer().getDate();
		// A new batch cannot go straight to BILLED; it passes through PREBILL and REVIEWED first.
		Fx.fails("invalidstatuschange", () -> Fx.st(bb).changeStatus("BILLED", now, null, 0L));
		Fx.st(bb).changeStatus("PREBILL", now, "pre", 0L);
		Fx.st(bb).changeStatus("REVIEWED", now, "ok", 0L);
		assertEquals("SYSTEM", bb.getString("reviewedby"));
		Fx.st(bb).changeStatus("BILLED", now, "billed", 0L);
		Fx.fails("invalidstatuschange", () -> Fx.st(bb).changeStatus("INPROGRESS", now, null, 0L));
		assertNotNull(bb.getDate("lastbilldate"));
		bb.getThisMboSet().save();
		assertEquals("BILLED|BILLED|BILLED", Fx.set("WORKORDER", "wonum = 'B4-W'").getMbo(0).getString("pluspbbstatus") + "|"
				+ Fx.set("PLUSPSALESORDER", "salesordernum = 'B4-SO'").getMbo(0).getString("bbstatus") + "|"
				+ Fx.set(TK, "ticketid = 'B4-T'").getMbo(0).getString("pluspbbstatus"));
		assertNotNull(Fx.set("PLUSPCUSTOMER", "customer = 'B4-C'").getMbo(0).getDate("lastbilldate"));
		MboSetRemote agr = Fx.set("PLUSPAGREEMENT", "agreement = 'B4-A'");
		agr.setOrderBy("revisionnum");
		agr.reset();
		assertEquals("100|100|10", vals(agr.getMbo(0), "revpretaxtotal", "pretaxtotal", "totaltax"));
		assertEquals("50|150|15", vals(agr.getMbo(1), "revpretaxtotal", "pretaxtotal", "totaltax"));
		MboSetRemote ps = Fx.set("PLUSPPRICESCHED", "priceschedule = 'B4-P'");
		ps.setOrderBy("revisionnum");
		ps.reset();
		// Each schedule revision sums its own lines: 100 and 10 for revision 0, 50 and 5 for
		// revision 1.
		assertEquals("100|10|50|5", vals(ps.getMbo(0), "totalcost", "totaltax") + "|" + vals(ps.getMbo(1), "totalcost", "totaltax"));
		MboSetRemote hist = Fx.set("PLUSPLINESTHIST", "billbatchnum = 'B4' and linenum = 3 and memo = 'billed'");
		// Billing also writes a history row for the held line, keeping its HOLD status beside
		// batch status BILLED.
		assertEquals("HOLD|BILLED", vals(hist.getMbo(0), "status", "batchstatus"));
		assertEquals(3, Fx.set("PLUSPBATCHSTHIST", "billbatchnum = 'B4'").count());
		// bit 2 of the modifier skips the matrix
		MboRemote other = batch(Fx.set("PLUSPBILLBATCH"), "B4-2");
		Fx.st(other).changeStatus("REVIEWED", now, null, 2L);
		assertEquals("REVIEWED", other.getString("status"));
	}

	@Test
	void batchCustomerCopiesBillToAndListsActiveOnly() throws Exception {
		Fx.insert("PLUSPCUSTOMER", "CUSTOMER, STATUS, BILLTOSTREETADD, BILLTOCITY, BILLTOCOUNTRY", "B5-C1", "ACTIVE", "1 Main St", "Springfield", "US");
		Fx.insert("PLUSPCUSTOMER", "CUSTOMER, STATUS", "B5-C2", "INACTIVE");
		MboRemote b = Fx.put(batch(Fx.set("PLUSPBILLBATCH"), "B5"), "agreement", "OLD");
		// setValue without a modifier runs the customer field's handling, which copies the bill-to
		// address and empties the agreement set to OLD above.
		b.setValue("customer", "B5-C1");
		assertEquals("1 Main St|Springfield|US|", vals(b, "billtostreetaddr", "billtocity", "billtocountry", "agreement"));
		StringBuilder listed = new StringBuilder();
		MboSetRemote list = b.getList("customer");
		for (int i = 0; list.getMbo(i) != null; i++)
			listed.append(list.getMbo(i).getString("customer")).append(' ');
		// The space after B5-C1 keeps a longer number such as B5-C10 from matching.
		assertTrue(listed.toString().contains("B5-C1 ") && !listed.toString().contains("B5-C2"));
		Fx.fails("notvalidvalue", () -> b.setValue("customer", "B5-NONE"));
	}

	@Test
	void billPriceEditMovesLineAndBatchTotals() throws Exception {
		MboSetRemote wos = Fx.set("WORKORDER");
		pricedWO(wos, "B6-W");
		pricedWO(wos, "B6-H");
		wos.save();
		MboSetRemote batches = Fx.set("PLUSPBILLBATCH");
		MboRemote b = Fx.put(batch(batches, "B6"), "pretaxtotal", 140.0, "totaltax", 5.0, "batchtotal", 145.0);
		MboRemote l = line(b, 1, "refwo", "B6-W", "billedprice", 140.0, "totaltranstax", 5.0);
		MboRemote held = line(b, 2, "refwo", "B6-H", "status", "HOLD", "billedprice", 140.0, "totaltranstax", 5.0);
		MboRemote lab = l.getMboSet("PLUSPBILLLINE_LABTRANS").getMbo(0);
		lab.setValue("pluspbillprice", 80.0);
		lab.setValue("plusptax1amt", 3.0);
		assertTrue(lab.getBoolean("plusppriceadj"));
		assertEquals("130|8", vals(l, "billedprice", "totaltranstax"));
		assertEquals("130|8|138", vals(b, "pretaxtotal", "totaltax", "batchtotal"));
		// The held line's fee drops from 50 to 20, so its bill falls to 110 while the batch pretax
		// total stays 130.
		held.getMboSet("PLUSPBILLLINE_GBT").getMbo(0).setValue("billprice", 20.0);
		assertEquals("110|130", held.getString("billedprice") + "|" + b.getString("pretaxtotal"));
		batches.save();
		// edited from its work order, the fee finds its bill line through the batch's lines
		MboRemote fee = Fx.set("WORKORDER", "wonum = 'B6-W'").getMbo(0).getMboSet("PLUSPGBTRANS").getMbo(0);
		// Bill 50 to 60 adds 10 to the saved line's 130 and the batch's 130, giving 140|140.
		fee.setValue("billprice", 60.0);
		fee.getOwner().getThisMboSet().save();
		assertEquals("140|140", Fx.set("PLUSPBILLLINE", "billbatchnum = 'B6' and linenum = 1").getMbo(0).getString("billedprice") + "|"
				+ Fx.set("PLUSPBILLBATCH", "billbatchnum = 'B6'").getMbo(0).getString("pretaxtotal"));
	}
}
