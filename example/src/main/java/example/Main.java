/*
 * Builds its records in dependency order and does not reorder them. The customer is saved first.
 * The agreement is then saved together with its schedule and craft price, approved, and saved
 * again. Only after that is the work order for customer ACME created and its schedules applied.
 * The labor line's price fields are read only after the work order set is saved, and the totals
 * rows only after calculateTotals. The upgrade step shares no state with the record steps and uses
 * its own in-memory H2 connection.
 */
package example;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.pluspcustagree.PlusPAgreementRemote;
import psdi.plusp.app.pluspcustagree.PlusPPriceSchedSetRemote;
import psdi.plusp.app.workorder.PlusPWORemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.serviceprovider.en.V600_184;

/**
 * The start: does the host's part and no more. It opens the host stand-in, creates a customer, an approved
 * agreement with a price schedule and a craft price, and a work order for that customer with the schedule
 * applied and a labor line, then prints the labor line's price and the work order's totals. Last it runs an
 * upgrade script on a small database.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		MXServer server = MXServer.getMXServer();
		// Every set below is opened with this system user info, so each read and save runs as the
		// system user.
		UserInfo user = server.getSystemUserInfo();

		MboSetRemote customers = server.getMboSet("PLUSPCUSTOMER", user);
		MboRemote customer = customers.add();
		customer.setValue("customer", "ACME");
		customer.setValue("name", "Acme Facilities");
		customer.setValue("orgid", "ORG1");
		customers.save();

		MboSetRemote agreements = server.getMboSet("PLUSPAGREEMENT", user);
		MboRemote agreement = agreements.add();
		agreement.setValue("agreement", "AG100");
		agreement.setValue("orgid", "ORG1");
		agreement.setValue("customer", "ACME");
		agreement.setValue("description", "Maintenance agreement");
		MboRemote schedule = agreement.getMboSet("PLUSPPRICESCHED").add();
		schedule.setValue("priceschedule", "STD");
		schedule.setValue("objectname", "WORKORDER");
		MboRemote craftPrice = schedule.getMboSet("PLUSPCRAFTPRIC").add();
		craftPrice.setValue("craft", "ELEC");
		craftPrice.setValue("rate", 65.0);
		// One save through the agreement set stores the agreement, its schedule and the craft
		// price added through its relationships, before the status change.
		agreements.save();
		((PlusPAgreementRemote) agreement).changeStatus("APPR", new Date(), "approved", 0L);
		// Saved a second time so that the approved status set by changeStatus is stored too.
		agreements.save();

		MboSetRemote workorders = server.getMboSet("WORKORDER", user);
		MboRemote wo = workorders.add();
		wo.setValue("wonum", "WO100");
		wo.setValue("siteid", "SITE1");
		wo.setValue("orgid", "ORG1");
		wo.setValue("pluspcustomer", "ACME");
		// apply returns the names of the schedules it applied, which are printed joined by commas
		// below.
		String[] applied = ((PlusPPriceSchedSetRemote) wo.getMboSet("PLUSPPRICESCHED")).apply(wo);
		MboRemote labor = wo.getMboSet("LABTRANS").add();
		labor.setValue("craft", "ELEC");
		labor.setValue("regularhrs", 4.0);
		// The cost is set after the hours because the hours field's action recomputes line cost as
		// hours times pay rate, and pay rate starts at zero (4 × 0 + 0 × 0 = 0), so setting the
		// cost first would lose it.
		labor.setValue("linecost", 160.0);
		// Saving the work order set also stores the labor line added through its LABTRANS
		// relationship.
		workorders.save();

		System.out.println("Price schedule applied: " + String.join(", ", applied) + " (agreement "
				+ wo.getString("pluspagreement") + ")");
		System.out.println("Labor line: cost " + labor.getString("linecost") + ", price " + labor.getString("plusplineprice")
				+ ", bill price " + labor.getString("pluspbillprice"));
		((PlusPWORemote) wo).calculateTotals();
		MboSetRemote totals = wo.getMboSet("PLUSPWOTOTALS");
		// The loop stops at the first index where getMbo returns null, one past the last row, so
		// an empty totals set prints nothing.
		for (int i = 0; totals.getMbo(i) != null; i++) {
			MboRemote t = totals.getMbo(i);
			System.out.println("Work order total " + t.getString("resource") + ": actual cost " + t.getString("actualcost")
					+ ", actual price " + t.getString("actualprice"));
		}
		System.out.println("Work order bill price: " + wo.getString("plusptotalbillpr"));

		// The path is tried first relative to the working directory and then one level up. If
		// neither exists, the second path is still used and RUNSCRIPT fails.
		File script = new File("002_en/src/test/resources/upg.sql");
		if (!script.exists())
			script = new File("../002_en/src/test/resources/upg.sql");
		// MODE=Oracle makes H2 accept Oracle-style SQL. The named in-memory database lasts only
		// while this connection is open, and try-with-resources closes it at the end.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:upgrade;MODE=Oracle")) {
			// Creates the tables and rows from the script on the same connection the upgrade then
			// uses.
			con.createStatement().execute("RUNSCRIPT FROM '" + script.getPath() + "'");
			new V600_184(con).run();
			// Reads back the service agreements left after the upgrade, ordered by sanum, printing
			// one line per row.
			ResultSet rs = con.createStatement().executeQuery("select sanum, description from pluspservagree order by 1");
			while (rs.next())
				System.out.println("Upgrade V600_184 copied SLA " + rs.getString(1) + " (" + rs.getString(2)
						+ ") into a service agreement");
		}
	}
}
