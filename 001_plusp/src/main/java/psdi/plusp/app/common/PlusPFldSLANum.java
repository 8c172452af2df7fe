/*
 * Links an slanum field to SLA records by sanum and copies each chosen value into the record's own
 * sanum attribute.
 */
package psdi.plusp.app.common;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboConstants;
import psdi.mbo.MboValue;
import psdi.util.MXException;

public class PlusPFldSLANum extends MAXTableDomain {

	public PlusPFldSLANum(MboValue mbv) {
		super(mbv);
        setRelationship("SLA", "sanum=:slanum");
        String target[] = {
            "slanum"
        };
        String source[] = {
            "sanum"
        };
        setLookupKeyMapInOrder(target, source);
	}
	
	public void action() throws MXException, RemoteException {
		super.action();
		MboValue mboValue = getMboValue("sanum");
		// Copies the value into sanum without an access check, so sanum follows slanum even when
		// sanum is read-only.
		mboValue.setValue(getMboValue().getString(), MboConstants.NOACCESSCHECK);
	}
	
	/**
	 * Overridden as empty, so no value is rejected against the SLA table.
	 */
	public void validate() throws MXException, RemoteException {
		return;
	
	}

}
