package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

/** A row whose status follows the agreement status list and that can be marked as a revision. */
public interface PluspAgreeStateful extends StatefulMboRemote {

	boolean isRevision() throws RemoteException;

	void setRevision(boolean revision) throws RemoteException;

	String toInternalAgreeStatus(String status) throws MXException, RemoteException;
}
