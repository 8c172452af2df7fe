// Stand-in for the host: display formats.
package psdi.util;

import java.util.Locale;

public class MXFormat {
	public static String getDisplayNoValue(Locale l) { return "N"; }
}
