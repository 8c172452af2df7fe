package psdi.plusp.app.pluspbill.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.plusp.app.pluspbill.PlusPBillLine;
import psdi.util.MXException;

/**
 * The price details of a bill line (non-persistent): one row per resource and a last "Total" row.
 */
public class PlusPBillPriceSet extends MboSet {
	private static final String[] RESOURCES = {"LABTRANS", "MATUSETRANS", "SERVRECTRANS", "TOOLTRANS", "GBT"};

	private static final String[] LABELS = {"Labor", "Material", "Service", "Tool", "FeesAndCharges"};

	public PlusPBillPriceSet(MboServerInterface ms) throws MXException, RemoteException {
		super(ms);
	}

	/**
	 * Refills the set from the owning bill line. Agreed prices are line prices. The resource rows
	 * show their bill prices when the line's quote lets them (PlusPBillLine.showPrice: not under a
	 * FIXED quote); the total bills the quoted price under a FIXED quote or an NTE quote below the
	 * bill sum, else the bill sum.
	 */
	public void calculatePriceDetails() throws MXException, RemoteException {
		PlusPBillLine line = (PlusPBillLine) getOwner();
		reset();
		line.calculateTotal();
		boolean show = line.showPrice();
		double agreed = 0, bill = 0;
		for (int i = 0; i < RESOURCES.length; i++) {
			double[] total = line.calculateTotal("PLUSPBILLLINE_" + RESOURCES[i]);
			addRow(line.getMessage("pluspservprov", LABELS[i]), total[0], total[1], show);
			agreed += total[0];
			bill += total[1];
		}
		String quoteType = line.isNull("quotetype") ? null : line.getTranslator().toInternalString("PLUSPQUOTETYPE", line.getString("quotetype"));
		double quoted = line.getDouble("quotedprice");
		boolean capped = "FIXED".equalsIgnoreCase(quoteType) || ("NTE".equalsIgnoreCase(quoteType) && bill > quoted);
		addRow("Total", agreed, capped ? quoted : bill, true);
	}

	private void addRow(String resource, double agreedPrice, double billPrice, boolean show) throws MXException, RemoteException {
		MboRemote row = addAtEnd();
		row.setValue("resource", resource, 11L);
		row.setValue("agreedprice", agreedPrice, 11L);
		if (show) {
			row.setValue("billprice", billPrice, 11L);
		}
	}
}
