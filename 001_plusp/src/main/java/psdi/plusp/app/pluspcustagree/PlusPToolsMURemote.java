package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** A price schedule detail row whose fields lock by the agreement status. */
public interface PlusPToolsMURemote extends MboRemote {

	void fieldAccessForStatus(String status) throws RemoteException, MXException;
}
