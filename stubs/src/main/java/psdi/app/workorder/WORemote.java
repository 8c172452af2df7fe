// Stand-in for the host: the remote face of a work order.
package psdi.app.workorder;

import java.rmi.RemoteException;
import psdi.mbo.MboRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface WORemote extends StatefulMboRemote {
	MboRemote getWoFromCombined(String wonum) throws MXException, RemoteException;
}
