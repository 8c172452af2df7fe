// Stand-in for the host: the base of the host's checked business exceptions (message group and key).
package psdi.util;

import psdi.server.MXServer;

public class MXException extends Exception {
	private final String group, key;
	private final Object[] params;

	public MXException(String group, String key) { this(group, key, null, null); }

	public MXException(String group, String key, Object[] params) { this(group, key, params, null); }

	public MXException(String group, String key, Object[] params, Throwable cause) {
		super(group + "#" + key, cause);
		this.group = group; this.key = key; this.params = params;
	}

	public String getErrorGroup() { return group; }

	public String getErrorKey() { return key; }

	public Object[] getParameters() { return params; }

	// The text from MAXMESSAGES when there is one, else group#key with the parameters.
	public String getMessage() {
		try {
			return MXServer.getMXServer().getMessage(group, key, params);
		} catch (Throwable t) {
			return super.getMessage();
		}
	}
}
