/*
 * Remote view of the price schedule set, with calls to apply a schedule to a record and return
 * strings, to change the set's status, and to build a where clause for a parent.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusPPriceSchedSetRemote extends MboSetRemote {

	String[] apply(MboRemote subject) throws MXException, RemoteException;

	void changeStatus(String status, Date asOfDate, String memo, long accessModifier) throws RemoteException, MXException;

	String getWhereClause(MboRemote parentMbo) throws MXException, RemoteException;
}
