package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.plusp.app.common.PlusPFldCalendar;
import psdi.util.MXException;

/** The calendar of a craft price: setting or clearing it switches the craft price's fields. */
public class PlusPFldCraftPriceCalendar extends PlusPFldCalendar {

	public PlusPFldCraftPriceCalendar(MboValue mbv) throws MXException, RemoteException {
		super(mbv);
	}

	public void action() throws MXException, RemoteException {
		super.action();
		((PlusPPSCraftPricRemote) getMboValue().getMbo()).calendarFieldSwitch();
	}
}
