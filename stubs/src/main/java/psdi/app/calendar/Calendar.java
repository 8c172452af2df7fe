// Stand-in for the host: a work calendar.
package psdi.app.calendar;

import java.rmi.RemoteException;
import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class Calendar extends Mbo implements CalendarRemote {
	public Calendar(MboSet ms) throws RemoteException { super(ms); }
}
