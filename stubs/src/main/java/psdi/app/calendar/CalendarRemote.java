// Stand-in for the host: the remote face of a work calendar.
package psdi.app.calendar;

import psdi.mbo.MboRemote;

public interface CalendarRemote extends MboRemote { }
