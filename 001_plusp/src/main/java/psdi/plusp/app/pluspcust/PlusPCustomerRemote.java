/*
 * Remote view of a customer with calls that copy rows from a given response plan set or SLA set,
 * either of which can fail.
 */
package psdi.plusp.app.pluspcust;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

public interface PlusPCustomerRemote extends StatefulMboRemote
{
    public void copyRPToCustRP(MboSetRemote responsePlanSet) throws MXException, RemoteException;

    public void copySLA(MboSetRemote slaSet) throws MXException, RemoteException;
}
