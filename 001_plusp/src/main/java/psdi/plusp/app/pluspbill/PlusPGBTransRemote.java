/*
 * Remote view of a fee and charge line. PlusPAgreementFinder.applyPS moves the PLUSPGBTRANS set to
 * each of these lines in turn and then calls updateLinePrice on it.
 */
package psdi.plusp.app.pluspbill;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusPGBTransRemote extends MboRemote {
	public MboRemote getChild(MboSetRemote plusPGBTransSet) throws MXException, RemoteException;

	public void applyPS() throws RemoteException, MXException;

	public void updateLinePrice() throws RemoteException, MXException;

	public void deselectPS() throws RemoteException, MXException;
}
