/*
 * Integration tests of the customer agreement objects, run on the live server as the system user.
 * The helpers open a set or a filtered set, build and save a draft agreement that has one term
 * line and one schedule with a craft rate, reload a stored revision by key, and approve by
 * changing status and then saving. Each test uses its own agreement keys. Most checks reload after
 * a save, so they read the stored row and the field flags that its saved status sets, not the
 * object still in memory. The other custagree tests reuse these helpers through a static import.
 */
package psdi.plusp.custagree;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.pluspcustagree.PlusPAgreementRemote;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Customer agreements: create, open, status, revise, duplicate, delete, terms, billed totals. */
public class AgreementTest {

	/**
	 * Each call opens a new set under the system user, so rows are read and written with that
	 * user's rights and are not shared between calls.
	 */
	static MboSetRemote set(String object) throws Exception {
		return MXServer.getMXServer().getMboSet(object, MXServer.getMXServer().getSystemUserInfo());
	}

	/**
	 * The where clause must be set before reset, because reset is what runs the query. Callers
	 * build the where text by concatenation, with string keys in single quotes.
	 */
	static MboSetRemote find(String object, String where) throws Exception {
		MboSetRemote s = set(object);
		s.setWhere(where);
		s.reset();
		return s;
	}

	/** A saved DRAFT agreement with one term line and one price schedule holding a craft price. */
	static PlusPAgreementRemote agreement(String agreement, String customer) throws Exception {
		MboSetRemote s = set("PLUSPAGREEMENT");
		MboRemote a = s.add();
		a.setValue("agreement", agreement);
		a.setValue("orgid", "ORG1");
		a.setValue("customer", customer);
		a.setValue("description", agreement + " agreement");
		// The term line, the schedule and its craft price are added through relationships, so the
		// single save of the agreement's set below stores all of them.
		a.getMboSet("PLUSPAGMTTERMS").add().setValue("description", "Net 30");
		MboRemote ps = a.getMboSet("PLUSPPRICESCHED").add();
		ps.setValue("priceschedule", "PS1");
		ps.setValue("objectname", "WORKORDER");
		// The ELEC rate of 50 is the figure the apply and pricing tests multiply by hours, for
		// example 3 h giving 150.
		MboRemote cp = ps.getMboSet("PLUSPCRAFTPRIC").add();
		cp.setValue("craft", "ELEC");
		cp.setValue("rate", 50.0);
		s.save();
		// Returns the reloaded revision 0 rather than a, so callers get the stored row, for
		// example with the customer already read-only.
		return (PlusPAgreementRemote) find("PLUSPAGREEMENT", "agreement='" + agreement + "' and revisionnum=0").getMbo(0);
	}

	/**
	 * All revisions share the agreement key, so revisionnum picks one of them. getMbo(0) gives
	 * null when no such revision exists.
	 */
	static PlusPAgreementRemote reload(String agreement, int rev) throws Exception {
		return (PlusPAgreementRemote) find("PLUSPAGREEMENT", "agreement='" + agreement + "' and revisionnum=" + rev).getMbo(0);
	}

	static void approve(MboRemote a) throws Exception {
		((PlusPAgreementRemote) a).changeStatus("APPR", new Date(), "ok", 0L);
		// The status change is only stored by this save of the agreement's own set. The memo "ok"
		// is what the status history check reads back.
		a.getThisMboSet().save();
	}

	@Test
	public void createAgreements() throws Exception {
		MboSetRemote s = set("PLUSPAGREEMENT");
		MboRemote a = s.add();
		// A freshly added row already has its defaults: DRAFT, revision 0, a zero total, the
		// current user in changedby, and a start date.
		assertEquals("DRAFT", a.getString("status"));
		assertEquals(0, a.getInt("revisionnum"));
		assertEquals(0.0, a.getDouble("pretaxtotal"));
		assertEquals(MXServer.getMXServer().getSystemUserInfo().getUserName(), a.getString("changedby"));
		assertFalse(a.isNull("startdate"));
		a.setValue("agreement", "CA1");
		a.setValue("orgid", "ORG1");
		a.setValue("customer", "CUST1");
		MboRemote b = s.add();
		b.setValue("agreement", "CA2");
		b.setValue("orgid", "ORG1");
		// Both rows are in one set, so the refused save stores neither, and the count at the end
		// shows that only the last save wrote them.
		assertThrows(MXException.class, () -> s.save()); // the customer is required
		b.setValue("customer", "CUST1"); // a refused save leaves the customer open
		// Clearing the defaulted start date shows the date is checked again at save, not only
		// filled at add.
		b.setValueNull("startdate");
		assertThrows(MXException.class, () -> s.save()); // the start date is required
		b.setValue("startdate", new Date());
		s.save();
		assertEquals(2, find("PLUSPAGREEMENT", "agreement in ('CA1','CA2') and status='DRAFT'").count());
	}

	@Test
	public void openLocksFieldsByStatus() throws Exception {
		MboRemote a = agreement("CB1", "CUST1");
		assertTrue(a.isFieldFlagSet("customer", MboConstants.READONLY));
		assertTrue(a.isFieldFlagSet("startdate", 8L));
		a.setValue("description", "changed");
		// Turning on end-of-cycle billing with a day of 15 results, after the save, in a null and
		// read-only billendday.
		a.setValue("endbillcycle", true);
		a.setValue("billendday", 15);
		a.getThisMboSet().save();
		a = reload("CB1", 0);
		assertTrue(a.isNull("billendday"));
		assertTrue(a.isFieldFlagSet("billendday", MboConstants.READONLY));
		approve(a);
		MboRemote appr = reload("CB1", 0);
		// appr is a separate effectively final local so that the lambdas can capture it. Once
		// approved, header edits, new schedules, new terms and edits to existing terms are all
		// refused.
		assertThrows(MXException.class, () -> appr.setValue("description", "again"));
		assertThrows(MXException.class, () -> appr.getMboSet("PLUSPPRICESCHED").add());
		assertThrows(MXException.class, () -> appr.getMboSet("PLUSPAGMTTERMS").add());
		assertThrows(MXException.class, () -> appr.getMboSet("PLUSPAGMTTERMS").getMbo(0).setValue("description", "x"));
	}

	@Test
	public void changeStatus() throws Exception {
		MboRemote a = agreement("CC1", "CUST1");
		// CLOSE is refused directly from DRAFT.
		assertThrows(MXException.class, () -> ((PlusPAgreementRemote) a).changeStatus("CLOSE", new Date(), "no", 0L));
		approve(a);
		MboRemote saved = reload("CC1", 0);
		assertEquals("APPR", saved.getString("status"));
		// Approval cascades to the schedule, and the history row keeps the memo and the revision
		// number.
		assertEquals("APPR", saved.getMboSet("PLUSPPRICESCHED").getMbo(0).getString("status"));
		MboRemote hist = find("PLUSPAGMTSTATUS", "agreement='CC1' and status='APPR'").getMbo(0);
		assertEquals("ok", hist.getString("memo"));
		assertEquals(0, hist.getInt("revisionnum"));
		// an approval before the start date waits to start, and so do its schedules
		MboRemote later = agreement("CC2", "CUST1");
		// 5 × 86,400,000 ms puts the start date five days ahead, so the approval ends in WSTART
		// for the header and for its schedule.
		later.setValue("startdate", new Date(System.currentTimeMillis() + 5 * 86400000L));
		approve(later);
		assertEquals("WSTART", reload("CC2", 0).getString("status"));
		assertEquals("WSTART", reload("CC2", 0).getMboSet("PLUSPPRICESCHED").getMbo(0).getString("status"));
	}

	@Test
	public void reviseAgreement() throws Exception {
		PlusPAgreementRemote a = agreement("CD1", "CUST1");
		// A draft cannot be revised; only after approval does canRevise become true.
		assertFalse(a.canRevise());
		approve(a);
		a = reload("CD1", 0);
		assertTrue(a.canRevise());
		assertFalse(a.isPendingRevision());
		// The new revision is returned in memory as PNDREV with the description copied. Saving the
		// original's set below stores it as revision 1.
		PlusPAgreementRemote rev = a.reviseAgreement("more craft", null);
		assertEquals("PNDREV", rev.getString("status"));
		assertEquals("CD1 agreement", rev.getString("description"));
		a.getThisMboSet().save();
		assertTrue(reload("CD1", 0).isPendingRevision());
		rev = reload("CD1", 1);
		assertEquals("more craft", rev.getString("revisioncomments"));
		// Copied children carry the agreement key, and the copied craft price carries revision 1
		// and the same rate of 50.
		assertEquals("CD1", rev.getMboSet("PLUSPAGMTTERMS").getMbo(0).getString("agreement"));
		MboRemote ps = rev.getMboSet("PLUSPPRICESCHED").getMbo(0);
		assertEquals("PNDREV", ps.getString("status"));
		MboRemote cp = ps.getMboSet("PLUSPCRAFTPRIC").getMbo(0);
		assertEquals("CD1", cp.getString("agreement"));
		assertEquals(1, cp.getInt("revisionnum"));
		assertEquals(50.0, cp.getDouble("rate"));
		// Approving revision 1 moves revision 0 to REVISED with historyflag set, a history memo
		// and a REVISED schedule, while revision 1 becomes APPR.
		approve(rev);
		MboRemote old = reload("CD1", 0);
		assertEquals("REVISED", old.getString("status"));
		assertTrue(old.getBoolean("historyflag"));
		assertEquals("Replaced by a new revision", find("PLUSPAGMTSTATUS", "agreement='CD1' and status='REVISED'").getMbo(0).getString("memo"));
		assertEquals("REVISED", old.getMboSet("PLUSPPRICESCHED").getMbo(0).getString("status"));
		assertEquals("APPR", reload("CD1", 1).getString("status"));
	}

	@Test
	public void duplicateAndDelete() throws Exception {
		MboRemote a = agreement("CE1", "CUST1");
		// The copy starts at revision 0 with a blank description, and its key must be set before
		// saving.
		MboRemote copy = a.duplicate();
		assertEquals(0, copy.getInt("revisionnum"));
		assertEquals("", copy.getString("description"));
		copy.setValue("agreement", "CE2");
		copy.setValue("description", "copy");
		// Saving the original's set also stores the copy, since the reload of CE2 finds it.
		a.getThisMboSet().save();
		MboRemote ps = reload("CE2", 0).getMboSet("PLUSPPRICESCHED").getMbo(0);
		// The copied schedule is back in DRAFT, its craft price is rekeyed to CE2, and its one
		// term line is carried over.
		assertEquals("DRAFT", ps.getString("status"));
		assertEquals("CE2", ps.getMboSet("PLUSPCRAFTPRIC").getMbo(0).getString("agreement"));
		assertEquals(1, reload("CE2", 0).getMboSet("PLUSPAGMTTERMS").count());
		// an approved agreement cannot be deleted; a draft goes with its schedules, details, terms and history
		approve(a);
		MboRemote appr = reload("CE1", 0);
		// Deleting an approved agreement throws, while the draft is marked by delete and removed
		// by the save.
		assertThrows(MXException.class, () -> appr.delete());
		MboRemote draft = reload("CE2", 0);
		draft.delete();
		draft.getThisMboSet().save();
		// These are object names, not relationship names, for example PLUSPPSCRAFTPRIC for the
		// PLUSPCRAFTPRIC rows, and every one of them must be empty for CE2.
		for (String o : new String[] { "PLUSPAGREEMENT", "PLUSPPRICESCHED", "PLUSPPSCRAFTPRIC", "PLUSPAGREETERMS", "PLUSPAGMTSTATUS" })
			assertEquals(0, find(o, "agreement='CE2'").count(), o);
		// a cancelled agreement goes too, with its read-only term lines
		MboRemote cancelled = agreement("CE3", "CUST1");
		((PlusPAgreementRemote) cancelled).changeStatus("CANCEL", new Date(), "no", 0L);
		cancelled.getThisMboSet().save();
		// Reloading works on the stored CANCEL row, whose term lines are read-only, and the count
		// shows that those lines are deleted anyway.
		cancelled = reload("CE3", 0);
		cancelled.delete();
		cancelled.getThisMboSet().save();
		assertEquals(0, find("PLUSPAGREETERMS", "agreement='CE3'").count());
	}

	@Test
	public void termLines() throws Exception {
		MboSetRemote lib = set("TERM");
		// Each row is termid, description and canedit as "1" or "0".
		String[][] terms = { { "CF-T1", "Payment in 30 days", "1" }, { "CF-T2", "Fixed wording", "0" } };
		for (String[] t : terms) {
			MboRemote term = lib.add();
			term.setValue("termid", t[0]);
			term.setValue("orgid", "ORG1");
			term.setValue("description", t[1]);
			term.setValue("canedit", t[2].equals("1"));
		}
		lib.save();
		PlusPAgreementRemote a = agreement("CF1", "CUST1");
		MboSetRemote pick = find("TERM", "termid like 'CF-T%'");
		// getMbo returns null past the end, which ends the loop. Both library terms are selected
		// before copyTerms.
		for (int i = 0; pick.getMbo(i) != null; i++)
			pick.getMbo(i).select();
		a.copyTerms(pick);
		MboSetRemote lines = a.getMboSet("PLUSPAGMTTERMS");
		// Three lines: the helper's "Net 30" plus the two copied terms.
		assertEquals(3, lines.count());
		// The order of the copied lines is not assumed, so the non-editable term is looked up
		// among the first two lines.
		MboRemote fixed = lines.getMbo(0).getString("termid").equals("CF-T2") ? lines.getMbo(0) : lines.getMbo(1);
		// A sum of 60 fits sequence numbers 10, 20 and 30 without fixing which line holds which.
		assertEquals(60, lines.getMbo(0).getInt("seqnum") + lines.getMbo(1).getInt("seqnum") + lines.getMbo(2).getInt("seqnum"));
		// A term with canedit false arrives with its description and termid read-only.
		assertTrue(fixed.isFieldFlagSet("description", MboConstants.READONLY));
		assertTrue(fixed.isFieldFlagSet("termid", MboConstants.READONLY));
		a.getThisMboSet().save();
		// a duplicate sequence number is refused at save
		lines = reload("CF1", 0).getMboSet("PLUSPAGMTTERMS");
		lines.getMbo(0).setValue("seqnum", lines.getMbo(1).getInt("seqnum"));
		MboSetRemote dup = lines;
		// The lines belong to the agreement, so the save goes through the owner's set. dup is an
		// effectively final alias for the lambda.
		assertThrows(MXException.class, () -> dup.getOwner().getThisMboSet().save());
	}

	@Test
	public void billedTotals() throws Exception {
		PlusPAgreementRemote a = agreement("CG1", "CUST1");
		// Increments add up, so 100 + 20.5 gives 120.5, and the revised pre-tax and tax totals
		// keep their own fields.
		a.incrementPreTaxTotal(100.0);
		a.incrementPreTaxTotal(20.5);
		a.incrementRevPreTaxTotal(80.0);
		a.incrementTaxTotal(12.0);
		a.getThisMboSet().save();
		MboRemote saved = reload("CG1", 0);
		assertEquals(120.5, saved.getDouble("pretaxtotal"));
		assertEquals(80.0, saved.getDouble("revpretaxtotal"));
		assertEquals(12.0, saved.getDouble("totaltax"));
	}
}
