package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The status changes an agreement allows, by internal status. CANCEL, CLOSE and REVISED are
 * final; a revision goes from DRAFT to PNDREV, and approving it makes the previous approved
 * revision REVISED.
 */
public class PlusPAgreeStatusHandler extends StatusHandler {

	private static final Map<String, String> ALLOWED = new HashMap<String, String>();
	static {
		ALLOWED.put("DRAFT", "WAPPR APPR PNDREV CANCEL");
		ALLOWED.put("WAPPR", "DRAFT APPR CANCEL");
		ALLOWED.put("PNDREV", "WAPPR APPR CANCEL");
		ALLOWED.put("APPR", "SUSPND EXPIRE CLOSE CANCEL REVISED");
		ALLOWED.put("WSTART", "APPR SUSPND CANCEL REVISED");
		ALLOWED.put("SUSPND", "APPR CLOSE CANCEL");
		ALLOWED.put("EXPIRE", "CLOSE REVISED");
	}

	public PlusPAgreeStatusHandler(StatefulMbo sm) {
		super(sm);
	}

	public void canChangeStatus(String current, String desired, long mod) throws MXException, RemoteException {
		String list = getMbo().getStatusListName();
		String from = getMbo().getTranslator().toInternalString(list, current);
		String to = getMbo().getTranslator().toInternalString(list, desired);
		String allowed = from == null ? "DRAFT" : ALLOWED.get(from);
		if (to == null || allowed == null || !(" " + allowed + " ").contains(" " + to + " "))
			throw new MXApplicationException("pluspagree", "invalidStatusChange", new Object[] { current, desired });
	}
}
