// Stand-in for the host: a set of work calendars.
package psdi.app.calendar;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class CalendarSet extends MboSet implements CalendarSetRemote {
	public CalendarSet(MboServerInterface ms) throws RemoteException { super(ms); }

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException { return new Calendar(ms); }
}
