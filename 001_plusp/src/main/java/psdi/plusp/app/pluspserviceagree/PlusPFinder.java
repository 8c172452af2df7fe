package psdi.plusp.app.pluspserviceagree;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import psdi.app.common.DateUtility;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Finds the service agreements that serve a record.
 */
public class PlusPFinder
{
    /**
     * Applies-to tables and the attributes compared with the record: a row matches when each of its
     * non-null attributes equals the record's.
     */
    private static final String[][] APPLIES_TO = {
        {"PLUSPAPPLLOC", "siteid", "location"},
        {"PLUSPAPPLASSET", "siteid", "assetnum", "assettype"},
        {"PLUSPAPPLSERV", "commoditygroup", "commodity"}};

    public PlusPFinder()
    {
    }

    /**
     * The candidates of the set's where clause for the subject, best ranking first, that the subject
     * falls under: for each kind of applies-to row an agreement has, one row must match, and an
     * agreement with a calendar serves only within its work periods.
     */
    public List getFilteredSA(MboSet set, MboRemote subject) throws MXException, RemoteException
    {
        set.setWhere(((PlusPServiceAgreementSet)set).getWhereClause(subject));
        set.setOrderBy("ranking");
        set.reset();
        Date now = MXServer.getMXServer().getDate();
        List found = new ArrayList();
        MboRemote sa;
        for (int i = 0; (sa = set.getMbo(i)) != null; i++)
        {
            if (appliesTo(sa, subject) && matchCalendar(subject, sa.getString("calendarorgid"), sa.getString("calendar"), sa.getString("shift"), now))
                found.add(sa);
        }
        return found;
    }

    private static boolean appliesTo(MboRemote sa, MboRemote subject) throws MXException, RemoteException
    {
        for (int t = 0; t < APPLIES_TO.length; t++)
        {
            MboSetRemote rows = sa.getMboSet(APPLIES_TO[t][0]);
            boolean match = rows.isEmpty();
            MboRemote row;
            for (int i = 0; !match && (row = rows.getMbo(i)) != null; i++)
            {
                match = true;
                for (int a = 1; match && a < APPLIES_TO[t].length; a++)
                {
                    String attr = APPLIES_TO[t][a];
                    String value = subjectValue(subject, attr);
                    match = row.isNull(attr) || row.getString(attr).equals(value)
                        || attr.equals("location") && row.getBoolean("includechildren") && isAncestor(subject, row.getString("location"));
                }
            }
            if (!match)
                return false;
        }
        return true;
    }

    private static boolean isAncestor(MboRemote subject, String ancestor) throws MXException, RemoteException
    {
        SqlFormat sqf = new SqlFormat(subject, "location = :location and siteid = :siteid and ancestor = :1");
        sqf.setObject(1, "LOCANCESTOR", "ancestor", ancestor);
        return !subject.getMboSet("$PLUSPANCESTOR", "LOCANCESTOR", sqf.format()).isEmpty();
    }

    private static String subjectValue(MboRemote subject, String attr) throws MXException, RemoteException
    {
        if (subject.getThisMboSet().getMboValueInfoStatic(attr) != null)
            return subject.getString(attr);
        if (attr.equals("assettype") && subject.getThisMboSet().getMboValueInfoStatic("assetnum") != null)
        {
            MboRemote asset = subject.getMboSet("$PLUSPASSET", "ASSET", "assetnum = :assetnum and siteid = :siteid").getMbo(0);
            return asset == null ? "" : asset.getString("assettype");
        }
        return "";
    }

    /**
     * True when no calendar is given, or when the moment falls within a work period of the calendar
     * (and of the shift, when given). A period ending at or before its start runs past midnight.
     */
    public static boolean matchCalendar(MboRemote line, String orgid, String calnum, String shiftnum, Date when) throws MXException, RemoteException
    {
        if (calnum == null || calnum.length() == 0)
            return true;
        if (when == null)
            return false;
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        boolean anyShift = shiftnum == null || shiftnum.length() == 0;
        SqlFormat sqf = new SqlFormat(line.getUserInfo(), "calnum = :1 and orgid = :2 and workdate >= :3 and workdate <= :4" + (anyShift ? "" : " and shiftnum = :5"));
        sqf.setObject(1, "WORKPERIOD", "calnum", calnum);
        sqf.setObject(2, "WORKPERIOD", "orgid", orgid);
        sqf.setObject(3, "WORKPERIOD", "workdate", day.format(new Date(when.getTime() - 86400000L)));
        sqf.setObject(4, "WORKPERIOD", "workdate", day.format(when));
        if (!anyShift)
            sqf.setObject(5, "WORKPERIOD", "shiftnum", shiftnum);
        MboSetRemote periods = MXServer.getMXServer().getMboSet("WORKPERIOD", line.getUserInfo());
        periods.setWhere(sqf.format());
        MboRemote wp;
        for (int i = 0; (wp = periods.getMbo(i)) != null; i++)
        {
            Date start = DateUtility.combineDate(wp.getDate("workdate"), wp.getDate("starttime"));
            Date end = DateUtility.combineDate(wp.getDate("workdate"), wp.getDate("endtime"));
            if (!end.after(start))
                end = new Date(end.getTime() + 86400000L);
            if (!when.before(start) && when.before(end))
                return true;
        }
        return false;
    }
}
