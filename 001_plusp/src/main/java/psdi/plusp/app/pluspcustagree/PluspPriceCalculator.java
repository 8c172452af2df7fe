/*
 * Works out the customer price of a labor, material, service or tool line from a price schedule
 * record `ps`. Each public method stores the price in plusplineprice, and also in pluspbillprice
 * when the line is the matching transaction type. Each one returns the change from the old line
 * price. Labor tries its rules in order until one applies: calendar craft rates, then plain craft
 * rates, then a craft markup, then the schedule-wide markup. The other three try commodity or
 * group markups first, then the schedule default.
 */
package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import psdi.app.common.DateUtility;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusp.app.pluspserviceagree.PlusPFinder;
import psdi.util.MXException;

public class PluspPriceCalculator {

	/**
	 * Decides whether a calendared craft price fits the labor line. A null date never matches.
	 * Each listed attribute that is null on the price acts as a wildcard, and each one that is set
	 * must equal the labor value. The final say goes to PlusPFinder.matchCalendar, using the
	 * price's calendar and shift.
	 */
	private static boolean matchCraftPrice(MboRemote craftPrice, MboRemote labor, String[] attributesToMatch, Date forCalendarMatch) throws RemoteException, MXException {
		if(forCalendarMatch == null) return false;
		for(int i = 0; i < attributesToMatch.length; i++) {
			if(!craftPrice.isNull(attributesToMatch[i]) && !craftPrice.getString(attributesToMatch[i]).equals(labor.getString(attributesToMatch[i]))) return false;
		}
		return PlusPFinder.matchCalendar(labor, labor.getString("orgid"), craftPrice.getString("calendar"), craftPrice.getString("shift"), forCalendarMatch);
	}

	/**
	 * Returns new minus old line price. For example, an old price of 100 and a new price of 130
	 * gives 30, which callers can use to adjust totals.
	 */
	public static double recalculateLaborPrice(MboRemote labor, MboRemote ps) throws RemoteException, MXException {
		double currentPrice = labor.getDouble("plusplineprice"); 
		double newPrice = 0.0d;
		// With no schedule the line price is cleared, newPrice stays 0, and the result is minus
		// the old price.
		if (ps == null) {
			labor.setValueNull("plusplineprice", 11L);
		} else {
			if (!ps.getBoolean("nochargelabor")) {

				// attempt mark up
				boolean markUpApplied = false;
				double hrsAmount = 0d;
				boolean isExternal = false;
				Date dateForCalendarMatch = null;
				
				// Actual labor (LABTRANS) bills regular plus premium hours and has a start date
				// for calendar matching. Planned labor uses laborhrs and has no date, so it can
				// never match a calendar price.
				boolean isActual = labor.isBasedOn("LABTRANS");
				if(isActual) {
					hrsAmount = labor.getDouble("regularhrs") + labor.getDouble("PREMIUMPAYHOURS");
					dateForCalendarMatch = labor.getDate("startdate");
					// Start time is merged into the start date so that shift calendars are matched
					// against the actual time of day.
					if(!labor.isNull("starttime")) dateForCalendarMatch = DateUtility.combineDate(dateForCalendarMatch, labor.getDate("starttime"));
					// An explicit outside flag wins. Without it, having a vendor marks the labor
					// as external.
					if(!labor.isNull("outside")) isExternal = labor.getBoolean("outside");
					else isExternal = !labor.isNull("vendor");
				} else {
					hrsAmount = labor.getDouble("laborhrs");
					isExternal = !labor.isNull("vendor");
				}
				
				// The comparator decides the order in which calendar prices are tried. As with any
				// TreeSet, entries it ranks equal are kept only once.
				Collection calendarCraftPrices = new TreeSet(new CraftPriceComparator());
				Collection regularCraftPrices = new ArrayList();
				MboSetRemote craftPriceSet = ps.getMboSet("PLUSPCRAFTPRIC");
				// Calendared prices are collected only for actual labor. The others keep reverse
				// set order in the list.
				for (int j = craftPriceSet.count() - 1; j >= 0; j--) {
					MboRemote craftPrice = craftPriceSet.getMbo(j);
					if(craftPrice.isNull("calendar")) {
						regularCraftPrices.add(craftPrice);
					} else if(isActual){
						calendarCraftPrices.add(craftPrice);
					}
				}
								
				// try to match calendared prices first - start date (inc, time) is used, not rpt date
				Iterator iterator = calendarCraftPrices.iterator();
				while(iterator.hasNext()){
					MboRemote craftPrice = (MboRemote)iterator.next();
					// The first calendar price that matches wins, charging hours times its rate.
					// For example, 8 hours at a rate of 50 gives 400.
					if(matchCraftPrice(craftPrice, labor, new String[]{"transtype", "craft", "skilllevel"}, dateForCalendarMatch)){
						newPrice = hrsAmount * craftPrice.getDouble("rate");
						markUpApplied = true;
						break;
					}
				}
				
				if(!markUpApplied) {
					// try to match regular prices
					iterator = regularCraftPrices.iterator();
					while (iterator.hasNext()) {
						MboRemote craftPrice = (MboRemote)iterator.next();
						// Plain prices must match the craft. A null skill level matches any skill.
						if ((craftPrice
								.getString("craft")
								.equals(labor.getString("craft"))) && (craftPrice.isNull("skilllevel") || craftPrice.getString("skilllevel").equals(labor.getString("skilllevel")))) {
							if (isExternal && craftPrice.getBoolean("extlabor")) {
								// An external rate with no vendor is kept, but the search goes on,
								// so a later vendor-specific match can replace it.
								if (craftPrice.isNull("vendor")) {
									newPrice = hrsAmount * craftPrice.getDouble("rate");
									markUpApplied = true;
									continue;
								} else {
									if (craftPrice.getString("vendor").equals(labor.getString("vendor"))) {
										newPrice = hrsAmount * craftPrice.getDouble("rate");
										markUpApplied = true;
										break;
									}
								}
							} else if (!isExternal && craftPrice.getBoolean("internal")) {
								newPrice = hrsAmount * craftPrice.getDouble("rate");
								markUpApplied = true;
								break;
							}
						}	
					}
				}

				// Craft markups scale linecost instead of hours. For example, a linecost of 200
				// with a 15 markup gives 200 × 1.15 = 230. A vendor-less external markup again
				// keeps the search going, while a vendor match or an internal match stops it.
				if (!markUpApplied) {
					// try for a markup for the craft/vendor
					MboSetRemote craftMUSet = ps.getMboSet("PLUSPCRAFTMU");
					int j = craftMUSet.count() - 1;
					while (j >= 0) {
						MboRemote craftMU = craftMUSet.getMbo(j);
						if (!craftMU
								.getString("craft")
								.equals(labor.getString("craft"))) {
							j--;
							continue;
						}
						if (isExternal && craftMU.getBoolean("extlabor")) {
							if (craftMU.isNull("vendor")) {
								newPrice = labor.getDouble("linecost")
										* (1 + (craftMU.getDouble("markup") / 100d));
								markUpApplied = true;
								j--;
								continue;
							} else if (!craftMU.getString("vendor").equals(
									labor.getString("vendor"))) {
								j--;
								continue;
							} else {
								newPrice = labor.getDouble("linecost")
										* (1 + (craftMU.getDouble("markup") / 100d));
								markUpApplied = true;
								break;
							}
						} else if (!isExternal
								&& craftMU.getBoolean("internal")) {
							newPrice = labor.getDouble("linecost")
									* (1 + (craftMU.getDouble("markup") / 100d));
							markUpApplied = true;
							break;
						}
						j--;
					}
				}
				
				// and last no... try for an overall markup
				if (!markUpApplied) {
					if (isExternal) {
						newPrice = labor.getDouble("linecost")
								* (1 + (ps.getDouble("muexternallabor") / 100d));
					} else {
						newPrice = labor.getDouble("linecost")
								* (1 + (ps.getDouble("muinternallabor") / 100d));
					}
				}
			}
			labor.setValue("plusplineprice", newPrice, 11L);
		}
		// The bill price is written for actual labor even when ps is null, in which case it
		// becomes 0.
		if (labor.isBasedOn("LabTrans")) {
			labor.setValue("pluspbillprice", newPrice, 11L);
		}
		return newPrice - currentPrice;
	}

	/**
	 * Same pattern for materials, using the line's ITEM. A line with no item skips the markup
	 * table and uses the mumaterialsns default instead of mumaterials.
	 */
	public static double recalculateMaterialPrice(MboRemote material, MboRemote ps)  throws RemoteException, MXException {
		double currentPrice = material.getDouble("plusplineprice"); 

		double newPrice = 0.0d;
		
		if (ps == null) {
			material.setValueNull("plusplineprice", 11L);
		} else {
		
		if (!ps.getBoolean("nochargematerial")) {
			boolean markUpApplied = false;
			MboSetRemote itemSet = material.getMboSet("ITEM");
			MboRemote item = itemSet.getMbo(0);
			if (item != null) {
				MboSetRemote matMUSet = ps.getMboSet("PLUSPMATMU");
				// Markup rows are scanned from last to first. A commodity match stops the scan at
				// once. A commodity group match is recorded but the scan continues, so a later
				// commodity or group row can override it.
				for (int j = matMUSet.count() - 1; j >= 0; j--) {
					MboRemote matMU = matMUSet.getMbo(j);
					if (!matMU.isNull("commodity") && matMU.getString("commodity").equals(item.getString("commodity"))) {
						newPrice = material.getDouble("linecost") * (1 + (matMU.getDouble("markup") / 100d));
						markUpApplied = true;
						// exit on first match
						break;
					}
					if (!matMU.isNull("commoditygroup") && matMU.getString("commoditygroup").equals(item.getString("commoditygroup"))) {
						newPrice = material.getDouble("linecost") * (1 + (matMU.getDouble("markup") / 100d));
						markUpApplied = true;
					}
				}
			}
			if (!markUpApplied) {
				if (item != null) {
					newPrice = material.getDouble("linecost") * (1 + (ps.getDouble("mumaterials") / 100d));
				} else {
					// If a chargeable line has no item, the non-stocked material markup is used.
					newPrice = material.getDouble("linecost") * (1 + (ps.getDouble("mumaterialsns") / 100d));
				}
			}
		}
		material.setValue("plusplineprice", newPrice, 11L);
		}
		// Only material usage transactions carry a bill price.
		if(material.isBasedOn("MatUseTrans")){
			material.setValue("pluspbillprice", newPrice, 11L);	
		}
		return(newPrice - currentPrice);
	}
	
	/**
	 * Services follow the same steps. Receipts (ServRecTrans) are priced from LOADEDCOST rather
	 * than linecost.
	 */
	public static double recalculateServicePrice(MboRemote service, MboRemote ps) throws RemoteException, MXException {
		double currentPrice = service.getDouble("plusplineprice"); 
		double newPrice = 0.0d;
		if (ps == null) {
			service.setValueNull("plusplineprice", 11L);
		}else {	
			if (!ps.getBoolean("nochargeservice")) {
				String costField = "linecost";
				if(service.isBasedOn("ServRecTrans"))costField = "LOADEDCOST";
				boolean markUpApplied = false;
				// The item is fetched through a named relationship on itemnum and itemsetid, and
				// its commodity and group are compared to each markup's service and servicegroup.
				MboSetRemote itemSet = service.getMboSet("$SERVICE_ITEM", "ITEM","itemnum=:itemnum and itemsetid=:itemsetid");
				MboRemote item = itemSet.getMbo(0);
				if (item != null) {
					MboSetRemote servMUSet = ps.getMboSet("PLUSPSERVMU");
					for (int j = servMUSet.count() - 1; j >= 0; j--) {
						MboRemote servMU = servMUSet.getMbo(j);
						// A service match stops the scan. A servicegroup match can still be
						// overridden by later rows.
						if (!servMU.isNull("service") && servMU.getString("service").equals(item.getString("commodity"))) {
							newPrice = service.getDouble(costField) * (1 + (servMU.getDouble("markup") / 100d));
							markUpApplied = true;
							// exit on first match
							break;
						}
						if (!servMU.isNull("servicegroup") && servMU.getString("servicegroup").equals(item.getString("commoditygroup"))) {
							newPrice = service.getDouble(costField) * (1 + (servMU.getDouble("markup") / 100d));
							markUpApplied = true;
						}
					}
				}
				// With no markup match, or no item, the schedule's muservices percentage is
				// applied.
				if (!markUpApplied) {
					newPrice = service.getDouble(costField) * (1 + (ps.getDouble("muservices") / 100d));
				}
			}
			service.setValue("plusplineprice", newPrice, 11L);
		}	
		if(service.isBasedOn("ServRecTrans")){
			service.setValue("pluspbillprice", newPrice, 11L);
		}
		return (newPrice - currentPrice);
	}
	
	/**
	 * Tools mirror materials. Commodity and commodity-group markups come from PLUSPTOOLSMU, and
	 * the fallback is mutools.
	 */
	public static double recalculateToolPrice(MboRemote tool, MboRemote ps) throws RemoteException, MXException {
		double currentPrice = tool.getDouble("plusplineprice"); 
		double newPrice = 0.0d;
		if (ps == null) {
			tool.setValueNull("plusplineprice", 11L);
		}else {	
			if (!ps.getBoolean("nochargetool")) {
				boolean markUpApplied = false;
				MboSetRemote itemSet = tool.getMboSet("ITEM");
				MboRemote item = itemSet.getMbo(0);
				if (item != null) {
					MboSetRemote toolMUSet = ps.getMboSet("PLUSPTOOLSMU");
					for (int j = toolMUSet.count() - 1; j >= 0; j--) {
						MboRemote toolMU = toolMUSet.getMbo(j);
						if (!toolMU.isNull("commodity") && toolMU.getString("commodity").equals(item.getString("commodity"))) {
							newPrice = tool.getDouble("linecost") * (1 + (toolMU.getDouble("markup") / 100d));
							markUpApplied = true;
							// exit on first match
							break;
						}
						if (!toolMU.isNull("commoditygroup") && toolMU.getString("commoditygroup").equals(item.getString("commoditygroup"))) {
							newPrice = tool.getDouble("linecost") * (1 + (toolMU.getDouble("markup") / 100d));
							markUpApplied = true;
						}
					}
				}
				if (!markUpApplied) {
					newPrice = tool.getDouble("linecost") * (1 + (ps.getDouble("mutools") / 100d));
				}
			}
			tool.setValue("plusplineprice", newPrice, 11L);
		}		
		// Only tool transactions get a bill price.
		if(tool.isBasedOn("ToolTrans")){
			tool.setValue("pluspbillprice", newPrice, 11L);
		}
		return (newPrice - currentPrice);
	}

}
