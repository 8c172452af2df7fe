// Stand-in for the host: a named logger over java.util.logging.
package psdi.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MXLogger {
	private final Logger log;

	MXLogger(String name) { log = Logger.getLogger(name); }

	public void info(Object m) { log.info(String.valueOf(m)); }

	public void error(Object m) { log.severe(String.valueOf(m)); }

	public void error(Object m, Throwable t) { log.log(Level.SEVERE, String.valueOf(m), t); }
}
