/*
 * Tests response plans: their defaults and field rules, the escalation each plan owns, status
 * changes, deletion and duplication, and applying a plan to tickets, work orders and sales orders.
 * The setup creates reference organizations, sites, calendars, templates and actions in the
 * database once. Helper methods build draft plans, move them to ACTIVE and call the plan set's
 * apply on a subject. Each test uses its own plan and customer names, and the customer helpers
 * come from CustomerTest.
 */
package psdi.plusp.cust;

import static org.junit.jupiter.api.Assertions.*;
import static psdi.plusp.cust.CustomerTest.*;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.plusp.app.plusprespplan.PlusPResponsePlanSet;
import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreementSet;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Response plans, calendars and escalations. */
public class ResponsePlanTest {

	/**
	 * Adds one row, sets its fields from name/value pairs with flag 11, and saves it at once; av
	 * must hold an even count, or the loop reads past its end.
	 */
	static void row(String object, String... av) throws Exception {
		MboSetRemote s = set(object);
		MboRemote m = s.add();
		for (int i = 0; i < av.length; i += 2) m.setValue(av[i], av[i + 1], 11L);
		s.save();
	}

	@BeforeAll
	static void reference() throws Exception {
		// The setup runs only when RPORG is missing, so rows created by an earlier run are reused
		// rather than inserted twice.
		if (find("ORGANIZATION", "orgid = 'RPORG'") != null) return;
		row("ORGANIZATION", "orgid", "RPORG", "active", "Y");
		row("ORGANIZATION", "orgid", "RPOLD", "active", "N");
		row("SITE", "siteid", "RPS1", "orgid", "RPORG", "active", "Y");
		row("SITE", "siteid", "RPS2", "orgid", "RPORG", "active", "N");
		row("LOCATIONS", "location", "RPL1", "siteid", "RPS1", "description", "Hall");
		row("CALENDAR", "calnum", "RPCAL", "orgid", "RPORG");
		row("CALENDAR", "calnum", "RPNIGHT", "orgid", "RPORG");
		row("SHIFT", "shiftnum", "DAY", "orgid", "RPORG");
		row("SHIFT", "shiftnum", "NONE", "orgid", "RPORG");
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Only RPCAL gets a work period, for DAY on today's date, so RPNIGHT has none;
		// applyToTicket and fieldLookups rely on that difference.
		row("WORKPERIOD", "calnum", "RPCAL", "orgid", "RPORG", "shiftnum", "DAY", "workdate", today, "starttime", "00:00", "endtime", "00:00");
		// One template for each of the classes SR, PROBLEM and INCIDENT lets the template lookup
		// and apply tests tell the classes apart.
		row("TKTEMPLATE", "templateid", "RPT1", "class", "SR", "ownergroup", "TGRP");
		row("TKTEMPLATE", "templateid", "RPT2", "class", "PROBLEM");
		row("TKTEMPLATE", "templateid", "RPT3", "class", "INCIDENT");
		// Of the three actions, only RPA1 is an APPLY action on SR, which the action-group lookup
		// in fieldLookups expects to find alone.
		row("ACTION", "action", "RPA1", "type", "APPLY", "objectname", "SR");
		row("ACTION", "action", "RPA2", "type", "GROUP", "objectname", "SR");
		row("ACTION", "action", "RPA3", "type", "APPLY", "objectname", "WORKORDER");
		row("COMMTEMPLATE", "templateid", "RPC1", "status", "ACTIVE", "objectname", "SR", "usewith", "ALL");
		row("COMMTEMPLATE", "templateid", "RPC2", "status", "ACTIVE", "objectname", "WORKORDER", "usewith", "ALL");
	}

	/**
	 * Adds an unsaved plan; the pairs are set with flag 11 before objectname, which is set last
	 * through a plain setValue.
	 */
	static MboRemote plan(MboSetRemote plans, String sanum, String objectname, String... av) throws Exception {
		MboRemote rp = plans.add();
		rp.setValue("sanum", sanum);
		for (int i = 0; i < av.length; i += 2) rp.setValue(av[i], av[i + 1], 11L);
		rp.setValue("objectname", objectname);
		return rp;
	}

	/**
	 * Creates a plan, saves it as a draft, moves it to ACTIVE and saves again; the returned row
	 * belongs to that saved set.
	 */
	static MboRemote active(String sanum, String objectname, String... av) throws Exception {
		MboSetRemote plans = set("PLUSPRESPPLAN");
		MboRemote rp = plan(plans, sanum, objectname, av);
		plans.save();
		((StatefulMboRemote) rp).changeStatus("ACTIVE", new Date(), null);
		plans.save();
		return rp;
	}

	/**
	 * Asks the subject's PLUSPRESPPLAN set to apply a plan to it and returns the plan numbers it
	 * reports, which the tests compare as arrays.
	 */
	static String[] apply(MboRemote subject) throws Exception {
		return ((PlusPServiceAgreementSet) subject.getMboSet("PLUSPRESPPLAN")).apply(subject);
	}

	@Test
	public void createAndOpen() throws Exception {
		MboSetRemote plans = set("PLUSPRESPPLAN");
		MboRemote rp = plans.add();
		assertEquals("DRAFT", rp.getString("status"));
		assertEquals("RP", rp.getString("servicetype"));
		assertEquals(9999, rp.getInt("ranking"));
		assertThrows(MXException.class, plans::save); // sanum is required
		rp.setValue("sanum", "RP-H1");
		rp.setValue("objectname", "SR");
		// For SR the ticket template field is open and the job plan field is read only; WORKORDER
		// reverses that, and PLUSPSALESORDER closes both along with the calendar.
		assertFalse(rp.isFieldFlagSet("applytktemplate", MboConstants.READONLY));
		assertTrue(rp.isFieldFlagSet("applyjobplan", MboConstants.READONLY));
		assertFalse(rp.isFieldFlagSet("calendar", MboConstants.READONLY));
		MboSetRemote list = rp.getList("applytktemplate");
		list.setQbe("templateid", "RPT");
		// RPT1 is the only SR template among the three RPT rows.
		assertEquals(1, list.count()); // templates of class SR only
		rp.setValue("applytktemplate", "RPT1");
		rp.setValue("objectname", "PROBLEM");
		assertTrue(rp.isNull("applytktemplate")); // an SR template does not fit a problem
		rp.setValue("objectname", "WORKORDER");
		assertTrue(rp.isFieldFlagSet("applytktemplate", MboConstants.READONLY));
		assertFalse(rp.isFieldFlagSet("applyjobplan", MboConstants.READONLY));
		rp.setValue("objectname", "PLUSPSALESORDER");
		assertTrue(rp.isFieldFlagSet("applyjobplan", MboConstants.READONLY));
		assertTrue(rp.isFieldFlagSet("calendar", MboConstants.READONLY));
		plans.save();
		((StatefulMboRemote) rp).changeStatus("ACTIVE", new Date(), null);
		plans.save();
		MboRemote opened = find("PLUSPRESPPLAN", "sanum = 'RP-H1'");
		// Once ACTIVE and saved, the plan reopens read only, status field included.
		assertTrue(opened.isFlagSet(MboConstants.READONLY));
		assertTrue(opened.isFieldFlagSet("status", MboConstants.READONLY));
	}

	@Test
	public void saveCreatesEscalationAndStatusFollows() throws Exception {
		MboSetRemote plans = set("PLUSPRESPPLAN");
		MboRemote rp = plan(plans, "RP-H2", "SR");
		MboRemote link = rp.getMboSet("PLUSPCUSTRP").add();
		link.setValue("customer", "RP-C", 11L);
		plans.save();
		// Saving the plan created an escalation, named in the plan's escalation field; its
		// crontask instance name is ESC followed by that name.
		MboRemote esc = find("ESCALATION", "escalation = '" + rp.getString("escalation") + "'");
		assertEquals("SR", esc.getString("objectname"));
		assertEquals("PLUSPRESP", esc.getString("pluspsourceapp"));
		assertTrue(esc.getBoolean("pluspondemand"));
		assertEquals("ESC" + esc.getString("escalation"), esc.getString("instancename"));
		// The escalation's reference point carries the plan's refpointid.
		assertEquals(rp.getInt("refpointid"), esc.getMboSet("ESCREFPOINT").getMbo(0).getInt("refpointid"));
		assertEquals("RP-H2", find("PLUSPCUSTRP", "customer = 'RP-C'").getString("responseplan"));
		MboRemote instance = find("CRONTASKINSTANCE", "instancename = 'ESC" + esc.getString("escalation") + "'");
		assertFalse(instance.getBoolean("active")); // an on-demand escalation runs only when a plan is applied
		assertThrows(MXException.class, () -> ((StatefulMboRemote) rp).changeStatus("INACTIVE", new Date(), null)); // a draft only goes ACTIVE
		((StatefulMboRemote) rp).changeStatus("ACTIVE", new Date(), null);
		// Going ACTIVE leaves a warning from the pluspservprov group on the set.
		assertEquals("pluspservprov", ((MboSet) plans).getWarnings()[0].getErrorGroup());
		plans.save();
		// Saving the ACTIVE plan activates its escalation, and the INACTIVE change below turns it
		// off again.
		assertTrue(find("ESCALATION", "escalation = '" + esc.getString("escalation") + "'").getBoolean("active"));
		MboRemote reopened = find("PLUSPRESPPLAN", "sanum = 'RP-H2'");
		((StatefulMboRemote) reopened).changeStatus("INACTIVE", new Date(), null); // a read-only plan still changes status
		reopened.getThisMboSet().save();
		assertFalse(find("ESCALATION", "escalation = '" + esc.getString("escalation") + "'").getBoolean("active"));
		assertThrows(MXException.class, () -> ((StatefulMboRemote) reopened).changeStatus("DRAFT", new Date(), null));
		// the on-demand flag switches the crontask instance
		MboRemote own = reopened.getMboSet("ESCALATION").getMbo(0);
		own.setValue("pluspondemand", false);
		// The instance is read through a new set without saving first, so switching the on-demand
		// flag takes effect on the crontask instance at once.
		assertTrue(find("CRONTASKINSTANCE", "instancename = 'ESC" + esc.getString("escalation") + "'").getBoolean("active"));
		own.setValue("pluspondemand", true);
		assertFalse(find("CRONTASKINSTANCE", "instancename = 'ESC" + esc.getString("escalation") + "'").getBoolean("active"));
		// a status change through the set runs each plan's own code
		MboSetRemote two = set("PLUSPRESPPLAN");
		// The set is limited to the two new plans, and changeStatus is called on the set rather
		// than on each plan; both escalations are expected to be active afterwards.
		two.setWhere("sanum in ('RP-H3A', 'RP-H3B')");
		plan(two, "RP-H3A", "SR");
		plan(two, "RP-H3B", "SR");
		two.save();
		((PlusPServiceAgreementSet) two).changeStatus("ACTIVE", new Date(), null, 0L);
		two.save();
		for (int i = 0; i < 2; i++)
			assertTrue(find("ESCALATION", "escalation = '" + two.getMbo(i).getString("escalation") + "'").getBoolean("active"));
	}

	@Test
	public void deleteAndDuplicate() throws Exception {
		MboRemote act = active("RP-H4A", "SR");
		MXException e = assertThrows(MXException.class, () -> act.delete());
		assertEquals("pluspservprov/activeRPDelete", key(e));
		MboSetRemote plans = set("PLUSPRESPPLAN");
		MboRemote used = plan(plans, "RP-H4B", "SR");
		MboRemote draft = plan(plans, "RP-H4C", "SR");
		draft.getMboSet("PLUSPCUSTRP").add().setValue("customer", "RP-C4", 11L);
		plans.save();
		// A PLUSPRPRECORDS row marks the plan as applied, which is what blocks the delete below
		// with appliedRPDelete.
		used.getMboSet("PLUSPRPRECORDS").add().setValue("responseplan", "RP-H4B", 11L);
		plans.save();
		e = assertThrows(MXException.class, () -> used.delete());
		assertEquals("pluspservprov/appliedRPDelete", key(e));
		// The reference point gets an action and a notification so the copy can be checked for
		// both.
		MboRemote point = draft.getMboSet("ESCALATION").getMbo(0).getMboSet("ESCREFPOINT").getMbo(0);
		point.setValue("action", "RPA1", 11L);
		point.getMboSet("ESCNOTIFICATION").add().setValue("templateid", "RPC1", 11L);
		plans.save();
		// The new number is given through a PLUSPRESPDUP row before duplicate() is called, and the
		// copy takes it as its sanum.
		draft.getMboSet("PLUSPRESPDUP").add().setValue("newdupsanum", "RP-H4D");
		MboRemote copy = draft.duplicate();
		plans.save();
		assertEquals("RP-H4D", copy.getString("sanum"));
		assertEquals("DRAFT", copy.getString("status"));
		// The copy starts as a DRAFT with its own escalation, carrying the action, the
		// notification and the customer link of the original.
		assertNotEquals(draft.getString("escalation"), copy.getString("escalation"));
		MboRemote copyPoint = find("ESCREFPOINT", "escalation = '" + copy.getString("escalation") + "'");
		assertEquals("RPA1", copyPoint.getString("action"));
		assertEquals(1, copyPoint.getMboSet("ESCNOTIFICATION").count());
		assertNotNull(find("PLUSPCUSTRP", "customer = 'RP-C4' and responseplan = 'RP-H4D'"));
		String esc = draft.getString("escalation");
		draft.delete();
		plans.save();
		// Deleting a draft takes its escalation and its customer links with it.
		assertNull(find("PLUSPSERVAGREE", "sanum = 'RP-H4C'"));
		assertNull(find("ESCALATION", "escalation = '" + esc + "'"));
		assertNull(find("PLUSPCUSTRP", "responseplan = 'RP-H4C'"));
	}

	@Test
	public void applyToTicket() throws Exception {
		// Four plans set up the choice for the ticket: RP-T0 ranks first but serves only location
		// ELSEWHERE, RP-T1 uses a calendar with no work period, RP-T2 is linked to customer RP-TC,
		// and RP-T3 has no conditions.
		active("RP-T0", "SR", "ranking", "0"); // serves another location only
		MboRemote t0 = find("PLUSPRESPPLAN", "sanum = 'RP-T0'");
		MboRemote loc = t0.getMboSet("PLUSPAPPLLOC").add();
		loc.setValue("siteid", "RPS1");
		loc.setValue("location", "ELSEWHERE", 11L);
		t0.getThisMboSet().save();
		active("RP-T1", "SR", "ranking", "1", "calendar", "RPNIGHT", "calendarorgid", "RPORG"); // no work period now
		MboRemote rp = active("RP-T2", "SR", "ranking", "2", "assignowner", "JOE", "applytktemplate", "RPT1", "calendar", "RPCAL",
			"calendarorgid", "RPORG", "shift", "DAY");
		MboRemote link = rp.getMboSet("PLUSPCUSTRP").add();
		link.setValue("customer", "RP-TC", 11L);
		link.setValue("responseplan", "RP-T2", 11L);
		rp.getThisMboSet().save();
		active("RP-T3", "SR", "ranking", "3");
		MboSetRemote tickets = set("SR");
		MboRemote sr = tickets.add();
		sr.setValue("siteid", "RPS1", 11L);
		sr.setValue("location", "RPL1", 11L);
		sr.setValue("pluspcustomer", "RP-TC", 11L);
		tickets.save();
		// RP-T0 and RP-T1 drop out by location and calendar, and RP-T2 with ranking 2 is chosen
		// over RP-T3 with ranking 3; applying it sets the template, the owner and the plan on the
		// ticket.
		assertArrayEquals(new String[] {"RP-T2"}, apply(sr));
		assertEquals("RP-T2", sr.getString("pluspresponseplan"));
		assertEquals("RPT1", sr.getString("templateid"));
		assertEquals("JOE", sr.getString("owner"));
		tickets.save();
		// After the save, a record ties the plan to the ticket by owner table and ticketuid.
		MboRemote rec = find("PLUSPRPRECORDS", "responseplan = 'RP-T2'");
		assertEquals("TICKET", rec.getString("ownertable"));
		assertEquals(sr.getLong("ticketuid"), rec.getLong("ownerid"));
		MboRemote esc = find("ESCALATION", "escalation = '" + rp.getString("escalation") + "'");
		// The escalation's condition is narrowed to ticket records.
		assertTrue(esc.getString("condition").contains("ownertable= 'TICKET'"));
		assertEquals(1, esc.getMboSet("ESCSTATUS").count()); // the escalation ran for the ticket after the commit
		MXException e = assertThrows(MXException.class, () -> apply(sr));
		assertEquals("pluspservprov/rpAlreadyApplied", key(e));
		MboRemote other = tickets.add(); // another customer: the plan linked to RP-TC is not offered
		other.setValue("siteid", "RPS1", 11L);
		other.setValue("location", "RPL1", 11L);
		assertArrayEquals(new String[] {"RP-T3"}, apply(other));
		MboRemote closed = tickets.add();
		closed.setValue("status", "CLOSED", 11L);
		e = assertThrows(MXException.class, () -> apply(closed));
		assertEquals("pluspservprov/rpSubjectClosed", key(e));
		MboRemote problem = set("PROBLEM").add();
		// No active plan is expected for PROBLEM, so nothing is found.
		e = assertThrows(MXException.class, () -> apply(problem));
		assertEquals("pluspservprov/rpNotFound", key(e));
	}

	@Test
	public void applyAsksBeforeReplacing() throws Exception {
		// Three plans, one per subject type, each assign a template or job plan, and two of them
		// also assign a group.
		active("RP-Q1", "INCIDENT", "applytktemplate", "RPT3", "assignownergroup", "GRP");
		active("RP-Q2", "WOCHANGE", "applyjobplan", "JP1", "assignownergroup", "GRP");
		active("RP-Q3", "WORELEASE", "applyjobplan", "JP1");
		// The sets below are opened for this user, whose stored answers decide whether apply
		// replaces what is already there; the release at the end goes through the system user and
		// is not asked.
		UserInfo ui = new UserInfo("CLERK", "CLERK", true);
		MboSetRemote incidents = MXServer.getMXServer().getMboSet("INCIDENT", ui);
		MboRemote inc = incidents.add();
		inc.setValue("templateid", "OLD", 11L);
		MXException e = assertThrows(MXException.class, () -> apply(inc));
		assertEquals("pluspresp/ticketAlreadyApplied", key(e));
		// Answer 16 to ticketAlreadyApplied leaves the ticket as it was: apply returns one empty
		// number and adds no plan record.
		ui.setUserInput("ticketAlreadyApplied", 16);
		assertArrayEquals(new String[] {""}, apply(inc));
		assertEquals("OLD", inc.getString("templateid"));
		assertTrue(inc.getMboSet("PLUSPRPRECORDS").isEmpty());
		// Answer 8 lets the plan replace template OLD with RPT3 and set its owner group.
		ui.setUserInput("ticketAlreadyApplied", 8);
		assertArrayEquals(new String[] {"RP-Q1"}, apply(inc));
		assertEquals("RPT3", inc.getString("templateid"));
		assertEquals("GRP", inc.getString("ownergroup"));
		// The answers are cleared so the work order's question is raised afresh.
		ui.clearUserInput();
		MboSetRemote changes = MXServer.getMXServer().getMboSet("WOCHANGE", ui);
		MboRemote wo = changes.add();
		wo.setValue("jpnum", "JP0", 11L);
		wo.setValue("persongroup", "KEEP", 11L);
		e = assertThrows(MXException.class, () -> apply(wo));
		assertEquals("pluspresp/jobPlanAlreadyApplied", key(e));
		ui.setUserInput("jobPlanAlreadyApplied", 8);
		assertArrayEquals(new String[] {"RP-Q2"}, apply(wo));
		assertEquals("JP1", wo.getString("jpnum"));
		assertEquals("GRP", wo.getString("persongroup"));
		assertEquals("RP-Q2", wo.getString("pluspresponseplan"));
		changes.save();
		// A plan applied to a work order records WORKORDER as its owner table.
		assertEquals("WORKORDER", find("PLUSPRPRECORDS", "responseplan = 'RP-Q2'").getString("ownertable"));
		MboRemote release = set("WORELEASE").add(); // not interactive: no question, the job plan is set
		release.setValue("persongroup", "KEEP", 11L);
		assertArrayEquals(new String[] {"RP-Q3"}, apply(release));
		assertEquals("JP1", release.getString("jpnum"));
		assertEquals("KEEP", release.getString("persongroup")); // the plan names no group
	}

	@Test
	public void applyToSalesOrder() throws Exception {
		MboRemote rp = active("RP-S1", "PLUSPSALESORDER", "ranking", "1", "assignowner", "JOE");
		MboSetRemote orders = set("PLUSPSALESORDER");
		MboRemote so = orders.add();
		so.setValue("salesordernum", "RP-SO1", 11L);
		so.setValue("siteid", "RPS1", 11L);
		orders.save();
		// RP-S1 is the sales order's plan, and applying it sets the order's responseplan and owner
		// fields.
		assertArrayEquals(new String[] {"RP-S1"}, apply(so));
		assertEquals("RP-S1", so.getString("responseplan"));
		assertEquals("JOE", so.getString("owner"));
		orders.save();
		MboRemote esc = find("ESCALATION", "escalation = '" + rp.getString("escalation") + "'");
		// For sales orders the escalation's condition selects by pluspsalesorderid, and the save
		// ran it once for the order.
		assertTrue(esc.getString("condition").startsWith("pluspsalesorderid in"));
		assertEquals(1, esc.getMboSet("ESCSTATUS").count());
	}

	@Test
	public void fieldLookups() throws Exception {
		MboSetRemote plans = set("PLUSPRESPPLAN");
		MboRemote rp = plan(plans, "RP-F1", "SR");
		assertTrue(rp.isFieldFlagSet("shift", MboConstants.READONLY));
		rp.setValue("calendarorgid", "RPORG"); // the shift opens with the calendar's organization, and closes without it
		assertFalse(rp.isFieldFlagSet("shift", MboConstants.READONLY));
		rp.setValueNull("calendarorgid");
		assertTrue(rp.isFieldFlagSet("shift", MboConstants.READONLY));
		rp.setValue("calendarorgid", "RPORG");
		// An inactive organization is refused, and so is an inactive site below.
		assertThrows(MXException.class, () -> rp.setValue("orgid", "RPOLD")); // inactive
		rp.setValue("orgid", "RPORG");
		rp.setValue("siteid", "RPS1");
		assertThrows(MXException.class, () -> rp.setValue("siteid", "RPS2")); // inactive
		// RPOLD, refused above, is accepted here with flag 11, so switching back to RPORG is an
		// organization change and clears the site.
		rp.setValue("orgid", "RPOLD", 11L);
		rp.setValue("orgid", "RPORG");
		assertTrue(rp.isNull("siteid"));
		rp.setValue("siteid", "RPS1");
		rp.setValue("calendar", "RPCAL");
		rp.setValue("shift", "DAY");
		MboSetRemote shifts = rp.getList("shift");
		// DAY has a work period in RPCAL, while NONE has none.
		assertEquals(1, shifts.count()); // only shifts with work periods in the calendar
		assertThrows(MXException.class, () -> rp.setValue("calendar", "NOCAL"));
		rp.setValue("calendar", "RPNIGHT");
		// A new calendar clears the shift chosen for the old one.
		assertTrue(rp.isNull("shift"));
		rp.setValueNull("calendar", 11L);
		// With no calendar the shift lookup fails, and with no organization the calendar lookup
		// fails as well.
		MXException e = assertThrows(MXException.class, () -> rp.getList("shift"));
		assertEquals("pluspservprov/calendarEmpty", key(e));
		rp.setValueNull("orgid", 11L);
		e = assertThrows(MXException.class, () -> rp.getList("calendar"));
		assertEquals("sla/orgEmpty", key(e));
		MboRemote loc = rp.getMboSet("PLUSPAPPLLOC").add();
		loc.setValue("location", "RPL1", 11L);
		loc.setValue("description", "Hall", 11L);
		loc.setValue("siteid", "RPS1"); // a new site: the location and its description are cleared
		assertTrue(loc.isNull("location"));
		assertTrue(loc.isNull("description"));
		// The location row takes RPS1's organization.
		assertEquals("RPORG", loc.getString("orgid"));
		plans.save();
		MboRemote point = rp.getMboSet("ESCALATION").getMbo(0).getMboSet("ESCREFPOINT").getMbo(0);
		MboRemote member = point.getMboSet("ACTIONGROUP").add();
		MboSetRemote actions = member.getList("member");
		actions.setQbe("action", "RPA");
		// RPA2 is a GROUP action and RPA3 belongs to WORKORDER, which leaves only RPA1.
		assertEquals(1, actions.count()); // no group actions, only the plan's object
		assertThrows(MXException.class, () -> member.setValue("member", "NOACTION"));
		MboSetRemote templates = point.getMboSet("ESCNOTIFICATION").add().getList("templateid");
		templates.setQbe("templateid", "RPC");
		// RPC2 is for WORKORDER, so only the SR template RPC1 is offered.
		assertEquals("RPC1", templates.getMbo(0).getString("templateid"));
		assertEquals(1, templates.count());
		MboRemote sla = set("SLA").add();
		sla.setValue("slanum", "ANY"); // not validated, copied into sanum
		assertEquals("ANY", sla.getString("sanum"));
	}

	@Test
	public void calendarInUseIsKept() throws Exception {
		row("CALENDAR", "calnum", "RPUSED", "orgid", "RPORG");
		row("CALENDAR", "calnum", "RPFREE", "orgid", "RPORG");
		// A work order naming RPUSED is what keeps that calendar from being deleted, and the error
		// message names the workorder table.
		row("WORKORDER", "wonum", "RP-CALWO", "orgid", "RPORG", "siteid", "RPS1", "calendar", "RPUSED");
		MboRemote used = find("CALENDAR", "calnum = 'RPUSED'");
		MXException e = assertThrows(MXException.class, used::delete);
		assertEquals("calendar/cannotdeletecalendar", key(e));
		assertTrue(e.getMessage().contains("workorder"));
		MboRemote free = find("CALENDAR", "calnum = 'RPFREE'");
		free.delete();
		free.getThisMboSet().save();
		assertNull(find("CALENDAR", "calnum = 'RPFREE'"));
	}

	@Test
	public void escalationsOutsidePlans() throws Exception {
		MboSetRemote escs = set("ESCALATION");
		MboRemote plain = escs.add();
		MboRemote shared = escs.add();
		escs.save();
		// An escalation made outside any plan or SLA is NATIVE and not on demand.
		assertEquals("NATIVE", plain.getString("pluspsourceapp"));
		assertFalse(plain.getBoolean("pluspondemand"));
		MboRemote sla = set("SLA").add();
		sla.setValue("slanum", "RP-ESLA");
		// Giving the shared escalation to a saved SLA puts it in use, so its delete below fails.
		sla.setValue("escalation", shared.getString("escalation"), 11L);
		sla.getThisMboSet().save();
		// an SLA's own escalation: not on demand, and its on-demand flag stops and starts its crontask instance
		MboRemote slaEsc = set("SLA").add().getMboSet("ESCALATION").add();
		assertEquals("SLA", slaEsc.getString("pluspsourceapp"));
		assertFalse(slaEsc.getBoolean("pluspondemand"));
		// The flag is set and then cleared before the check, so the instance is active when the
		// flag ends false and inactive when it ends true.
		slaEsc.setValue("pluspondemand", true);
		slaEsc.setValue("pluspondemand", false);
		assertTrue(find("CRONTASKINSTANCE", "instancename = 'ESC" + slaEsc.getString("escalation") + "'").getBoolean("active"));
		slaEsc.setValue("pluspondemand", true);
		assertFalse(find("CRONTASKINSTANCE", "instancename = 'ESC" + slaEsc.getString("escalation") + "'").getBoolean("active"));
		MXException e = assertThrows(MXException.class, shared::delete);
		assertEquals("pluspescalation/escalationInUse", key(e));
		MboRemote onDemand = escs.add();
		// Setting on-demand with flag 11 gives an escalation that refuses deletion, while the
		// plain NATIVE one deletes.
		onDemand.setValue("pluspondemand", true, 11L);
		escs.save();
		e = assertThrows(MXException.class, onDemand::delete);
		assertEquals("pluspescalation/cantDeleteNotExternal", key(e));
		plain.delete();
		escs.save();
		assertNull(find("ESCALATION", "escalation = '" + plain.getString("escalation") + "'"));
	}
}
