/*
 * Remote view of a customer agreement with calls for revisions: check whether it can be revised or
 * has a revision pending, create a revision from a description and a long description, copy terms
 * from a set, and add amounts to its pretax, revision pretax and tax totals.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface PlusPAgreementRemote extends PluspAgreeStateful {

	boolean canRevise() throws RemoteException, MXException;

	boolean isPendingRevision() throws RemoteException, MXException;

	PlusPAgreementRemote reviseAgreement(String description, String longdesc) throws MXException, RemoteException;

	void copyTerms(MboSetRemote termsSet) throws MXException, RemoteException;

	void incrementPreTaxTotal(double amount) throws MXException, RemoteException;

	void incrementRevPreTaxTotal(double amount) throws MXException, RemoteException;

	void incrementTaxTotal(double amount) throws MXException, RemoteException;
}
