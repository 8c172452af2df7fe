/*
 * Remote view of a craft price row; the row's calendar field calls calendarFieldSwitch after each
 * change.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface PlusPPSCraftPricRemote extends MboRemote {

	void fieldAccessForStatus(String status) throws RemoteException, MXException;

	void calendarFieldSwitch() throws RemoteException, MXException;
}
