// Stand-in for the host: web client helpers.
package psdi.webclient.system.controller;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.session.WebClientSession;

public class Utility {
	// The bean with this id in the session's current app.
	public static DataBean getDataSource(WebClientSession session, String id) { return session.getCurrentApp().getDataBean(id); }
}
