package psdi.plusp.app.pluspcust.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.StatusHandler;
import psdi.plusp.app.pluspcust.PlusPCustomer;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A customer cannot become INACTIVE while it has an approved agreement or an active child customer,
 * nor ACTIVE under an inactive parent. Each change leaves a PLUSPCUSTSTATUS row.
 */
public class PlusPCustStatusHandler extends StatusHandler
{
    private final PlusPCustomer customer;

    public PlusPCustStatusHandler(PlusPCustomer customer)
    {
        super(customer);
        this.customer = customer;
    }

    public void canChangeStatus(String currentStatus, String desiredStatus, long accessModifier) throws MXException, RemoteException
    {
        String to = customer.toInternalCustomerStatus(desiredStatus);
        if (to == null)
            throw new MXApplicationException("pluspcust", "invalidStatus", new Object[] {desiredStatus});
        if (to.equals(customer.toInternalCustomerStatus(currentStatus)))
            throw new MXApplicationException("pluspcust", "statusUnchanged", new Object[] {desiredStatus});
        if (to.equals("INACTIVE") && customer.customerIsAssociatedWithACustomerAgreementStatusAPPR())
            throw new MXApplicationException("pluspcust", "inactiveWithApprAgreement");
        if (to.equals("INACTIVE") && customer.custHasAnyAssociatedCustInStatusACTIVE())
            throw new MXApplicationException("pluspcust", "inactiveWithActiveChild");
        if (to.equals("ACTIVE") && customer.customerHasAParentThatIsInStatusINACTIVE())
            throw new MXApplicationException("pluspcust", "activeWithInactiveParent");
    }

    /**
     * A change made without a date is recorded in the history row just added at the server's time.
     */
    public void postStatusChange(String currentStatus, String desiredStatus, Date date, String memo) throws MXException, RemoteException
    {
        if (date == null)
            customer.getMboSet(PlusPCustomer.CUSTOMER_STATUS_LIST).getMbo().setValue("changedate", MXServer.getMXServer().getDate(), 11L);
    }
}
