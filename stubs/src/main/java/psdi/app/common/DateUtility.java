// Stand-in for the host: date helpers.
package psdi.app.common;

import java.util.Calendar;
import java.util.Date;

public class DateUtility {
	// The day of the first date at the time of day of the second.
	public static Date combineDate(Date day, Date time) {
		if (day == null || time == null) return day;
		Calendar d = Calendar.getInstance(), t = Calendar.getInstance();
		d.setTime(day);
		t.setTime(time);
		d.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
		d.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
		d.set(Calendar.SECOND, t.get(Calendar.SECOND));
		d.set(Calendar.MILLISECOND, 0);
		return d.getTime();
	}
}
