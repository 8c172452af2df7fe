/*
 * Tests the customer object and the customer/vendor field on persons through the server's MBO
 * sets, all opened as the system user. Small helpers add unsaved customers, read one row by a
 * where clause and format exception keys. Tests save a parent before adding its children, so the
 * check that a parent names an existing customer passes.
 */
package psdi.plusp.cust;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

import psdi.app.common.virtual.ChangeStatusSet;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.plusp.app.pluspcust.PlusPCustomerRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/** Customers and a person's customer/vendor field. */
public class CustomerTest {

	static MboSetRemote set(String object) throws Exception {
		return MXServer.getMXServer().getMboSet(object, MXServer.getMXServer().getSystemUserInfo());
	}

	/**
	 * Adds an unsaved customer named "<number> name"; the parent is set only when one is given.
	 */
	static MboRemote customer(MboSetRemote set, String customer, String parent) throws Exception {
		MboRemote c = set.add();
		c.setValue("customer", customer);
		c.setValue("name", customer + " name");
		if (parent != null) c.setValue("parent", parent);
		return c;
	}

	/**
	 * Returns the first match, or null when nothing matches, which the assertNull checks below
	 * rely on.
	 */
	static MboRemote find(String object, String where) throws Exception {
		MboSetRemote s = set(object);
		s.setWhere(where);
		return s.getMbo(0);
	}

	/**
	 * Gives "group/key", so an error can be compared against a single string.
	 */
	static String key(MXException e) { return e.getErrorGroup() + "/" + e.getErrorKey(); }

	@Test
	public void createSaveAndDuplicate() throws Exception {
		MboSetRemote custs = set("PLUSPCUSTOMER");
		MboRemote c = customer(custs, "CU-A", null);
		c.setValue("billtocity", "Leeds");
		c.setValue("currencycode", "EUR");
		// A new customer starts out INACTIVE.
		assertEquals("INACTIVE", c.getString("status"));
		assertEquals("SYSTEM", c.getString("changeby"));
		custs.save();
		MboRemote saved = find("PLUSPCUSTOMER", "customer = 'CU-A'");
		assertEquals("CU-A name", saved.getString("name"));
		assertNotNull(saved.getDate("changedate"));
		// The duplicate clears the number, name and bill-to city but keeps the currency and
		// status; it is added to saved's set, so saving that set stores it.
		MboRemote dup = saved.duplicate();
		assertTrue(dup.isNull("customer"));
		assertTrue(dup.isNull("name"));
		assertTrue(dup.isNull("billtocity"));
		assertEquals("EUR", dup.getString("currencycode"));
		assertEquals("INACTIVE", dup.getString("status"));
		dup.setValue("customer", "CU-A2");
		saved.getThisMboSet().save();
		assertNotNull(find("PLUSPCUSTOMER", "customer = 'CU-A2'"));
		MboSetRemote more = set("PLUSPCUSTOMER");
		MboRemote noKey = more.add();
		assertThrows(MXException.class, () -> noKey.setValue("parent", "CU-NONE")); // the parent must be a customer
		assertThrows(MXException.class, more::save); // a customer without its number
	}

	@Test
	public void deleteRules() throws Exception {
		MboSetRemote custs = set("PLUSPCUSTOMER");
		customer(custs, "CU-D1", null);
		// CU-D1 is saved first so that CU-D2 can name it as parent.
		custs.save();
		customer(custs, "CU-D2", "CU-D1");
		MboRemote user = customer(custs, "CU-D3", null);
		MboRemote plain = customer(custs, "CU-D4", null);
		user.getMboSet("PLUSPCUSTLOC").add().setValue("customer", "CU-D3", 11L);
		user.getMboSet("PLUSPCUSTRP").add().setValue("customer", "CU-D3", 11L);
		plain.getMboSet("PLUSPCUSTSTATUS").add().setValue("customer", "CU-D4", 11L);
		custs.save();
		MboRemote parent = find("PLUSPCUSTOMER", "customer = 'CU-D1'");
		// A customer that has a child gets its own parent field made read only.
		assertTrue(parent.isFieldFlagSet("parent", psdi.mbo.MboConstants.READONLY));
		MXException e = assertThrows(MXException.class, parent::delete);
		assertEquals("pluspservprov/customerCannotDeleteCustParent", key(e));
		e = assertThrows(MXException.class, () -> find("PLUSPCUSTOMER", "customer = 'CU-D3'").delete());
		assertEquals("pluspcust/custISAssociatedWith", key(e));
		// The message lists each kind of related row found, here locations and response plans.
		assertTrue(e.getMessage().endsWith("used by Location and Response Plan."), e.getMessage());
		MboRemote gone = find("PLUSPCUSTOMER", "customer = 'CU-D4'");
		gone.delete();
		gone.getThisMboSet().save();
		assertNull(find("PLUSPCUSTOMER", "customer = 'CU-D4'"));
		// Deleting CU-D4 also removes its status history row.
		assertNull(find("PLUSPCUSTSTATUS", "customer = 'CU-D4'"));
	}

	@Test
	public void changeStatusThroughTheDialog() throws Exception {
		MboSetRemote custs = set("PLUSPCUSTOMER");
		MboRemote parent = customer(custs, "CU-S1", null);
		custs.save();
		MboRemote child = customer(custs, "CU-S2", "CU-S1");
		// Both are saved, so the child's ACTIVE change below fails because the parent is still
		// INACTIVE.
		custs.save();
		// no ACTIVE child under an inactive parent
		MXException e = assertThrows(MXException.class, () -> ((StatefulMboRemote) child).changeStatus("ACTIVE", new Date(), "go"));
		assertEquals("pluspcust/activeWithInactiveParent", key(e));
		// The status dialog is reached through the $status relationship; execute applies the added
		// row's status and memo to the parent, as the history and status checks below show.
		ChangeStatusSet dialog = (ChangeStatusSet) parent.getMboSet("$status", "PLUSPCUSTSTATUSV");
		MboRemote param = dialog.add();
		param.setValue("status", "ACTIVE");
		param.setValue("memo", "opened");
		dialog.execute();
		MboRemote child2 = find("PLUSPCUSTOMER", "customer = 'CU-S2'");
		((StatefulMboRemote) child2).changeStatus("ACTIVE", new Date(), "child too");
		child2.getThisMboSet().save();
		custs.save();
		MboRemote hist = find("PLUSPCUSTSTATUS", "customer = 'CU-S1'");
		assertEquals("ACTIVE", hist.getString("status"));
		assertEquals("opened", hist.getString("memo"));
		assertEquals("SYSTEM", hist.getString("changeby"));
		assertEquals("ACTIVE", find("PLUSPCUSTOMER", "customer = 'CU-S1'").getString("status"));
		// no INACTIVE while a child is active, nor while an agreement is approved; no change to the same status
		e = assertThrows(MXException.class, () -> ((StatefulMboRemote) parent).changeStatus("INACTIVE", new Date(), null));
		assertEquals("pluspcust/inactiveWithActiveChild", key(e));
		// The approved agreement saved here is what blocks CU-S2 from going INACTIVE.
		MboRemote agreement = child2.getMboSet("PLUSPCUSTAGREEMENT").add(11L);
		agreement.setValue("agreement", "CU-AG", 11L);
		agreement.setValue("customer", "CU-S2", 11L);
		agreement.setValue("status", "APPR", 11L);
		child2.getThisMboSet().save();
		e = assertThrows(MXException.class, () -> ((StatefulMboRemote) child2).changeStatus("INACTIVE", new Date(), null));
		assertEquals("pluspcust/inactiveWithApprAgreement", key(e));
		// CU-S2 is already ACTIVE, so this change is refused.
		e = assertThrows(MXException.class, () -> ((StatefulMboRemote) child2).changeStatus("ACTIVE", new Date(), null));
		assertEquals("pluspcust/statusUnchanged", key(e));
	}

	@Test
	public void linkResponsePlansAndSLAs() throws Exception {
		MboSetRemote custs = set("PLUSPCUSTOMER");
		MboRemote c = customer(custs, "CU-L1", null);
		customer(custs, "CU-L2", null);
		MboSetRemote plans = set("PLUSPRESPPLAN");
		for (String sanum : new String[] {"CU-LRP1", "CU-LRP2"}) {
			MboRemote rp = plans.add();
			rp.setValue("sanum", sanum);
			rp.setValue("objectname", "SR");
		}
		plans.getMbo(1).select();
		((PlusPCustomerRemote) c).copyRPToCustRP(plans);
		MboSetRemote slas = set("SLA");
		MboRemote sla = slas.add();
		sla.setValue("sanum", "CU-LSLA", 11L);
		sla.setValue("servicetype", "SLA", 11L);
		((PlusPCustomerRemote) c).copySLA(slas); // nothing selected
		// copySLA copies only selected rows, so nothing has been added yet.
		assertTrue(c.getMboSet("PLUSPCUSTSLA").isEmpty());
		sla.select();
		((PlusPCustomerRemote) c).copySLA(slas);
		custs.save();
		plans.save();
		slas.save();
		MboRemote link = find("PLUSPCUSTRP", "customer = 'CU-L1'");
		assertEquals("CU-LRP1", link.getString("responseplan"));
		assertEquals("CU-LSLA", find("PLUSPCUSTSLA", "customer = 'CU-L1'").getString("slanum"));
		// a customer added on the saved plan is stored with it; the lookup leaves out the customers already linked
		MboRemote plan = find("PLUSPRESPPLAN", "sanum = 'CU-LRP1'");
		MboRemote rpLink = plan.getMboSet("PLUSPCUSTRP").add();
		MboSetRemote list = rpLink.getList("customer");
		list.setQbe("customer", "CU-L");
		// CU-L1 is already linked to CU-LRP1, so of the two customers matching CU-L only CU-L2 is
		// offered.
		assertEquals("CU-L2", list.getMbo(0).getString("customer"));
		assertEquals(1, list.count());
		rpLink.setValue("customer", "CU-L2");
		plan.getThisMboSet().save();
		assertEquals("CU-LRP1", find("PLUSPCUSTRP", "customer = 'CU-L2'").getString("responseplan"));
		// The plan now has links to both CU-L1 and CU-L2.
		assertEquals(2, find("PLUSPRESPPLAN", "sanum = 'CU-LRP1'").getMboSet("PLUSPCUSTRP").count());
		MboRemote slaLink = set("PLUSPCUSTSLA").add();
		slaLink.setValue("slanum", "CU-LSLA", 11L);
		list = slaLink.getList("customer");
		list.setQbe("customer", "CU-L");
		// CU-L1 already has CU-LSLA, so again only one customer is offered.
		assertEquals(1, list.count());
		assertThrows(MXApplicationException.class, () -> slaLink.setValue("customer", "CU-NOBODY"));
	}

	@Test
	public void personCustomerOrVendor() throws Exception {
		MboSetRemote custs = set("PLUSPCUSTOMER");
		customer(custs, "CU-P1", null);
		// Only CU-P2 is made ACTIVE, so it is the one the lookup below lists.
		customer(custs, "CU-P2", null).setValue("status", "ACTIVE", 11L);
		custs.save();
		MboRemote company = set("COMPANIES").add();
		company.setValue("company", "CU-V1");
		company.setValue("orgid", "CU-ORG");
		company.setValue("name", "Vendor one");
		company.getThisMboSet().save();
		MboSetRemote persons = set("PERSON");
		MboRemote p = persons.add();
		p.setValue("personid", "CU-PERS");
		// A new person starts as INTERNAL, while clearing the field later gives "Internal"; the
		// assertions keep that difference in case.
		assertEquals("INTERNAL", p.getString("pluspcustvndtype"));
		p.setValue("pluspcustvendor", "CU-P1");
		assertEquals("Customer", p.getString("pluspcustvndtype"));
		assertEquals("CU-P1 name", p.getString("pluspcustvndname"));
		assertEquals("CU-P1", p.getString("pluspcustomer"));
		p.setValue("pluspcustvendor", "CU-V1");
		assertEquals("Vendor", p.getString("pluspcustvndtype"));
		// Choosing a company fills in its organization and clears the customer field set by the
		// earlier choice.
		assertEquals("CU-ORG", p.getString("pluspcompanyorgid"));
		assertTrue(p.isNull("pluspcustomer"));
		p.setValueNull("pluspcustvendor");
		assertEquals("Internal", p.getString("pluspcustvndtype"));
		MboSetRemote list = p.getList("pluspcustvendor");
		list.setQbe("customer", "CU-P");
		assertEquals("CU-P2", list.getMbo(0).getString("customer")); // inactive customers are not listed
		assertEquals(1, list.count());
		assertThrows(MXException.class, () -> p.setValue("pluspcustvendor", "CU-NOBODY"));
	}
}
