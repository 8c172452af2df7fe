// Stand-in for the host: a yes/no/cancel question. Thrown while no answer is known for its id; the caller
// (the host's UI, or a test) answers with UserInfo.setUserInput(id, answer) and runs the same operation again.
package psdi.util;

import psdi.security.UserInfo;
import psdi.server.MXServer;

public class MXApplicationYesNoCancelException extends MXApplicationException {
	public static final int NULL = -1, OK = 2, CANCEL = 4, YES = 8, NO = 16;
	private final String id;

	public MXApplicationYesNoCancelException(String id, String group, String key) { this(id, group, key, null); }

	public MXApplicationYesNoCancelException(String id, String group, String key, Object[] params) {
		super(group, key, params);
		this.id = id;
	}

	public String getId() { return id; }

	// The answer given for the id, -1 when none. Answers stay until UserInfo.clearUserInput().
	public static int getUserInput(String id, MXServer server, UserInfo user) {
		return user == null ? NULL : user.getUserInput(id);
	}
}
