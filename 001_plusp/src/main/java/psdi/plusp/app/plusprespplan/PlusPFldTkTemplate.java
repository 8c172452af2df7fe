/*
 * Field domain for applytktemplate. It looks up TKTEMPLATE by templateid, filters the list to
 * classes mapped from objectname in the TKCLASS synonym domain, and copies templateid back.
 */
package psdi.plusp.app.plusprespplan;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboValue;

public class PlusPFldTkTemplate extends MAXTableDomain {

	public PlusPFldTkTemplate(MboValue mbv) {
		super(mbv);
		setRelationship("TKTEMPLATE","templateid=:applytktemplate");
		addConditionalListWhere("objectname", "1", "class in (select value from synonymdomain where domainid = 'TKCLASS' and maxvalue = :objectname)");
		String[] target = {"applytktemplate"};
		String[] source = {"templateid"};
		setLookupKeyMapInOrder(target, source);
	}
	
}
