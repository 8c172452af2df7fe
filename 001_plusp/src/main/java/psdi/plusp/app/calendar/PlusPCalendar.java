/*
 * Blocks deletion of a calendar while other records still use it. The check looks in eight record
 * types, each matched on the calendar number and the organization. It runs all eight lookups
 * before deciding. If any of them finds a record, a single access exception is raised.
 */
package psdi.plusp.app.calendar;

import java.rmi.RemoteException;

import psdi.app.calendar.Calendar;
import psdi.app.calendar.CalendarRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXAccessException;
import psdi.util.MXException;

public class PlusPCalendar extends Calendar
  implements CalendarRemote
{
  public PlusPCalendar(MboSet ms)
    throws MXException, RemoteException
  {
    super(ms);
  }

  /**
   * Each lookup binds the calendar's calnum and orgid through SqlFormat and checks whether the
   * related set is empty. Asset, asset status, person calendar and location operation records use
   * column calnum. SLA, PM, job plan and work order records use column calendar. For example, a
   * calendar used by both an asset and a work order fails with param "workorder".
   */
  public void canDelete()
    throws MXException, RemoteException
  {
    boolean nodelete = false;
    // Holds the one name passed to the error message. Each hit overwrites it, so the message names
    // the last matching type in check order, not the first.
    Object param[] = { new String("") };
    SqlFormat sqf = new SqlFormat(getUserInfo(), "calnum = :1 and orgid = :2");
    sqf.setObject(1, "ASSET", "calnum", getString("calnum"));
    sqf.setObject(2, "ASSET", "orgid", getString("orgid"));
    MboSetRemote ass = getMboSet("$ASSET", "asset", sqf.format());
    if(!ass.isEmpty())
    {
      param[0] = new String("asset");
      nodelete = true;
    }
    // A fresh SqlFormat is built for every lookup so the bindings from the previous table are not
    // reused.
    sqf = new SqlFormat(getUserInfo(), "calnum = :1 and orgid = :2");
    sqf.setObject(1, "ASSETSTATUS", "calnum", getString("calnum"));
    sqf.setObject(2, "ASSETSTATUS", "orgid", getString("orgid"));
    ass = getMboSet("ASSETSTATUS", "assetstatus", sqf.format());
    if(!ass.isEmpty())
    {
      param[0] = new String("assetstatus");
      nodelete = true;
    }
    sqf = new SqlFormat(getUserInfo(), "calnum = :1 and orgid = :2");
    sqf.setObject(1, "PERSONCAL", "calnum", getString("calnum"));
    sqf.setObject(2, "PERSONCAL", "orgid", getString("orgid"));
    MboSetRemote person = getMboSet("$PERSONCAL", "personcal", sqf.format());
    if(!person.isEmpty())
    {
      param[0] = new String("personcal");
      nodelete = true;
    }
    sqf = new SqlFormat(getUserInfo(), "calendar = :1 and orgid = :2");
    sqf.setObject(1, "SLA", "calendar", getString("calnum"));
    sqf.setObject(2, "SLA", "orgid", getString("orgid"));
    MboSetRemote sla = getMboSet("$SLA", "sla", sqf.format());
    if(!sla.isEmpty())
    {
      param[0] = new String("sla");
      nodelete = true;
    }
    sqf = new SqlFormat(getUserInfo(), "calendar = :1 and orgid = :2");
    sqf.setObject(1, "PM", "calendar", getString("calnum"));
    sqf.setObject(2, "PM", "orgid", getString("orgid"));
    MboSetRemote pm = getMboSet("$PM", "pm", sqf.format());
    if(!pm.isEmpty())
    {
      param[0] = new String("pm");
      nodelete = true;
    }
    sqf = new SqlFormat(getUserInfo(), "calendar = :1 and orgid = :2");
    sqf.setObject(1, "JOBPLAN", "calendar", getString("calnum"));
    sqf.setObject(2, "JOBPLAN", "orgid", getString("orgid"));
    MboSetRemote jobplan = getMboSet("$JOBPLAN", "jobplan", sqf.format());
    if(!jobplan.isEmpty())
    {
      param[0] = new String("jobplan");
      nodelete = true;
    }
    sqf = new SqlFormat(getUserInfo(), "calnum = :1 and orgid = :2");
    sqf.setObject(1, "LOCOPER", "calnum", getString("calnum"));
    sqf.setObject(2, "LOCOPER", "orgid", getString("orgid"));
    ass = getMboSet("$LOCOPER", "locoper", sqf.format());
    if(!ass.isEmpty())
    {
      param[0] = new String("locoper");
      nodelete = true;
    }
    sqf = new SqlFormat(getUserInfo(), "calendar = :1 and orgid = :2");
    sqf.setObject(1, "WORKORDER", "calendar", getString("calnum"));
    sqf.setObject(2, "WORKORDER", "orgid", getString("orgid"));
    ass = getMboSet("$WORKORDER", "workorder", sqf.format());
    if(!ass.isEmpty())
    {
      param[0] = new String("workorder");
      nodelete = true;
    }
    // The exception is raised only after every lookup has run, so one call reports at most one
    // referencing type.
    if(nodelete)
      throw new MXAccessException("calendar", "cannotdeletecalendar", param);
  }
}
