// Stand-in for the host: the remote view of a set.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Vector;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * Declares only part of Maximo's MboSetRemote, which has many more methods.
 */
public interface MboSetRemote extends java.rmi.Remote {
	MboRemote getOwner() throws RemoteException;

	String getName() throws RemoteException;

	MboSetInfo getMboSetInfo() throws RemoteException;

	MboValueInfo getMboValueInfoStatic(String attr) throws MXException, RemoteException;

	boolean isBasedOn(String object) throws MXException, RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	MboServerInterface getMboServer() throws RemoteException;

	String getApp() throws RemoteException;

	void setApp(String app) throws RemoteException;

	String getMessage(String group, String key) throws MXException, RemoteException;

	String getRelationship() throws RemoteException;

	void setFlag(long f, boolean on) throws RemoteException;

	boolean isFlagSet(long f) throws RemoteException;

	void addWarning(MXException e) throws MXException, RemoteException;

	MXException[] getWarnings() throws MXException, RemoteException;

	MXTransaction getMXTransaction() throws RemoteException;

	void setMXTransaction(MXTransaction t) throws RemoteException;

	void setWhere(String w) throws RemoteException;

	void setOrderBy(String o) throws RemoteException;

	void setQbe(String attr, String v) throws MXException, RemoteException;

	void setQbeExactMatch(boolean exact) throws MXException, RemoteException;

	void reset() throws MXException, RemoteException;

	void close() throws MXException, RemoteException;

	MboRemote getMbo(int i) throws MXException, RemoteException;

	MboRemote getMbo() throws MXException, RemoteException;

	MboRemote moveFirst() throws MXException, RemoteException;

	MboRemote moveNext() throws MXException, RemoteException;

	MboRemote moveTo(int i) throws MXException, RemoteException;

	int getCurrentPosition() throws RemoteException;

	int count() throws MXException, RemoteException;

	int getSize() throws RemoteException;

	boolean isEmpty() throws MXException, RemoteException;

	MboRemote getMboForUniqueId(long id) throws MXException, RemoteException;

	Vector getSelection() throws MXException, RemoteException;

	void selectAll() throws MXException, RemoteException;

	void remove(int i) throws MXException, RemoteException;

	MboRemote add() throws MXException, RemoteException;

	MboRemote add(long mod) throws MXException, RemoteException;

	MboRemote addAtEnd() throws MXException, RemoteException;

	MboRemote addAtEnd(long mod) throws MXException, RemoteException;

	void deleteAll() throws MXException, RemoteException;

	void deleteAll(long mod) throws MXException, RemoteException;

	void undeleteAll() throws MXException, RemoteException;

	void deleteAndRemove(MboRemote m) throws MXException, RemoteException;

	void deleteAndRemove(MboRemote m, long mod) throws MXException, RemoteException;

	void copy(MboSetRemote target) throws MXException, RemoteException;

	void copy(MboSetRemote source, String[] srcAttrs, String[] destAttrs) throws MXException, RemoteException;

	MboSetRemote getSharedMboSet(String object, String where) throws MXException, RemoteException;

	void save() throws MXException, RemoteException;

	void save(long mod) throws MXException, RemoteException;
}
