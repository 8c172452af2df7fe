package psdi.plusp.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.plusp.app.pluspcustagree.PlusPPriceSchedSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.session.WebClientSession;

public class PlusPApplier
{
	/**
	 * Applies the matching record of the given object (e.g. the customer's approved price
	 * schedule) to the bean's current record, then shows the record again. Returns 1, the event
	 * being handled; nothing is applied when there is no current record.
	 */
	public static int apply(DataBean appBean, WebClientSession sessionContext, WebClientEvent event, String objectName) throws MXException, RemoteException
	{
		MboRemote subject = appBean.getMbo();
		if (subject != null)
		{
			((PlusPPriceSchedSetRemote) MXServer.getMXServer().getMboSet(objectName, subject.getUserInfo())).apply(subject);
			((AppBean) appBean).fireDataChangedEvent();
			sessionContext.queueRefreshEvent();
		}
		return 1;
	}
}
