/*
 * Performs one upgrade step on an upgrade template base class, changing Maximo-style attribute
 * metadata and copying report data. init() adds a TOTALTRANSTAX attribute to two objects once and
 * marks PERSON.PLUSPCOMPANYORGID persistent. If PLUSPPSCRAFTPRIC has no native CALENDAR column,
 * init() also registers CALENDAR, SHIFT and TRANSTYPE attributes on it and renumbers its key, and
 * it fills the inherited newPColumns and newUniqueIndexArray arrays. process() runs the superclass
 * processing first, then clones every report of an app named as some PLUSP app's originalapp into
 * that PLUSP app, with its lookup parameters, and advances the REPORTNUM autokey seed.
 * Single-string statements go through the executeSql override, which reformats SQL when dbIn is 2.
 */
package psdi.serviceprovider.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.CommonShell;
import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

public class V600_218 extends AutoUpgradeTemplateIS implements UpgConstants {
  /**
   * constructor
   * 
   * @param con
   *          database connection
   * @exception Exception
   *              thrown by the super class
   */
  public V600_218(Connection con) throws Exception {
    super(con);
  }

  /**
   * constructor
   * 
   * @param con
   *          database connection
   * @param ps
   *          where to write output messages
   * @exception Exception
   *              thrown by the super class
   */
  public V600_218(Connection con, PrintStream ps) throws Exception {
    super(con, ps);
  }

  /**
   * constructor
   * 
   * @param con
   *          database connection
   * @param params
   *          script parameters
   * @param ps
   *          where to write output messages
   * @exception Exception
   *              thrown by the super class
   */
  public V600_218(Connection con, HashMap params, PrintStream ps) throws Exception {
    // The params map is handed to the superclass unchanged; this class reads nothing from it.
    super(con, params, ps);
  }

  /**
   * initialize script specific values
   * 
   * @exception Exception
   */
  protected void init() throws Exception {
    // Set before any statement in init() runs.
    scriptFileName = "V600_218";
    // ADD NEW COLUMNS TO STORE THE TOTALS
    if (!util.rowFound("select 1 from maxattribute where objectname = 'PLUSPWOTOTALS' and attributename = 'TOTALTRANSTAX'")) {
      // DB2 syntax for sequences
      if (dbIn == 3) {
        // The guard above checks only PLUSPWOTOTALS in MAXATTRIBUTE, so the rows for both objects
        // are added together or not at all. Each object gets a MAXATTRIBUTE row and a matching
        // MAXATTRIBUTECFG row, and only the CFG row carries CHANGED = 'N'. The values define a
        // non-persistent AMOUNT attribute with length 10, scale 2, attributeno 6 and mustbe 1. IDs
        // come from DB2 NEXTVAL FOR sequences.
        executeSql("INSERT INTO MAXATTRIBUTE (OBJECTNAME,ATTRIBUTENAME,ENTITYNAME,COLUMNNAME,ALIAS,AUTOKEYNAME,ATTRIBUTENO,MAXTYPE,LENGTH,SCALE,REQUIRED,ISLDOWNER,SAMEASOBJECT,SAMEASATTRIBUTE,MUSTBE,ISPOSITIVE,REMARKS,DEFAULTVALUE,TITLE,PRIMARYKEYCOLSEQ,PERSISTENT,USERDEFINED,DOMAINID,CLASSNAME,CANAUTONUM,EAUDITENABLED,ESIGENABLED,SEARCHTYPE,MLSUPPORTED,MLINUSE,MAXATTRIBUTEID) VALUES ('PLUSPWOTOTALS','TOTALTRANSTAX',NULL,NULL,'TOTALTRANSTAX',NULL,6,'AMOUNT',10,2,0,0,NULL,NULL,1,0,'Total Trans Tax',NULL,'Total Trans Tax',NULL,0,0,NULL,NULL,0,0,0,'NONE',0,0,NEXTVAL FOR MAXATTRIBUTESEQ)");
        executeSql("INSERT INTO MAXATTRIBUTECFG (OBJECTNAME,ATTRIBUTENAME,ENTITYNAME,COLUMNNAME,ALIAS,AUTOKEYNAME,ATTRIBUTENO,MAXTYPE,LENGTH,SCALE,REQUIRED,ISLDOWNER,SAMEASOBJECT,SAMEASATTRIBUTE,MUSTBE,ISPOSITIVE,REMARKS,DEFAULTVALUE,TITLE,PRIMARYKEYCOLSEQ,PERSISTENT,USERDEFINED,DOMAINID,CLASSNAME,CANAUTONUM,EAUDITENABLED,ESIGENABLED,SEARCHTYPE,MLSUPPORTED,MLINUSE,CHANGED,MAXATTRIBUTEID) VALUES ( 'PLUSPWOTOTALS','TOTALTRANSTAX',NULL,NULL,'TOTALTRANSTAX',NULL,6,'AMOUNT',10,2,0,0,NULL,NULL,1,0,'Total Trans Tax',NULL,'Total Trans Tax',NULL,0,0,NULL,NULL,0,0,0,'NONE',0,0,'N',NEXTVAL FOR MAXATTRIBUTECFGSEQ)");
        executeSql("INSERT INTO MAXATTRIBUTE (OBJECTNAME,ATTRIBUTENAME,ENTITYNAME,COLUMNNAME,ALIAS,AUTOKEYNAME,ATTRIBUTENO,MAXTYPE,LENGTH,SCALE,REQUIRED,ISLDOWNER,SAMEASOBJECT,SAMEASATTRIBUTE,MUSTBE,ISPOSITIVE,REMARKS,DEFAULTVALUE,TITLE,PRIMARYKEYCOLSEQ,PERSISTENT,USERDEFINED,DOMAINID,CLASSNAME,CANAUTONUM,EAUDITENABLED,ESIGENABLED,SEARCHTYPE,MLSUPPORTED,MLINUSE,MAXATTRIBUTEID) VALUES ('PLUSPWOGRTOTALS','TOTALTRANSTAX',NULL,NULL,'TOTALTRANSTAX',NULL,6,'AMOUNT',10,2,0,0,NULL,NULL,1,0,'Total Trans Tax',NULL,'Total Trans Tax',NULL,0,0,NULL,NULL,0,0,0,'NONE',0,0,NEXTVAL FOR MAXATTRIBUTESEQ)");
        executeSql("INSERT INTO MAXATTRIBUTECFG (OBJECTNAME,ATTRIBUTENAME,ENTITYNAME,COLUMNNAME,ALIAS,AUTOKEYNAME,ATTRIBUTENO,MAXTYPE,LENGTH,SCALE,REQUIRED,ISLDOWNER,SAMEASOBJECT,SAMEASATTRIBUTE,MUSTBE,ISPOSITIVE,REMARKS,DEFAULTVALUE,TITLE,PRIMARYKEYCOLSEQ,PERSISTENT,USERDEFINED,DOMAINID,CLASSNAME,CANAUTONUM,EAUDITENABLED,ESIGENABLED,SEARCHTYPE,MLSUPPORTED,MLINUSE,CHANGED,MAXATTRIBUTEID) VALUES ( 'PLUSPWOGRTOTALS','TOTALTRANSTAX',NULL,NULL,'TOTALTRANSTAX',NULL,6,'AMOUNT',10,2,0,0,NULL,NULL,1,0,'Total Trans Tax',NULL,'Total Trans Tax',NULL,0,0,NULL,NULL,0,0,0,'NONE',0,0,'N',NEXTVAL FOR MAXATTRIBUTECFGSEQ)");
      } else if (dbIn == 2) {
        // SQL Server, statements are reformatted in executeSql
        executeSql("insert into maxattribute (objectname, attributename, entityname," +
          "columnname, alias, autokeyname," +
          "attributeno,maxtype,length,scale,required," +
          "isldowner,sameasobject, sameasattribute," +
          "mustbe,ispositive,remarks,defaultvalue,title," +
          "primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled," +
          "esigenabled,searchtype,mlsupported,mlinuse,maxattributeid) values (" +
          " 'PLUSPWOTOTALS' , 'TOTALTRANSTAX' , null , null , 'TOTALTRANSTAX' , null ," +
          " 6 , 'AMOUNT' , 10 , 2 , 0 , 0 , null , null ," +
          " 1 , 0 , 'Total Trans Tax' , null , 'Total Trans Tax' , null ," +
          " 0 , 0 , null , null , 0 , 0 , 0 ," +
          " 'NONE' , 0 , 0 ," +
          "maxattributeseq.nextval)");


        // Same values as the DB2 rows, written with the Oracle-style sequence.nextval form; the
        // embedded tab characters are only whitespace inside the statement. Each statement is
        // passed through this class's executeSql before it runs.
        executeSql("insert into maxattributecfg \t\t\t" +
          "(objectname, attributename, entityname," +
          "columnname, alias, autokeyname," +
          "attributeno,maxtype,length,scale,required,\t\t\t" +
          "isldowner,sameasobject, sameasattribute," +
          "mustbe,ispositive,remarks,defaultvalue,title,\t\t\t" +
          "primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled," +
          "esigenabled,searchtype,\t\t\t" +
          "mlsupported,mlinuse,changed,maxattributeid) values ( \t\t\t" +
          " 'PLUSPWOTOTALS' , 'TOTALTRANSTAX' , null , null , 'TOTALTRANSTAX' , null ,\t\t\t" +
          " 6 , 'AMOUNT' , 10 , 2 , 0 , 0 , null , null ," +
          " 1 , 0 , 'Total Trans Tax' , null , 'Total Trans Tax' ,\t\t\t" +
          " null , 0 , 0 , null , null , 0 , 0 , 0 ,\t\t\t" +
          " 'NONE' , 0 , 0 ,'N'," +
          "maxattributecfgseq.nextval)");

        executeSql("insert into maxattribute (objectname, attributename, entityname," +
          "columnname, alias, autokeyname," +
          "attributeno,maxtype,length,scale,required," +
          "isldowner,sameasobject, sameasattribute," +
          "mustbe,ispositive,remarks,defaultvalue,title," +
          "primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled," +
          "esigenabled,searchtype,mlsupported,mlinuse,maxattributeid) values (" +
          " 'PLUSPWOGRTOTALS' , 'TOTALTRANSTAX' , null , null , 'TOTALTRANSTAX' , null ," +
          " 6 , 'AMOUNT' , 10 , 2 , 0 , 0 , null , null ," +
          " 1 , 0 , 'Total Trans Tax' , null , 'Total Trans Tax' , null ," +
          " 0 , 0 , null , null , 0 , 0 , 0 ," +
          " 'NONE' , 0 , 0 ," +
          "maxattributeseq.nextval)");


        executeSql("insert into maxattributecfg \t\t\t" +
          "(objectname, attributename, entityname," +
          "columnname, alias, autokeyname," +
          "attributeno,maxtype,length,scale,required,\t\t\t" +
          "isldowner,sameasobject, sameasattribute," +
          "mustbe,ispositive,remarks,defaultvalue,title,\t\t\t" +
          "primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled," +
          "esigenabled,searchtype,\t\t\t" +
          "mlsupported,mlinuse,changed,maxattributeid) values ( \t\t\t" +
          " 'PLUSPWOGRTOTALS' , 'TOTALTRANSTAX' , null , null , 'TOTALTRANSTAX' , null ,\t\t\t" +
          " 6 , 'AMOUNT' , 10 , 2 , 0 , 0 , null , null ," +
          " 1 , 0 , 'Total Trans Tax' , null , 'Total Trans Tax' ,\t\t\t" +
          " null , 0 , 0 , null , null , 0 , 0 , 0 ,\t\t\t" +
          " 'NONE' , 0 , 0 ,'N'," +
          "maxattributecfgseq.nextval)");
      } else if (dbIn == 1) {
        // Oracle syntax for sequences
        executeSql("insert into maxattributecfg (objectname, attributename, entityname," +
          "columnname, alias, autokeyname," +
          "attributeno,maxtype,length,scale,required,isldowner," +
          "sameasobject, sameasattribute,mustbe,ispositive,remarks,defaultvalue,title," +
          "primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled," +
          "esigenabled,searchtype,mlsupported,mlinuse,changed,maxattributeid) values ( " +
          "'PLUSPWOTOTALS' , 'TOTALTRANSTAX' , NULL , NULL , 'TOTALTRANSTAX' , NULL , 6 , 'AMOUNT' , 10 , 2 , 0 , 0 , NULL , NULL , 1 , 0 , 'Total Trans Tax' , NULL , 'Total Trans Tax' , NULL , 0 , 0 , NULL , NULL ," +
          " 0 , 0 , 0 , 'NONE' , 0 , 0 ,'N',maxattributecfgseq.nextval)");
        // The Oracle branch writes the CFG row before the MAXATTRIBUTE row for each object, but
        // every row has the same values as in the other branches. Any dbIn value other than 1, 2
        // or 3 skips all four inserts without error, even though the guard passed.
        executeSql("insert into maxattribute (objectname, attributename, entityname," +
          "columnname, alias, autokeyname,attributeno,maxtype,length,scale,required,isldowner," +
          "sameasobject, sameasattribute,mustbe,ispositive,remarks,defaultvalue,title," +
          "primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled," +
          "esigenabled,searchtype,mlsupported,mlinuse,maxattributeid) values ( " +
          "'PLUSPWOTOTALS' , 'TOTALTRANSTAX' , NULL , NULL , 'TOTALTRANSTAX' , NULL , 6 , 'AMOUNT' , 10 , 2 , 0 , 0 , NULL , NULL , 1 , 0 , 'Total Trans Tax' , NULL , 'Total Trans Tax' , NULL , 0 , 0 , NULL , NULL ," +
          " 0 , 0 , 0 , 'NONE' , 0 , 0 ,maxattributeseq.nextval)");
        executeSql("insert into maxattributecfg (objectname, attributename, entityname," +
          "columnname, alias, autokeyname,attributeno,maxtype,length,scale,required,isldowner," +
          "sameasobject, sameasattribute,mustbe,ispositive,remarks,defaultvalue,title," +
          "primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled," +
          "esigenabled,searchtype,mlsupported,mlinuse,changed,maxattributeid) values ( " +
          "'PLUSPWOGRTOTALS' , 'TOTALTRANSTAX' , NULL , NULL , 'TOTALTRANSTAX' , NULL , 6 , 'AMOUNT' , 10 , 2 , 0 , 0 , NULL , NULL , 1 , 0 , 'Total Trans Tax' , NULL , 'Total Trans Tax' , NULL , 0 , 0 , NULL , NULL ," +
          " 0 , 0 , 0 , 'NONE' , 0 , 0 ,'N',maxattributecfgseq.nextval)");
        executeSql("insert into maxattribute (objectname, attributename, entityname," +
          "columnname, alias, autokeyname,attributeno,maxtype,length,scale,required,isldowner," +
          "sameasobject, sameasattribute,mustbe,ispositive,remarks,defaultvalue,title," +
          "primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled," +
          "esigenabled,searchtype,mlsupported,mlinuse,maxattributeid) values ( " +
          "'PLUSPWOGRTOTALS' , 'TOTALTRANSTAX' , NULL , NULL , 'TOTALTRANSTAX' , NULL , 6 , 'AMOUNT' , 10 , 2 , 0 , 0 , NULL , NULL , 1 , 0 , 'Total Trans Tax' , NULL , 'Total Trans Tax' , NULL , 0 , 0 , NULL , NULL ," +
          " 0 , 0 , 0 , 'NONE' , 0 , 0 ,maxattributeseq.nextval)");
      }
    }

    // Runs on every execution, outside any guard; repeating it leaves the row unchanged.
    executeSql("update maxattribute set persistent = 1 where attributename = 'PLUSPCOMPANYORGID' and objectname = 'PERSON'");

    // The CFG copy of the same attribute is kept in step with MAXATTRIBUTE.
    executeSql("update maxattributecfg set persistent = 1 where attributename = 'PLUSPCOMPANYORGID' and objectname = 'PERSON'");

    // A missing native CALENDAR column is the only marker for whether the craft price changes are
    // still needed. The whole addCal block below, including its metadata inserts, depends on this
    // check to avoid running twice.
    boolean addCal = !(util.nativeColumnExists("plusppscraftpric", "calendar"));

    // True when the PERSON table has no physical PLUSPCOMPANYORGID column yet, even though its
    // attribute metadata was just made persistent.
    boolean addOrgid = !(util.nativeColumnExists("person", "pluspcompanyorgid"));


    // add the missing lookup columns
    if (addCal && addOrgid) {
      // Each row is {table, attribute, lookup object, lookup column}. The three branches pick the
      // rows for whichever columns are missing. When neither column is missing, newPColumns is not
      // assigned here and keeps its inherited value.
      newPColumns = new String[][]{
            {"PLUSPPSCRAFTPRIC",                // table name
            "CALENDAR",                      // attribute name
            "CALENDAR",                      // Object name lookup is on
            "CALNUM"
          },                             // Column name lookup is on
        {"PLUSPPSCRAFTPRIC",                // table name
            "SHIFT",                         // attribute name
            "SHIFT",                      // Object name lookup is on
            "SHIFTNUM"
          },                            // Column name lookup is on
        {"PLUSPPSCRAFTPRIC",                // table name
            "TRANSTYPE",                    // attribute name
            "LABTRANS",                      // Object name lookup is on
            "TRANSTYPE"
        },                           // Column name lookup is on
          {"PERSON",                // table name
            "PLUSPCOMPANYORGID",                         // attribute name
            "ORGANIZATION",                      // Object name lookup is on
            "ORGID"
          }                            // Column name lookup is on
      };
    } else if (addCal) {
      // Only the craft price columns are missing, so the PERSON row is left out.
      newPColumns = new String[][]{
          {"PLUSPPSCRAFTPRIC",                // table name
            "CALENDAR",                      // attribute name
            "CALENDAR",                      // Object name lookup is on
            "CALNUM"
          },                             // Column name lookup is on
          {"PLUSPPSCRAFTPRIC",                // table name
            "SHIFT",                         // attribute name
            "SHIFT",                      // Object name lookup is on
            "SHIFTNUM"
          },                            // Column name lookup is on
          {"PLUSPPSCRAFTPRIC",                // table name
            "TRANSTYPE",                    // attribute name
            "LABTRANS",                      // Object name lookup is on
            "TRANSTYPE"}
            };
    } else if (addOrgid) {
      // Only PERSON.PLUSPCOMPANYORGID is missing, for example when an earlier run already added
      // CALENDAR; the craft price rows are left out.
      newPColumns = new String[][]{
        {"PERSON",                // table name
            "PLUSPCOMPANYORGID",                         // attribute name
            "ORGANIZATION",                      // Object name lookup is on
            "ORGID"
          }                            // Column name lookup is on
      };
    }

    // Every change below assumes the new columns are absent, because the inserts have no guard of
    // their own. Running this block on a table that already has them would add duplicate metadata
    // rows.
    if (addCal) {

      // set classname
      executeSql("update maxattribute set classname = 'psdi.plusp.app.pluspcustagree.PlusPFldFlags' where attributename in ('INTERNAL','EXTLABOR') and objectname in ('PLUSPPSCRAFTMU','PLUSPPSCRAFTPRIC')");
      // Applies the same field class to INTERNAL and EXTLABOR on both PLUSPPSCRAFTMU and
      // PLUSPPSCRAFTPRIC, so four attribute rows per table are touched.
      executeSql("update maxattributecfg set classname = 'psdi.plusp.app.pluspcustagree.PlusPFldFlags' where attributename in ('INTERNAL','EXTLABOR') and objectname in ('PLUSPPSCRAFTMU','PLUSPPSCRAFTPRIC')");

      // make craft non-required
      executeSql("update maxattribute set required = 0 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='CRAFT'");
      // CRAFT stays a key part below (primarykeycolseq 5) but is no longer required, in both
      // metadata tables.
      executeSql("update maxattributecfg set required = 0 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='CRAFT'");

      // rebuild table PLUSPPSCRAFTPRIC
      rebuildTable("PLUSPPSCRAFTPRIC");

      // add new attributes
      String sequenceMessage = "{0}seq.nextval";
      // Builds the sequence expression used for the ID column. The default yields, for example,
      // "maxattributeseq.nextval". DB2 needs "nextval for maxattributeseq". SQL Server also gets
      // the default form and relies on the reformatting in executeSql.
      if (dbIn == 3) {
        sequenceMessage = "nextval for {0}seq";
      }
      // One MessageFormat serves every insert below; only the argument array changes between the
      // base and CFG tables.
      MessageFormat msg = new MessageFormat(sequenceMessage);
      // Single-element array that fills {0}: format(maxattribute) returns
      // "maxattributeseq.nextval" outside DB2.
      Object[] maxattribute = {"maxattribute"};
      Object[] maxattributecfg = {"maxattributecfg"};

      // CALENDAR
      StringBuffer sb = new StringBuffer("insert into maxattribute");
      sb.append("(objectname, attributename, entityname,");
      sb.append("columnname, alias, autokeyname,");
      sb.append("attributeno,maxtype,length,scale,required,");
      sb.append("isldowner,sameasobject, sameasattribute,");
      sb.append("mustbe,ispositive,remarks,defaultvalue,title,");
      sb.append("primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled,");
      sb.append("esigenabled,searchtype,");
      sb.append("mlsupported,mlinuse,maxattributeid) values (");
      // Values map by position to the 31 columns above: entity and column are
      // PLUSPPSCRAFTPRIC.CALENDAR, attributeno 1000, UPPER length 8, sameasobject CALENDAR with
      // sameasattribute CALNUM, mustbe 0, persistent 1, a field class, and WILDCARD search. Adding
      // a column means adding a value at the same position.
      sb.append("'PLUSPPSCRAFTPRIC' , 'CALENDAR' , 'PLUSPPSCRAFTPRIC' , 'CALENDAR' , 'CALENDAR' , null ,");
      sb.append("1000 , 'UPPER' , 8 , 0 , 0 , 0 , 'CALENDAR' , 'CALNUM' ,");
      sb.append(" 0 , 0 , 'Calendar' , null , 'Calendar' ,");
      sb.append("null , 1 , 0 , null , 'psdi.plusp.app.pluspcustagree.PlusPFldCraftPriceCalendar' , 0 , 0 , 0 ,");
      sb.append("'WILDCARD' , 0 , 0 ," + msg.format(maxattribute) + ")");
      executeSql(sb.toString());

      sb = new StringBuffer("insert into maxattributecfg");
      sb.append("(objectname, attributename, entityname,");
      sb.append("columnname, alias, autokeyname,");
      sb.append("attributeno,maxtype,length,scale,required,");
      sb.append("isldowner,sameasobject, sameasattribute,");
      sb.append("mustbe,ispositive,remarks,defaultvalue,title,");
      sb.append("primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled,");
      sb.append("esigenabled,searchtype,");
      sb.append("mlsupported,mlinuse,changed,maxattributeid) values (");
      sb.append("'PLUSPPSCRAFTPRIC' , 'CALENDAR' , 'PLUSPPSCRAFTPRIC' , 'CALENDAR' , 'CALENDAR' , null ,");
      sb.append("1000 , 'UPPER' , 8 , 0 , 0 , 0 , 'CALENDAR' , 'CALNUM' ,");
      sb.append(" 0 , 0 , 'Calendar' , null , 'Calendar' ,");
      sb.append(" null , 1 , 0 , null , 'psdi.plusp.app.pluspcustagree.PlusPFldCraftPriceCalendar' , 0 , 0 , 0 ,");
      // The CFG row has one more column than the base row: CHANGED 'N' sits just before the ID.
      sb.append("'WILDCARD' , 0 , 0 ,'N'," + msg.format(maxattributecfg) + ")");
      executeSql(sb.toString());

      // SHIFT
      sb = new StringBuffer("insert into maxattribute");
      sb.append("(objectname, attributename, entityname,");
      sb.append("columnname, alias, autokeyname,");
      sb.append("attributeno,maxtype,length,scale,required,");
      sb.append("isldowner,sameasobject, sameasattribute,");
      sb.append("mustbe,ispositive,remarks,defaultvalue,title,");
      sb.append("primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled,");
      sb.append("esigenabled,searchtype,");
      sb.append("mlsupported,mlinuse,maxattributeid) values (");
      // SHIFT uses attributeno 1025 and length 8. It takes its definition from SHIFT.SHIFTNUM and
      // uses a field class from the common package rather than the agreement package.
      sb.append("'PLUSPPSCRAFTPRIC' , 'SHIFT' , 'PLUSPPSCRAFTPRIC' , 'SHIFT' , 'SHIFT' , null ,");
      sb.append("1025 , 'UPPER' , 8 , 0 , 0 , 0 , 'SHIFT' , 'SHIFTNUM' ,");
      sb.append(" 0 , 0 , 'Shift' , null , 'Shift' ,");
      sb.append("null , 1 , 0 , null , 'psdi.plusp.app.common.PlusPFldShift' , 0 , 0 , 0 ,");
      sb.append("'WILDCARD' , 0 , 0 ," + msg.format(maxattribute) + ")");
      executeSql(sb.toString());

      sb = new StringBuffer("insert into maxattributecfg");
      sb.append("(objectname, attributename, entityname,");
      sb.append("columnname, alias, autokeyname,");
      sb.append("attributeno,maxtype,length,scale,required,");
      sb.append("isldowner,sameasobject, sameasattribute,");
      sb.append("mustbe,ispositive,remarks,defaultvalue,title,");
      sb.append("primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled,");
      sb.append("esigenabled,searchtype,");
      sb.append("mlsupported,mlinuse,changed,maxattributeid) values (");
      sb.append("'PLUSPPSCRAFTPRIC' , 'SHIFT' , 'PLUSPPSCRAFTPRIC' , 'SHIFT' , 'SHIFT' , null ,");
      // Same values as the MAXATTRIBUTE SHIFT row, plus CHANGED 'N' and the CFG sequence.
      sb.append(" 1025 , 'UPPER' , 8 , 0 , 0 , 0 , 'SHIFT' , 'SHIFTNUM' ,");
      sb.append(" 0 , 0 , 'Shift' , null , 'Shift' ,");
      sb.append(" null , 1 , 0 , null , 'psdi.plusp.app.common.PlusPFldShift' , 0 , 0 , 0 ,");
      sb.append("'WILDCARD' , 0 , 0 ,'N'," + msg.format(maxattributecfg) + ")");
      executeSql(sb.toString());

      // TRANSTYPE
      sb = new StringBuffer("insert into maxattribute");
      sb.append("(objectname, attributename, entityname,");
      sb.append("columnname, alias, autokeyname,");
      sb.append("attributeno,maxtype,length,scale,required,");
      sb.append("isldowner,sameasobject, sameasattribute,");
      sb.append("mustbe,ispositive,remarks,defaultvalue,title,");
      sb.append("primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled,");
      sb.append("esigenabled,searchtype,");
      sb.append("mlsupported,mlinuse,maxattributeid) values (");
      sb.append("'PLUSPPSCRAFTPRIC' , 'TRANSTYPE' , 'PLUSPPSCRAFTPRIC' , 'TRANSTYPE' , 'TRANSTYPE' , null ,");
      // TRANSTYPE differs from the other two: it has length 18, mustbe 1, domain LTTYPE and no
      // field class. Its definition comes from LABTRANS.TRANSTYPE, and its remarks and title text
      // differ from each other.
      sb.append("1054 , 'UPPER' , 18 , 0 , 0 , 0 , 'LABTRANS' , 'TRANSTYPE' ,");
      sb.append(" 1 , 0 , 'Labor Reporting Type' , null , 'Labor Trans Type' ,");
      sb.append("null , 1 , 0 , 'LTTYPE' , null , 0 , 0 , 0 ,");
      sb.append("'WILDCARD' , 0 , 0 ," + msg.format(maxattribute) + ")");
      executeSql(sb.toString());

      sb = new StringBuffer("insert into maxattributecfg");
      sb.append("(objectname, attributename, entityname,");
      sb.append("columnname, alias, autokeyname,");
      sb.append("attributeno,maxtype,length,scale,required,");
      sb.append("isldowner,sameasobject, sameasattribute,");
      sb.append("mustbe,ispositive,remarks,defaultvalue,title,");
      sb.append("primarykeycolseq,persistent,userdefined, domainid, classname, canautonum, eauditenabled,");
      sb.append("esigenabled,searchtype,");
      sb.append("mlsupported,mlinuse,changed,maxattributeid) values (");
      sb.append("'PLUSPPSCRAFTPRIC' , 'TRANSTYPE' , 'PLUSPPSCRAFTPRIC' , 'TRANSTYPE' , 'TRANSTYPE' , null ,");
      // Mirrors the MAXATTRIBUTE TRANSTYPE row for the CFG table.
      sb.append("1054 , 'UPPER' , 18 , 0 , 0 , 0 , 'LABTRANS' , 'TRANSTYPE' ,");
      sb.append(" 1 , 0 , 'Labor Reporting Type' , null , 'Labor Trans Type' ,");
      sb.append("null , 1 , 0 , 'LTTYPE' , null , 0 , 0 , 0 ,");
      sb.append("'WILDCARD' , 0 , 0 ,'N',"+ msg.format(maxattributecfg) + ")");
      executeSql(sb.toString());

      // reset the primary key column sequence of PLUSPPSCRAFTPRIC
      executeSql("update maxattribute set primarykeycolseq=null where objectname = 'PLUSPPSCRAFTPRIC'");
      executeSql("update maxattributecfg set primarykeycolseq=null where objectname = 'PLUSPPSCRAFTPRIC'");
      // With all positions cleared, these updates can run in any order. The resulting key order is
      // ORGID 1, AGREEMENT 2, PRICESCHEDULE 3, REVISIONNUM 4, CRAFT 5, SKILLLEVEL 6, TRANSTYPE 7,
      // CALENDAR 8, SHIFT 9, EXTLABOR 10 and INTERNAL 11.
      executeSql("update maxattribute set primarykeycolseq = 5 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='CRAFT'");
      executeSql("update maxattributecfg set primarykeycolseq = 5 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='CRAFT'");
      executeSql("update maxattribute set primarykeycolseq=1 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='ORGID'");
      executeSql("update maxattributecfg set primarykeycolseq=1 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='ORGID'");
      executeSql("update maxattribute set primarykeycolseq=2 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='AGREEMENT'");
      executeSql("update maxattributecfg set primarykeycolseq=2 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='AGREEMENT'");
      executeSql("update maxattribute set primarykeycolseq=3 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='PRICESCHEDULE'");
      executeSql("update maxattributecfg set primarykeycolseq=3 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='PRICESCHEDULE'");
      executeSql("update maxattribute set primarykeycolseq=4 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='REVISIONNUM'");
      executeSql("update maxattributecfg set primarykeycolseq=4 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='REVISIONNUM'");
      executeSql("update maxattribute set primarykeycolseq=6 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='SKILLLEVEL'");
      executeSql("update maxattributecfg set primarykeycolseq=6 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='SKILLLEVEL'");
      // The three attributes inserted above take positions 7 to 9, between SKILLLEVEL and
      // EXTLABOR.
      executeSql("update maxattribute set primarykeycolseq=7 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='TRANSTYPE'");
      executeSql("update maxattributecfg set primarykeycolseq=7 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='TRANSTYPE'");
      executeSql("update maxattribute set primarykeycolseq=8 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='CALENDAR'");
      executeSql("update maxattributecfg set primarykeycolseq=8 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='CALENDAR'");
      executeSql("update maxattribute set primarykeycolseq=9 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='SHIFT'");
      executeSql("update maxattributecfg set primarykeycolseq=9 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='SHIFT'");
      // EXTLABOR and INTERNAL are the flag attributes given PlusPFldFlags above, now the last two
      // key parts.
      executeSql("update maxattribute set primarykeycolseq=10 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='EXTLABOR'");
      executeSql("update maxattributecfg set primarykeycolseq=10 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='EXTLABOR'");
      executeSql("update maxattribute set primarykeycolseq=11 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='INTERNAL'");
      executeSql("update maxattributecfg set primarykeycolseq=11 where objectname = 'PLUSPPSCRAFTPRIC' and attributename='INTERNAL'");

      // unique index over the craft price key columns
      newUniqueIndexArray = new String[][][]{
        {
          {"PLUSPPSCRAFTPRIC"},                          // table name
          {"2"},
          {"ORGID", "AGREEMENT", "PRICESCHEDULE", "REVISIONNUM", "CRAFT", "SKILLLEVEL", "TRANSTYPE", "CALENDAR", "SHIFT", "EXTLABOR", "INTERNAL"}
        }
      };
    }
  }

  /**
   * executes SQL statements in the arraylist
   * 
   * @exception Exception
   */
  protected void process() throws Exception {
    // Superclass processing runs before the menu update and the report copy below.
    super.process();

    // set primary tab in main
    executeSql("update maxmenu set tabdisplay = 'MAIN' where moduleapp = 'PLUSPCUST' and keyvalue = 'STATUSP'");

    // Copy the reports of the original apps to the PLUSP apps.
    Statement st = null;
    // Declared outside the try so the finally block can reach them.
    ResultSet rs = null;
    Statement st1 = null;
    ResultSet rs1 = null;
    // Collects statements for the list form of executeSql. It is cleared after each flush so no
    // statement runs twice.
    ArrayList list = new ArrayList();
    // The counters start from the current maximum or seed, and each copy pre-increments them, so
    // the first new value is one past the existing one.
    int reportid = 0;
    int reportnum = 0;
    int reportlookupid = 0;
    try {
      // reportid
      st = con.createStatement();
      // For an empty report table max() returns SQL NULL, which getInt reads as 0, so the first
      // SQL Server copy gets reportid 1.
      rs = st.executeQuery("select max(reportid) from report");
      rs.next();
      // Only the SQL Server branch builds reportid values from this counter; Oracle and DB2 take
      // IDs from reportseq.
      reportid = rs.getInt(1);
      rs.close();
      st.close();

      // reportlookupid
      st = con.createStatement();
      rs = st.executeQuery("select max(reportlookupid) from reportlookup");
      rs.next();
      // As with reportid, only the SQL Server lookup copies use this counter; the other databases
      // use reportlookupseq.
      reportlookupid = rs.getInt(1);
      rs.close();
      st.close();

      //reportnum
      st = con.createStatement();
      // Reads the REPORTNUM autokey seed; the code expects this row to exist so that getInt has a
      // row to read.
      rs = st.executeQuery("select seed from autokey where autokeyname = 'REPORTNUM' ");
      rs.next();
      reportnum = rs.getInt(1);
      rs.close();
      st.close();

      st = con.createStatement();
      // Yields one row per pair of source report and PLUSP app whose originalapp is the report's
      // app. Column 1 is the source reportid, column 2 the target app and column 3 the source
      // reportnum. The ordering keeps the numbering repeatable: with seed 100 and two reports (ids
      // 10, 11) on one original app, the copies get reportnum 101 and 102.
      rs = st.executeQuery("select reportid, app, reportnum from report, maxapps where originalapp is not null and report.appname = originalapp and app like 'PLUSP%' order by appname, reportid ");
      while (rs.next()) {
        if (dbIn == 2) {
          // INSERT ... SELECT copies the source row but substitutes a new reportid, the next
          // reportnum and the target PLUSP app. Here the reportid comes from the local counter
          // rather than a sequence.
          list.add("INSERT INTO  report  ( reportid ,    reportnum ,    basetablename ,    reportfolder ,    reportname ,    description ,    appname ,    runtype ,    attacheddoc ,    toolbarlocation ,    toolbaricon,   toolbarsequence ,    destinationfolder ,    norequestpage ,    detail ,    langcode, usewherewithparam ) SELECT    " + (++reportid) + " , " + (++reportnum) + ", basetablename,    reportfolder,    reportname,   description,  '" + rs.getString(2) + "',    runtype,  attacheddoc,    toolbarlocation,    toolbaricon,    toolbarsequence,    destinationfolder,    norequestpage,    detail,    langcode, usewherewithparam  FROM  report where reportid = " + rs.getLong(1));
        } else if (dbIn == 1) {
          // Oracle takes the reportid from reportseq; only reportnum and appname are supplied from
          // Java.
          list.add("INSERT INTO  report  ( reportid ,    reportnum ,    basetablename ,    reportfolder ,    reportname ,    description ,    appname ,    runtype ,    attacheddoc ,    toolbarlocation ,    toolbaricon,   toolbarsequence ,    destinationfolder ,    norequestpage ,    detail ,    langcode, usewherewithparam )  SELECT    reportseq.nextval , " + (++reportnum) + ", basetablename,    reportfolder,    reportname,   description,  '" + rs.getString(2) + "',    runtype,  attacheddoc,    toolbarlocation,    toolbaricon,    toolbarsequence,    destinationfolder,    norequestpage,    detail,    langcode, usewherewithparam  FROM  report where reportid = " + rs.getLong(1));
        } else if (dbIn == 3) {
          // DB2 form of the same copy, with the sequence written as nextval for reportseq.
          list.add("INSERT INTO  report  ( reportid ,    reportnum ,    basetablename ,    reportfolder ,    reportname ,    description ,    appname ,    runtype ,    attacheddoc ,    toolbarlocation ,    toolbaricon,   toolbarsequence ,    destinationfolder ,    norequestpage ,    detail ,    langcode, usewherewithparam )  SELECT    nextval for reportseq  , " + (++reportnum) + ", basetablename,    reportfolder,    reportname,   description,  '" + rs.getString(2) + "',    runtype,  attacheddoc,    toolbarlocation,    toolbaricon,    toolbarsequence,    destinationfolder,    norequestpage,    detail,    langcode, usewherewithparam  FROM  report where reportid = " + rs.getLong(1));
        }
        // Flushes the report insert before its lookups are queued. With dbIn outside 1 to 3
        // nothing was added, and the check skips the call.
        if (!list.isEmpty()) {
          executeSql(list);
          list.clear();
        }

        // A fresh statement for each outer row, so the outer result set stays open while lookups
        // are read.
        st1 = con.createStatement();
        // Lookups are matched on the source report's reportnum (column 3), not its reportid.
        rs1 = st1.executeQuery("select reportlookupid from reportlookup where reportnum =  " + rs.getLong(3) + " order by reportlookupid ");
        // Each lookup copy is stamped with the reportnum just assigned to the new report. For
        // example, source reportnum 7 with two lookups gives two rows with reportnum 101. These
        // inserts stay queued and run with the next report insert or the final flush.
        while (rs1.next()) {
          if (dbIn == 2) {
            list.add("INSERT INTO  reportlookup  ( reportlookupid ,    parametername ,    attributename ,    lookupname ,    sequence ,    labeloverride ,    defaultvalue ,    required ,    hidden ,    reportname ,    operator ,    multilookup ,    reportnum )  SELECT    " + (++reportlookupid) + ", parametername ,    attributename ,    lookupname ,    sequence ,    labeloverride ,    defaultvalue ,    required ,    hidden ,    reportname ,    operator ,    multilookup ,  " + reportnum + "  FROM  reportlookup where reportlookupid = " + rs1.getLong(1));
          } else if (dbIn == 1) {
            // Oracle draws lookup IDs from reportlookupseq; every other column except reportnum is
            // copied from the source lookup.
            list.add("INSERT INTO  reportlookup  ( reportlookupid ,    parametername ,    attributename ,    lookupname ,    sequence ,    labeloverride ,    defaultvalue ,    required ,    hidden ,    reportname ,    operator ,    multilookup ,    reportnum )  SELECT    reportlookupseq.nextval , parametername ,    attributename ,    lookupname ,    sequence ,    labeloverride ,    defaultvalue ,    required ,    hidden ,    reportname ,    operator ,    multilookup ,  " + reportnum + "  FROM  reportlookup where reportlookupid = " + rs1.getLong(1));
          } else if (dbIn == 3) {
            list.add("INSERT INTO  reportlookup  ( reportlookupid ,    parametername ,    attributename ,    lookupname ,    sequence ,    labeloverride ,    defaultvalue ,    required ,    hidden ,    reportname ,    operator ,    multilookup ,    reportnum )  SELECT    nextval for reportlookupseq , parametername ,    attributename ,    lookupname ,    sequence ,    labeloverride ,    defaultvalue ,    required ,    hidden ,    reportname ,    operator ,    multilookup ,  " + reportnum + "  FROM  reportlookup where reportlookupid = " + rs1.getLong(1));
          }
        }
        // Closed on each pass so inner statements do not pile up across outer rows.
        rs1.close();
        st1.close();
      }
      // Stores the last reportnum used so later autokey numbering continues after the copies. With
      // no rows copied it writes back the seed that was read.
      list.add("update autokey set seed = " + reportnum + " where autokeyname = 'REPORTNUM'");
      // This last flush runs any queued lookup inserts together with the seed update.
      if (!list.isEmpty()) {
        executeSql(list);
        list.clear();
      }
    } finally {
      // Closes the outer report query opened before the loop.
      rs.close();
      st.close();
    }
  }

  /**
   * executes SQL statements
   * 
   * @param sql
   *          SQL statement to execute
   * @exception Exception
   */
  public void executeSql(String sql) throws Exception {
    // SQL Server needs the statement reformatted
    if (dbIn == 2) {
      // Every single-string statement is rewritten for SQL Server before running, including the
      // sequence.nextval forms used in init().
      sql = CommonShell.reformatForSqlsvr(con, sql);
    }
    // Delegates the possibly rewritten statement to the template's executeSql.
    super.executeSql(sql);
  }
}
