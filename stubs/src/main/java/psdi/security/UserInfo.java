// Stand-in for the host: the signed-in user, with the answers given to yes/no/cancel questions.
package psdi.security;

import java.util.HashMap;
import java.util.Map;

public class UserInfo implements java.io.Serializable {
	private final String userName, personId;
	private final boolean interactive;
	private final Map<String, Integer> answers = new HashMap<>();

	public UserInfo(String userName, String personId, boolean interactive) {
		this.userName = userName; this.personId = personId; this.interactive = interactive;
	}

	public String getUserName() { return userName; }

	public String getPersonId() { return personId; }

	public boolean isInteractive() { return interactive; }

	// The UI's answer to the question with this id: 8 yes, 16 no, 2 ok, 4 cancel.
	public void setUserInput(String id, int answer) { answers.put(id, answer); }

	public int getUserInput(String id) { Integer a = answers.get(id); return a == null ? -1 : a; }

	// The UI forgets the answers when the operation is done.
	public void clearUserInput() { answers.clear(); }
}
