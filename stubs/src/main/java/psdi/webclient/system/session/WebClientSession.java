// Stand-in for the host: a user's web session: the current app and event, and the refresh queue.
package psdi.webclient.system.session;

import java.lang.reflect.InvocationTargetException;
import psdi.util.MXException;
import psdi.util.MXSession;
import psdi.util.MXSystemException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.AppInstance;
import psdi.webclient.system.controller.WebClientEvent;

public class WebClientSession {
	private final MXSession mxSession = MXSession.getSession();
	private AppInstance currentApp;
	private WebClientEvent currentEvent;
	private boolean refreshQueued;

	public MXSession getMXSession() { return mxSession; }

	public AppInstance getCurrentApp() { return currentApp; }

	public void setCurrentApp(AppInstance app) { currentApp = app; }

	public WebClientEvent getCurrentEvent() { return currentEvent; }

	public void queueRefreshEvent() { refreshQueued = true; }

	public boolean isRefreshQueued() { return refreshQueued; }

	// Runs an event: the bean named by its target (the app bean by default) handles it in the
	// public no-argument method named by its type; 1 = handled, 2 = go on with the default.
	public int handleEvent(WebClientEvent e) throws MXException {
		currentEvent = e;
		refreshQueued = false;
		DataBean bean = e.getTargetId() == null ? currentApp.getAppBean() : currentApp.getDataBean(e.getTargetId());
		try {
			return (Integer) bean.getClass().getMethod(e.getType()).invoke(bean);
		} catch (InvocationTargetException x) {
			if (x.getCause() instanceof MXException) throw (MXException) x.getCause();
			throw new MXSystemException("system", "remoteexception", x.getCause());
		} catch (ReflectiveOperationException x) {
			throw new MXSystemException("system", "noevent", new Object[] {e.getType()}, x);
		}
	}
}
