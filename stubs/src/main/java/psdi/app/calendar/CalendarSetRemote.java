// Stand-in for the host: the remote face of a set of work calendars.
package psdi.app.calendar;

import psdi.mbo.MboSetRemote;

public interface CalendarSetRemote extends MboSetRemote { }
