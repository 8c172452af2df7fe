// Stand-in for the host: a system (database, remote) error.
package psdi.util;

public class MXSystemException extends MXException {
	public MXSystemException(String group, String key) { super(group, key); }

	public MXSystemException(String group, String key, Throwable cause) { super(group, key, null, cause); }

	public MXSystemException(String group, String key, Object[] params, Throwable cause) { super(group, key, params, cause); }
}
