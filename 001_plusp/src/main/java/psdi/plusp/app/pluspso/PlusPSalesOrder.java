package psdi.plusp.app.pluspso;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.plusp.app.pluspbill.PlusPGBTransRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * A sales order: customer, agreement and price schedule fields carry no prefix; its fees and
 * charges are PLUSPGBTRANS rows.
 */
public class PlusPSalesOrder extends StatefulMbo implements PlusPSalesOrderRemote {
	/** Set by editHistory: PlusPFldCommodity then keeps a new commodity in the current group. */
	boolean editHist = false;

	public PlusPSalesOrder(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	/** A history sales order opens read only, until editHistory. */
	public void init() throws MXException {
		super.init();
		try {
			if (getBoolean("historyflag")) {
				setFlag(READONLY, true);
			}
		} catch (RemoteException e) {
			throw new MXSystemException("system", "remoteexception", e);
		}
	}

	protected StatusHandler getStatusHandler() {
		return new StatusHandler(this);
	}

	protected MboSetRemote getStatusHistory() throws MXException, RemoteException {
		return getMboSet("PLUSPSOSTATUS");
	}

	public String getStatusListName() {
		return "PLUSPSOSTATUS";
	}

	/** The history row just added takes the sales order's org, which its relationship does not bind. */
	public void changeStatus(String status, Date date, String memo, long accessModifier) throws MXException, RemoteException {
		super.changeStatus(status, date, memo, accessModifier);
		MboRemote row = getStatusHistory().getMbo();
		if (row != null && row.isNew())
			row.setValue("orgid", getString("orgid"), 11L);
	}

	public boolean isWAppr() throws MXException, RemoteException {
		return "WAPPR".equals(getInternalStatus());
	}

	/** A sales order's fees and charges are its actual charges. */
	public void copyFieldsToPlusPGBTrans(PlusPGBTransRemote gbTrans) throws MXException, RemoteException {
		gbTrans.setValue("type", getTranslator().toExternalDefaultValue("PLUSPGBTRANSTYPE", "ACTUAL", gbTrans), 11L);
	}

	/** The user's person takes the order, and an owner history row records it. */
	public void ownership() throws MXException, RemoteException {
		String person = getUserInfo().getPersonId();
		setValue("owner", person, NOACCESSCHECK);
		MboRemote hist = getMboSet("PLUSPSOOWNERHIST").add();
		hist.setValue("salesordernum", getString("salesordernum"), 11L);
		hist.setValue("siteid", getString("siteid"), 11L);
		hist.setValue("orgid", getString("orgid"), 11L);
		hist.setValue("owner", person, 11L);
		hist.setValue("owndate", MXServer.getMXServer().getDate(), 11L);
	}

	/** Opens a history sales order for editing; its commodity group stays fixed. */
	public void editHistory() throws MXException, RemoteException {
		editHist = true;
		setFlag(READONLY, false);
		setFieldFlag("commoditygroup", READONLY, true);
	}

	/** Only a sales order waiting for approval and not taken into a bill batch may be deleted. */
	public void canDelete() throws MXException, RemoteException {
		super.canDelete();
		if (!isWAppr() || !isNull("billbatch")) {
			throw new MXApplicationException("pluspso", "cannotDeleteSo");
		}
	}

	/** The fees and charges go with the order, those added by the price schedule too. */
	public void delete(long accessModifier) throws MXException, RemoteException {
		super.delete(accessModifier);
		getMboSet("PLUSPGBTRANS").deleteAll(NOACCESSCHECK);
	}

	/** Builds the street address from its parts, as the work order does. */
	public void setStreetAddress() throws MXException, RemoteException {
		StringBuffer address = new StringBuffer("");
		if (!isNull("staddrnumber"))
			address.append(getString("staddrnumber"));
		String[] parts = {"staddrdirprfx", "staddrstreet", "staddrsttype"};
		for (int i = 0; i < parts.length; i++)
			if (!isNull(parts[i]))
				address.append(" ").append(getString(parts[i]));
		if (!isNull("staddrdirsfx")) {
			address.append(" ").append(getString("staddrdirsfx"));
			if (!isNull("staddrunitnum"))
				address.append(", #").append(getString("staddrunitnum"));
		} else if (!isNull("staddrunitnum"))
			address.append(" #").append(getString("staddrunitnum"));
		setValue("streetaddress", address.toString().trim(), NOACCESSCHECK);
	}

	/**
	 * With modify false the agreement, revision and price schedule are read only, so they change
	 * only when a price schedule is applied (SELECTPS clears them before the selection).
	 */
	public void setModifySOFlags(boolean modify) throws MXException, RemoteException {
		setFieldFlag(new String[] {"agreement", "revnum", "pricesched"}, READONLY, !modify);
	}
}
