package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;

/** A row whose status follows the agreement status list and that can be marked as a revision. */
public interface PluspAgreeStateful extends StatefulMboRemote {

	void setRevision(boolean revision) throws RemoteException;
}
