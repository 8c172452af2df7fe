// Stand-in for the host: a database transaction over the sets saved together.
package psdi.txn;

import java.util.ArrayList;
import java.util.List;

public class MXTransaction {
	private final List<Object> members = new ArrayList<>();

	public void add(Object o) { if (!members.contains(o)) members.add(o); }

	public List<Object> getMembers() { return members; }
}
