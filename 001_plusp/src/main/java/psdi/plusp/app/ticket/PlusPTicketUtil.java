package psdi.plusp.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Price totals of a ticket, the twin of PlusPWorkorderUtil.calculateTotals.
 */
public class PlusPTicketUtil {
	private static final String[] LABELS = {"Labor", "Material", "Service", "Tool", "FeesAndCharges"};

	/**
	 * Refills the ticket's PLUSPWOTOTALS rows in the work order's order (labor, material, service,
	 * tool, fees and charges, then "Total") from the actual transactions, and sets plusptotalbillpr
	 * to their bill prices. The ticket's own labor and actual fees always count. With includeTasks
	 * the materials, services, tools and fees of its activities (and their tasks) are added; with
	 * includeChildren also those of the activities' child work orders.
	 */
	public static void calculateTotals(MboRemote tk, boolean includeTasks, boolean includeChildren) throws MXException, RemoteException {
		double[][] sums = new double[6][3];
		double bill = sum(sums[0], tk.getMboSet("LABTRANS"), false) + sum(sums[4], tk.getMboSet("PLUSPSHOWACTUALFEECHARGE"), true);
		if (includeTasks || includeChildren) {
			MboSetRemote activities = tk.getMboSet("WOACTIVITY");
			MboRemote act;
			for (int i = 0; (act = activities.getMbo(i)) != null; i++) {
				bill += sumWO(sums, act);
				MboSetRemote children = includeChildren ? act.getMboSet("$PLUSPTKCHILDREN", "WORKORDER", "parent = :wonum and siteid = :siteid and istask = :no") : null;
				for (int j = 0; children != null && children.getMbo(j) != null; j++)
					bill += sumWO(sums, children.getMbo(j));
			}
		}
		MboSetRemote totalsSet = tk.getMboSet("PLUSPWOTOTALS");
		totalsSet.reset();
		for (int i = 0; i < 6; i++) {
			MboRemote row = totalsSet.addAtEnd();
			row.setValue("resource", i < 5 ? tk.getMessage("pluspservprov", LABELS[i]) : "Total", 11L);
			row.setValue("estimatedcost", 0.0d, 11L);
			row.setValue("estimatedprice", 0.0d, 11L);
			if (i < 5)
				for (int k = 0; k < 3; k++)
					sums[5][k] += sums[i][k];
			row.setValue("actualcost", sums[i][0], 11L);
			row.setValue("actualprice", sums[i][1], 11L);
			row.setValue("totaltranstax", sums[i][2], 11L);
		}
		tk.setValue("plusptotalbillpr", bill, 11L);
	}

	private static double sumWO(double[][] sums, MboRemote wo) throws MXException, RemoteException {
		return sum(sums[1], wo.getMboSet("SHOWACTUALMATERIAL"), false) + sum(sums[2], wo.getMboSet("SHOWACTUALSERVICE"), false)
				+ sum(sums[3], wo.getMboSet("SHOWACTUALTOOL"), false) + sum(sums[4], wo.getMboSet("PLUSPSHOWACTUALFEECHARGE"), true);
	}

	/** Adds cost, price and tax of the set's rows into sums and returns their bill prices. */
	private static double sum(double[] sums, MboSetRemote set, boolean fees) throws MXException, RemoteException {
		String p = fees ? "" : "plusp";
		double bill = 0;
		MboRemote mbo;
		for (int i = 0; (mbo = set.getMbo(i)) != null; i++) {
			if (!fees)
				sums[0] += mbo.getDouble(mbo.isBasedOn("SERVRECTRANS") ? "loadedcost" : "linecost");
			sums[1] += mbo.getDouble(p + "lineprice");
			for (int t = 1; t <= 6; t++)
				sums[2] += mbo.getDouble(p + "tax" + t + "amt");
			bill += mbo.getDouble(p + "billprice");
		}
		return bill;
	}
}
