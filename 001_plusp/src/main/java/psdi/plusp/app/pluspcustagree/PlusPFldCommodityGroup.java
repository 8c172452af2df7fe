package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

/**
 * A commodity group: a COMMODITIES row without a parent. The list may be narrowed by listWhere;
 * validation uses the given where clause, or the group's code when it is null.
 */
public class PlusPFldCommodityGroup extends MAXTableDomain {

	public PlusPFldCommodityGroup(MboValue mbv) throws RemoteException {
		this(mbv, null, null);
	}

	public PlusPFldCommodityGroup(MboValue mbv, String where, String listWhere) throws RemoteException {
		super(mbv);
		String attr = mbv.getName();
		setRelationship("COMMODITIES", where != null ? where : "commodity = :" + attr + " and parent is null");
		setListCriteria("parent is null" + (listWhere != null ? " and " + listWhere : ""));
		setLookupKeyMapInOrder(new String[] { attr }, new String[] { "commodity" });
		setErrorMessage("commodity", "invalidcode");
	}
}
