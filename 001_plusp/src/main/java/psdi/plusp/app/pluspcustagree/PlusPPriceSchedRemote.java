/*
 * Remote view of a price schedule; each of the two calls adds the given amount to totalcost or
 * totaltax without an access check.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.plusp.app.pluspserviceagree.PlusPServiceAgreementRemote;
import psdi.util.MXException;

public interface PlusPPriceSchedRemote extends PlusPServiceAgreementRemote {

	void incrementTotalCost(double amount) throws MXException, RemoteException;

	void incrementTotalTax(double amount) throws MXException, RemoteException;
}
