/*
 * Remote view of a bill line that takes a price change and a tax change together with the set the
 * change came from.
 */
package psdi.plusp.app.pluspbill;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface PlusPBillLineRemote extends StatefulMboRemote {
	public void updateTotalValues(double deltaPrice, double deltaTax, MboSet sourceSet) throws MXException, RemoteException;
}
