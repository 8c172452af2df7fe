// Stand-in for the host: a warning shown to the user.
package psdi.util;

public class MXApplicationWarningException extends MXApplicationException {
	public MXApplicationWarningException(String group, String key) { super(group, key); }

	public MXApplicationWarningException(String group, String key, Object[] params) { super(group, key, params); }
}
