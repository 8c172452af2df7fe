package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboSet;
import psdi.mbo.StatefulMbo;
import psdi.mbo.StatusHandler;
import psdi.util.MXException;

/**
 * Base of the agreement: its status comes from the PLUSPAGREESTATUS list, a status change is
 * handed on to changeChildrenStatus, and a per-row flag tells whether it takes part in a revision.
 */
public abstract class PlusPAgreeStatusMbo extends StatefulMbo implements PluspAgreeStateful {

	private boolean revision = false;

	public PlusPAgreeStatusMbo(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	public String getStatusListName() {
		return "PLUSPAGREESTATUS";
	}

	protected StatusHandler getStatusHandler() {
		return new PlusPAgreeStatusHandler(this);
	}

	/** The default external value of an internal agreement status. */
	public String toExternalAgreeStatus(String internal) throws MXException, RemoteException {
		return getTranslator().toExternalDefaultValue(getStatusListName(), internal, this);
	}

	/** The internal value of an external agreement status, or null when it is not in the list. */
	public String toInternalAgreeStatus(String status) throws MXException, RemoteException {
		return getTranslator().toInternalString(getStatusListName(), status, this);
	}

	public void changeStatus(String status, Date asOfDate, String memo, long accessModifier) throws MXException, RemoteException {
		super.changeStatus(status, asOfDate, memo, accessModifier);
		changeChildrenStatus(status, asOfDate, memo, accessModifier);
	}

	/** Hands a status change on to the rows that follow this one. */
	public abstract void changeChildrenStatus(String status, Date asOfDate, String memo, long accessModifier) throws MXException, RemoteException;

	public boolean isRevision() {
		return revision;
	}

	public void setRevision(boolean revision) {
		this.revision = revision;
	}
}
