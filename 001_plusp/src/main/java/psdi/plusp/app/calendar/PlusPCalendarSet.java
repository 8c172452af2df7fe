/*
 * Set class whose only change is the object it creates. Every calendar record loaded through it is
 * built as a PlusPCalendar, so that class's delete check applies.
 */
package psdi.plusp.app.calendar;

import java.rmi.RemoteException;

import psdi.app.calendar.CalendarSet;
import psdi.app.calendar.CalendarSetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusPCalendarSet extends CalendarSet
  implements CalendarSetRemote {



	public PlusPCalendarSet(MboServerInterface ms)
    throws MXException, RemoteException
  {
    super(ms);
  }

  /**
   * Called by the framework for each record the set creates.
   */
  protected Mbo getMboInstance(MboSet ms)
    throws MXException, RemoteException
  {
    return new PlusPCalendar(ms);
  }

}
