// Stand-in for the host: the base field class; hooks do nothing by default.
package psdi.mbo;

import java.rmi.RemoteException;
import psdi.util.MXException;

public class MboValueAdapter implements MboValueListener {
	private MboValue mboValue;

	public MboValueAdapter() { }

	public MboValueAdapter(MboValue mv) { mboValue = mv; }

	public MboValue getMboValue() { return mboValue; }

	// Another attribute of the same row.
	public MboValue getMboValue(String attr) throws MXException, RemoteException { return mboValue.getMbo().getMboValue(attr); }

	public Translate getTranslator() { return psdi.server.MXServer.getMXServer().getMaximoDD().getTranslator(); }

	public void init() throws MXException, RemoteException { }

	public void initValue() throws MXException, RemoteException { }

	public void validate() throws MXException, RemoteException { }

	public void action() throws MXException, RemoteException { }

	public MboSetRemote getList() throws MXException, RemoteException { return null; }
}
