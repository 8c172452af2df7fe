// Stand-in for the host: walks the rows of a set in order.
package psdi.app.common;

import java.util.Enumeration;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

public class MboSetEnumeration implements Enumeration<MboRemote> {
	private final MboSetRemote set;
	private int next;

	public MboSetEnumeration(MboSetRemote set) { this.set = set; }

	public boolean hasMoreElements() {
		try {
			return set.getMbo(next) != null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public MboRemote nextElement() { return hasMoreElements() ? nextMbo() : null; }

	// The next row, or null past the end.
	public MboRemote nextMbo() {
		try {
			MboRemote m = set.getMbo(next);
			if (m != null) next++;
			return m;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
