// Stand-in for the host: the remote view of a row.
package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * Declares the row operations that callers reach through java.rmi.Remote, each able to throw
 * RemoteException; Mbo is the class that implements them here.
 */
public interface MboRemote extends java.rmi.Remote {
	Hashtable validateAttributes() throws MXException, RemoteException;

	void validate() throws MXException, RemoteException;

	MboValue getMboValue(String attr) throws MXException, RemoteException;

	String getString(String a) throws MXException, RemoteException;

	int getInt(String a) throws MXException, RemoteException;

	long getLong(String a) throws MXException, RemoteException;

	double getDouble(String a) throws MXException, RemoteException;

	boolean getBoolean(String a) throws MXException, RemoteException;

	Date getDate(String a) throws MXException, RemoteException;

	boolean isNull(String a) throws MXException, RemoteException;

	void setValue(String a, String v) throws MXException, RemoteException;

	void setValue(String a, String v, long mod) throws MXException, RemoteException;

	void setValue(String a, int v) throws MXException, RemoteException;

	void setValue(String a, int v, long mod) throws MXException, RemoteException;

	void setValue(String a, long v) throws MXException, RemoteException;

	void setValue(String a, long v, long mod) throws MXException, RemoteException;

	void setValue(String a, double v) throws MXException, RemoteException;

	void setValue(String a, double v, long mod) throws MXException, RemoteException;

	void setValue(String a, boolean v) throws MXException, RemoteException;

	void setValue(String a, boolean v, long mod) throws MXException, RemoteException;

	void setValue(String a, Date v) throws MXException, RemoteException;

	void setValue(String a, Date v, long mod) throws MXException, RemoteException;

	void setValueNull(String a) throws MXException, RemoteException;

	void setValueNull(String a, long mod) throws MXException, RemoteException;

	void copyValue(MboRemote src, String srcAttr, String dstAttr, long mod) throws MXException, RemoteException;

	void setFieldFlag(String a, long f, boolean on) throws MXException, RemoteException;

	void setFieldFlag(String[] a, long f, boolean on) throws MXException, RemoteException;

	boolean isFieldFlagSet(String a, long f) throws MXException, RemoteException;

	void setFlag(long f, boolean on) throws RemoteException;

	boolean isFlagSet(long f) throws RemoteException;

	boolean isNew() throws RemoteException;

	boolean toBeAdded() throws RemoteException;

	boolean toBeDeleted() throws RemoteException;

	boolean toBeSaved() throws MXException, RemoteException;

	boolean isModified() throws MXException, RemoteException;

	boolean isModified(String a) throws MXException, RemoteException;

	boolean isZombie() throws RemoteException;

	boolean isSelected() throws RemoteException;

	void select() throws MXException, RemoteException;

	int getFetchIndex() throws RemoteException;

	String getUniqueIDName() throws RemoteException;

	long getUniqueIDValue() throws MXException, RemoteException;

	void startCheckpoint() throws MXException, RemoteException;

	void rollbackToCheckpoint() throws MXException, RemoteException;

	MboRemote getOwner() throws RemoteException;

	MboSetRemote getThisMboSet() throws RemoteException;

	MboSetInfo getMboSetInfo() throws RemoteException;

	MboSetInfo getMboSetInfo(String object) throws RemoteException;

	String getName() throws RemoteException;

	boolean isBasedOn(String object) throws RemoteException;

	UserInfo getUserInfo() throws RemoteException;

	String getUserName() throws MXException, RemoteException;

	Translate getTranslator() throws RemoteException;

	MboServerInterface getMboServer() throws RemoteException;

	MXTransaction getMXTransaction() throws RemoteException;

	String getMessage(String group, String key) throws MXException, RemoteException;

	void checkMethodAccess(String method, long mod) throws MXException, RemoteException;

	MboSetRemote getMboSet(String rel) throws MXException, RemoteException;

	MboSetRemote getMboSet(String name, String object) throws MXException, RemoteException;

	MboSetRemote getMboSet(String name, String object, String where) throws MXException, RemoteException;

	MboSetRemote getInstanciatedMboSet(String rel) throws MXException, RemoteException;

	MboSetRemote getList(String attr) throws MXException, RemoteException;

	void delete() throws MXException, RemoteException;

	void delete(long mod) throws MXException, RemoteException;

	void undelete() throws MXException, RemoteException;

	MboRemote duplicate() throws MXException, RemoteException;

	MboRemote copy() throws MXException, RemoteException;

	MboRemote copy(MboSetRemote target) throws MXException, RemoteException;

	MboRemote copy(MboSetRemote target, long flags) throws MXException, RemoteException;

	void clearClassification() throws MXException, RemoteException;
}
