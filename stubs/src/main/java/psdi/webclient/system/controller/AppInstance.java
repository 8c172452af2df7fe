// Stand-in for the host: a running application: its beans by id, the main (app) bean over the
// app's set and the results bean over the same set.
package psdi.webclient.system.controller;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

public class AppInstance {
	public static final String APP_BEAN = "MAINRECORD", RESULTS_BEAN = "results_showlist";
	private final String app;
	private final Map<String, DataBean> beans = new HashMap<>();
	private boolean appLinkMode;

	// Opens the app over a set of its object (the set then belongs to the app); the results bean lists the same set.
	public AppInstance(WebClientSession session, String app, AppBean appBean, MboSetRemote set) throws RemoteException {
		this.app = app;
		set.setApp(app);
		session.setCurrentApp(this);
		appBean.setup(session, this, set);
		beans.put(APP_BEAN, appBean);
		DataBean results = new DataBean();
		results.setup(session, this, set);
		beans.put(RESULTS_BEAN, results);
	}

	public String getApp() { return app; }

	public void addDataBean(String id, DataBean bean) { beans.put(id, bean); }

	public DataBean getDataBean(String id) { return beans.get(id); }

	public AppBean getAppBean() { return (AppBean) beans.get(APP_BEAN); }

	public DataBean getResultsBean() { return beans.get(RESULTS_BEAN); }

	// The id of the bean that handles the app's events.
	public String getAppHandler() { return APP_BEAN; }

	public boolean inAppLinkMode() { return appLinkMode; }

	public void setAppLinkMode(boolean on) { appLinkMode = on; }

	public Iterable<DataBean> getBeans() { return beans.values(); }
}
