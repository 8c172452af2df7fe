/*
 * Remote view of a service receipt exposing the repriced flag; its save uses the flag once and
 * then clears it.
 */
package psdi.plusp.app.labor;

import java.rmi.RemoteException;

import psdi.app.servrectrans.ServRecTransRemote;

public interface PlusPServRecTransRemote extends ServRecTransRemote {
	public void setPriceRecalculated(boolean priceRecalculated) throws RemoteException;
}
