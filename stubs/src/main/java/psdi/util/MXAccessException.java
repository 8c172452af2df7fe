// Stand-in for the host: an access (read-only, not allowed) error.
package psdi.util;

public class MXAccessException extends MXException {
	public MXAccessException(String group, String key) { super(group, key); }

	public MXAccessException(String group, String key, Object[] params) { super(group, key, params); }
}
