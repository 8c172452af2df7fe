// Stand-in for the host: the client session (date and locale).
package psdi.util;

import java.util.Date;
import java.util.Locale;
import psdi.server.MXServer;

public class MXSession {
	private static final MXSession SESSION = new MXSession();

	public static MXSession getSession() { return SESSION; }

	public Date getDate() { return MXServer.getMXServer().getDate(); }

	public Locale getLocale() { return Locale.getDefault(); }
}
