/*
 * Remote calls of a sales order, implemented by PlusPSalesOrder: status check, ownership, history
 * editing, the delete check, address building and the lock on agreement fields.
 */
package psdi.plusp.app.pluspso;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.plusp.app.pluspbill.PlusPGBTransRemote;
import psdi.util.MXException;

public interface PlusPSalesOrderRemote extends StatefulMboRemote {
	public boolean isWAppr() throws MXException, RemoteException;

	public void copyFieldsToPlusPGBTrans(PlusPGBTransRemote gbTrans) throws MXException, RemoteException;

	public void ownership() throws MXException, RemoteException;

	public void editHistory() throws MXException, RemoteException;

	public void canDelete() throws MXException, RemoteException;

	public void setStreetAddress() throws MXException, RemoteException;

	/**
	 * False makes agreement, revnum and pricesched read only; true opens them again.
	 */
	public void setModifySOFlags(boolean modify) throws MXException, RemoteException;
}
