package psdi.plusp.app.location.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

/**
 * The service address shown for a location (PLUSPSRVADD); PlusPSrvAddSet fills it.
 */
public class PlusPSrvAdd extends NonPersistentMbo
{
	public PlusPSrvAdd(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}
}
