/*
 * Upgrade step that runs the base-class work and then copies every existing SLA row into the
 * service agreement table pluspservagree. It then derives that agreement's applicability rows in
 * pluspapplserv, pluspapplloc and pluspapplasset. init only fills inherited arrays describing new
 * columns, not-null columns with literals, paired columns and unique indexes. process works in
 * three query-and-insert phases over one shared Statement: each phase collects INSERT text in a
 * list and hands it to executeSql before the next phase queries the table it filled. The inherited
 * integer dbIn picks one of three SQL dialects for every generated statement, and only dbIn 2
 * numbers ids in Java and then resets the maxsequence rows to the new maxima.
 */
package psdi.serviceprovider.en;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import psdi.configure.UpgConstants;
import psdi.script.industrysolution.AutoUpgradeTemplateIS;

/**
 * Behaviour comes from two overrides: init, which only assigns data, and process, which adds the
 * SLA migration after the inherited work. The class declares no fields of its own, so con, dbIn,
 * scriptFileName, the array fields and executeSql are all inherited.
 */
public class V600_184 extends AutoUpgradeTemplateIS
    implements UpgConstants
{

    /**
     * Passes the JDBC connection straight to the base constructor; since this class declares no
     * fields, there is nothing else to set up here.
     */
    public V600_184(Connection con)
        throws Exception
    {
        super(con);
    }

    /**
     * Same as the one-argument form but also hands the base class a PrintStream; no code in this
     * class writes to it directly.
     */
    public V600_184(Connection con, PrintStream out)
        throws Exception
    {
        super(con, out);
    }

    /**
     * Adds an attribute map for the base class; it is a raw HashMap, so key and value types are
     * not checked here and are whatever the caller and the base class agree on.
     */
    public V600_184(Connection con, HashMap attributeHash, PrintStream out)
        throws Exception
    {
        super(con, attributeHash, out);
    }

    /**
     * Runs no SQL; it only assigns four inherited array fields and the script name. They must be
     * inherited fields of the superclass rather than interface constants, because interface fields
     * cannot be assigned. Any further column or index this step should describe is added as a row
     * in the matching array shape.
     */
    protected void init()
        throws Exception
    {
        // Name under which this step identifies itself to the base class; it is the same text as
        // the class name.
        scriptFileName = "V600_184";
        // Each row is either a table and a column, or a table and a column followed by a second
        // table and column. For example, LABTRANS PLUSPCUSTOMER is paired with PLUSPCUSTOMER
        // CUSTOMER, while LABTRANS PLUSPLINEPRICE has no pair. Rows are grouped by table, all
        // names are upper case, and every row has two or four elements, so new rows should keep
        // one of those lengths.
        newPColumns = (new String[][] {
            new String[] {
                "LOCATIONS", "PLUSPCOSTCENTER"
            }, new String[] {
                "LOCATIONS", "PLUSPCUSTCHACCT"
            }, new String[] {
                "CLASSSTRUCTURE", "PLUSPCUSTOMER", "PLUSPCUSTOMER", "CUSTOMER"
            }, new String[] {
                "LABTRANS", "PLUSPLINEPRICE"
            }, new String[] {
                "LABTRANS", "PLUSPBILLPRICE"
            }, new String[] {
                "LABTRANS", "PLUSPCUSTOMER", "PLUSPCUSTOMER", "CUSTOMER"
            }, new String[] {
                "LABTRANS", "PLUSPAGREEMENT", "PLUSPAGREEMENT", "AGREEMENT"
            }, new String[] {
                "LABTRANS", "PLUSPCUSTPONUM", "PLUSPAGREEMENT", "CUSTOMERPOREF"
            }, new String[] {
                "LABTRANS", "PLUSPREVGLACCT"
            }, new String[] {
                "LABTRANS", "PLUSPSALESTAX"
            }, new String[] {
                "LABTRANS", "PLUSPTAX1JURIS"
            }, new String[] {
                "LABTRANS", "PLUSPTAX1AMT"
            }, new String[] {
                "LABTRANS", "PLUSPTAX2JURIS"
            }, new String[] {
                "LABTRANS", "PLUSPTAX2AMT"
            }, new String[] {
                "LABTRANS", "PLUSPTAX3JURIS"
            }, new String[] {
                "LABTRANS", "PLUSPTAX3AMT"
            }, new String[] {
                "LABTRANS", "PLUSPTAX4JURIS"
            }, new String[] {
                "LABTRANS", "PLUSPTAX4AMT"
            }, new String[] {
                "LABTRANS", "PLUSPTAX5JURIS"
            }, new String[] {
                "LABTRANS", "PLUSPTAX5AMT"
            }, new String[] {
                "LABTRANS", "PLUSPTAX6JURIS"
            }, new String[] {
                "LABTRANS", "PLUSPTAX6AMT"
            }, new String[] {
                "LABTRANS", "PLUSPGEOCODE", "PLUSPSERVADDR", "GEOCODE"
            }, new String[] {
                "LABTRANS", "PLUSPCURRLINEPR"
            }, new String[] {
                "LABTRANS", "PLUSPCURRBILLPR"
            }, new String[] {
                "LABTRANS", "PLUSPCUSTCURCODE", "CURRENCY", "CURRENCYCODE"
            }, new String[] {
                "LABTRANS", "PLUSPCUSTCURDATE"
            }, new String[] {
                "LABTRANS", "PLUSPCUSTEXRATE", "EXCHANGE", "EXCHANGERATE"
            }, new String[] {
                "LABTRANS", "PLUSPPRICESCHED", "PLUSPPRICES", "PRICESCHEDULE"
            }, new String[] {
                "LABTRANS", "PLUSPREVNUM", "PLUSPAGREEMENT", "REVISIONNUM"
            }, new String[] {
                "MATUSETRANS", "PLUSPBILLPRICE"
            }, new String[] {
                "MATUSETRANS", "PLUSPLINEPRICE"
            }, new String[] {
                "MATUSETRANS", "PLUSPCUSTOMER", "PLUSPCUSTOMER", "CUSTOMER"
            }, new String[] {
                "MATUSETRANS", "PLUSPAGREEMENT", "PLUSPAGREEMENT", "AGREEMENT"
            }, new String[] {
                "MATUSETRANS", "PLUSPREVNUM", "PLUSPAGREEMENT", "REVISIONNUM"
            }, new String[] {
                "MATUSETRANS", "PLUSPCUSTPONUM", "PLUSPAGREEMENT", "CUSTOMERPOREF"
            }, new String[] {
                "MATUSETRANS", "PLUSPREVGLACCT"
            }, new String[] {
                "MATUSETRANS", "PLUSPSALESTAX"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX1JURIS"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX1AMT"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX2JURIS"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX2AMT"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX3JURIS"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX3AMT"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX4JURIS"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX4AMT"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX5JURIS"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX5AMT"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX6JURIS"
            }, new String[] {
                "MATUSETRANS", "PLUSPTAX6AMT"
            }, new String[] {
                "MATUSETRANS", "PLUSPGEOCODE", "PLUSPSERVADDR", "GEOCODE"
            }, new String[] {
                "MATUSETRANS", "PLUSPCURRLINEPR"
            }, new String[] {
                "MATUSETRANS", "PLUSPCURRBILLPR"
            }, new String[] {
                "MATUSETRANS", "PLUSPCUSTCURCODE", "CURRENCY", "CURRENCYCODE"
            }, new String[] {
                "MATUSETRANS", "PLUSPCUSTCURDATE"
            }, new String[] {
                "MATUSETRANS", "PLUSPCUSTEXRATE", "EXCHANGE", "EXCHANGERATE"
            }, new String[] {
                "MATUSETRANS", "PLUSPPRICESCHED", "PLUSPPRICES", "PRICESCHEDULE"
            }, new String[] {
                "PERSON", "PLUSPCUSTOMER"
            }, new String[] {
                "PERSON", "PLUSPCUSTVENDOR"
            }, new String[] {
                "SERVRECTRANS", "PLUSPLINEPRICE"
            }, new String[] {
                "SERVRECTRANS", "PLUSPBILLPRICE"
            }, new String[] {
                "SERVRECTRANS", "PLUSPCUSTOMER", "PLUSPCUSTOMER", "CUSTOMER"
            }, new String[] {
                "SERVRECTRANS", "PLUSPAGREEMENT", "PLUSPAGREEMENT", "AGREEMENT"
            }, new String[] {
                "SERVRECTRANS", "PLUSPREVNUM", "PLUSPAGREEMENT", "REVISIONNUM"
            }, new String[] {
                "SERVRECTRANS", "PLUSPCUSTPONUM", "PLUSPAGREEMENT", "CUSTOMERPOREF"
            }, new String[] {
                "SERVRECTRANS", "PLUSPREVGLACCT"
            }, new String[] {
                "SERVRECTRANS", "PLUSPSALESTAX"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX1JURIS"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX1AMT"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX2JURIS"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX2AMT"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX3JURIS"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX3AMT"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX4JURIS"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX4AMT"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX5JURIS"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX5AMT"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX6JURIS"
            }, new String[] {
                "SERVRECTRANS", "PLUSPTAX6AMT"
            }, new String[] {
                "SERVRECTRANS", "PLUSPGEOCODE", "PLUSPSERVADDR", "GEOCODE"
            }, new String[] {
                "SERVRECTRANS", "PLUSPCURRLINEPR"
            }, new String[] {
                "SERVRECTRANS", "PLUSPCURRBILLPR"
            }, new String[] {
                "SERVRECTRANS", "PLUSPCUSTCURCODE", "CURRENCY", "CURRENCYCODE"
            }, new String[] {
                "SERVRECTRANS", "PLUSPCUSTCURDATE"
            }, new String[] {
                "SERVRECTRANS", "PLUSPCUSTEXRATE", "EXCHANGE", "EXCHANGERATE"
            }, new String[] {
                "SERVRECTRANS", "PLUSPPRICESCHED", "PLUSPPRICES", "PRICESCHEDULE"
            }, new String[] {
                "TICKET", "PLUSPAGREEMENT", "PLUSPAGREEMENT", "AGREEMENT"
            }, new String[] {
                "TICKET", "PLUSPCUSTOMER", "PLUSPCUSTOMER", "CUSTOMER"
            }, new String[] {
                "TICKET", "PLUSPQUOTETYPE"
            }, new String[] {
                "TICKET", "PLUSPQUOTEDPRICE"
            }, new String[] {
                "TICKET", "PLUSPSTADDRNUMBER", "PLUSPSERVADDR", "STADDRNUMBER"
            }, new String[] {
                "TICKET", "PLUSPSTADDRDIRPRFX", "PLUSPSERVADDR", "STADDRDIRPRFX"
            }, new String[] {
                "TICKET", "PLUSPSTADDRSTREET", "PLUSPSERVADDR", "STADDRSTREET"
            }, new String[] {
                "TICKET", "PLUSPSTADDRSTTYPE", "PLUSPSERVADDR", "STADDRSTTYPE"
            }, new String[] {
                "TICKET", "PLUSPSTADDRDIRSFX", "PLUSPSERVADDR", "STADDRDIRSFX"
            }, new String[] {
                "TICKET", "PLUSPSTADDRUNITNUM", "PLUSPSERVADDR", "STADDRUNITNUM"
            }, new String[] {
                "TICKET", "PLUSPSTREETADDRESS", "PLUSPSERVADDR", "STREETADDRESS"
            }, new String[] {
                "TICKET", "PLUSPADDRESSLINE2", "PLUSPSERVADDR", "ADDRESSLINE2"
            }, new String[] {
                "TICKET", "PLUSPADDRESSLINE3", "PLUSPSERVADDR", "ADDRESSLINE3"
            }, new String[] {
                "TICKET", "PLUSPCITY", "PLUSPSERVADDR", "CITY"
            }, new String[] {
                "TICKET", "PLUSPREGIONDISTR", "PLUSPSERVADDR", "REGIONDISTRICT"
            }, new String[] {
                "TICKET", "PLUSPCOUNTY", "PLUSPSERVADDR", "COUNTY"
            }, new String[] {
                "TICKET", "PLUSPSTATEPROVINCE", "PLUSPSERVADDR", "STATEPROVINCE"
            }, new String[] {
                "TICKET", "PLUSPPOSTALCODE", "PLUSPSERVADDR", "POSTALCODE"
            }, new String[] {
                "TICKET", "PLUSPCOUNTRY", "PLUSPSERVADDR", "COUNTRY"
            }, new String[] {
                "TICKET", "PLUSPDIRECTIONS", "PLUSPSERVADDR", "DIRECTIONS"
            }, new String[] {
                "TICKET", "PLUSPTIMEZONE", "PLUSPSERVADDR", "TIMEZONE"
            }, new String[] {
                "TICKET", "PLUSPLATITUDE", "PLUSPSERVADDR", "LATITUDE"
            }, new String[] {
                "TICKET", "PLUSPLONGITUDE", "PLUSPSERVADDR", "LONGITUDE"
            }, new String[] {
                "TICKET", "PLUSPREFPOINT", "PLUSPSERVADDR", "REFERENCEPOINT"
            }, new String[] {
                "TICKET", "PLUSPGEOCODE", "PLUSPSERVADDR", "GEOCODE"
            }, new String[] {
                "TICKET", "PLUSPRESPONSEPLAN", "PLUSPSERVAGREE", "SANUM"
            }, new String[] {
                "TICKET", "PLUSPREVNUM", "PLUSPAGREEMENT", "REVISIONNUM"
            }, new String[] {
                "TICKET", "PLUSPPRICESCHED", "PLUSPPRICES", "PRICESCHEDULE"
            }, new String[] {
                "TICKET", "PLUSPCUSTPONUM", "PLUSPAGREEMENT", "CUSTOMERPOREF"
            }, new String[] {
                "TICKET", "PLUSPMAXPRICE"
            }, new String[] {
                "TICKET", "PLUSPACTLABPRICE"
            }, new String[] {
                "TICKET", "PLUSPLABBILLPR"
            }, new String[] {
                "TICKET", "PLUSPACTFEEPRICE"
            }, new String[] {
                "TICKET", "PLUSPFEEBILLPR"
            }, new String[] {
                "TICKET", "PLUSPBILLBATCH", "PLUSPBILLBATCH", "BILLBATCHNUM"
            }, new String[] {
                "TICKET", "PLUSPBBSTATUS", "PLUSPBILLBATCH", "STATUS"
            }, new String[] {
                "TICKET", "PLUSPBBLINEDATE"
            }, new String[] {
                "TICKET", "PLUSPBBLINESTATUS", "PLUSPBILLLINE", "STATUS"
            }, new String[] {
                "TICKET", "PLUSPBBLINENUM", "PLUSPBILLLINE", "LINENUM"
            }, new String[] {
                "TICKET", "PLUSPCOSTCENTER", "LOCATIONS", "PLUSPCOSTCENTER"
            }, new String[] {
                "TICKET", "PLUSPCUSTCHACCT", "LOCATIONS", "PLUSPCUSTCHACCT"
            }, new String[] {
                "TOOLTRANS", "PLUSPLINEPRICE"
            }, new String[] {
                "TOOLTRANS", "PLUSPBILLPRICE"
            }, new String[] {
                "TOOLTRANS", "PLUSPCUSTOMER", "PLUSPCUSTOMER", "CUSTOMER"
            }, new String[] {
                "TOOLTRANS", "PLUSPAGREEMENT", "PLUSPAGREEMENT", "AGREEMENT"
            }, new String[] {
                "TOOLTRANS", "PLUSPREVNUM", "PLUSPAGREEMENT", "REVISIONNUM"
            }, new String[] {
                "TOOLTRANS", "PLUSPCUSTPONUM", "PLUSPAGREEMENT", "CUSTOMERPOREF"
            }, new String[] {
                "TOOLTRANS", "PLUSPREVGLACCT"
            }, new String[] {
                "TOOLTRANS", "PLUSPSALESTAX"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX1JURIS"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX1AMT"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX2JURIS"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX2AMT"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX3JURIS"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX3AMT"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX4JURIS"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX4AMT"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX5JURIS"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX5AMT"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX6JURIS"
            }, new String[] {
                "TOOLTRANS", "PLUSPTAX6AMT"
            }, new String[] {
                "TOOLTRANS", "PLUSPGEOCODE", "PLUSPSERVADDR", "GEOCODE"
            }, new String[] {
                "TOOLTRANS", "PLUSPCURRLINEPR"
            }, new String[] {
                "TOOLTRANS", "PLUSPCURRBILLPR"
            }, new String[] {
                "TOOLTRANS", "PLUSPCUSTCURCODE", "CURRENCY", "CURRENCYCODE"
            }, new String[] {
                "TOOLTRANS", "PLUSPCUSTCURDATE"
            }, new String[] {
                "TOOLTRANS", "PLUSPCUSTEXRATE", "EXCHANGE", "EXCHANGERATE"
            }, new String[] {
                "TOOLTRANS", "PLUSPPRICESCHED", "PLUSPPRICES", "PRICESCHEDULE"
            }, new String[] {
                "WORKORDER", "PLUSPCUSTOMER", "PLUSPCUSTOMER", "CUSTOMER"
            }, new String[] {
                "WORKORDER", "PLUSPAGREEMENT", "PLUSPAGREEMENT", "AGREEMENT"
            }, new String[] {
                "WORKORDER", "PLUSPBILLBATCHID", "PLUSPBILLBATCH", "PLUSPBILLBATCHID"
            }, new String[] {
                "WORKORDER", "PLUSPBILLSTATUS", "PLUSPBILLLINE", "STATUS"
            }, new String[] {
                "WORKORDER", "PLUSPLINESTATUS", "PLUSPBILLLINE", "STATUS"
            }, new String[] {
                "WORKORDER", "PLUSPQUOTEDPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPQUOTETYPE"
            }, new String[] {
                "WORKORDER", "PLUSPSRVBILLPR"
            }, new String[] {
                "WORKORDER", "PLUSPACTTOOLPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPESTTOOLPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPTOOLBILLPR"
            }, new String[] {
                "WORKORDER", "PLUSPACTFEEPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPFEEBILLPR"
            }, new String[] {
                "WORKORDER", "PLUSPORIGQTYPE"
            }, new String[] {
                "WORKORDER", "PLUSPORIGQPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPBILLBATCH", "PLUSPBILLBATCH", "BILLBATCHNUM"
            }, new String[] {
                "WORKORDER", "PLUSPBBSTATUS", "PLUSPBILLBATCH", "STATUS"
            }, new String[] {
                "WORKORDER", "PLUSPBBLINEDATE"
            }, new String[] {
                "WORKORDER", "PLUSPSTREETADDRESS", "PLUSPSERVADDR", "STREETADDRESS"
            }, new String[] {
                "WORKORDER", "PLUSPADDRESSLINE2", "PLUSPSERVADDR", "ADDRESSLINE2"
            }, new String[] {
                "WORKORDER", "PLUSPADDRESSLINE3", "PLUSPSERVADDR", "ADDRESSLINE3"
            }, new String[] {
                "WORKORDER", "PLUSPCITY", "PLUSPSERVADDR", "CITY"
            }, new String[] {
                "WORKORDER", "PLUSPREGIONDISTR", "PLUSPSERVADDR", "REGIONDISTRICT"
            }, new String[] {
                "WORKORDER", "PLUSPCOUNTY", "PLUSPSERVADDR", "COUNTY"
            }, new String[] {
                "WORKORDER", "PLUSPGEOCODE", "PLUSPSERVADDR", "GEOCODE"
            }, new String[] {
                "WORKORDER", "PLUSPTIMEZONE", "PLUSPSERVADDR", "TIMEZONE"
            }, new String[] {
                "WORKORDER", "PLUSPLATITUDE", "PLUSPSERVADDR", "LATITUDE"
            }, new String[] {
                "WORKORDER", "PLUSPLONGITUDE", "PLUSPSERVADDR", "LONGITUDE"
            }, new String[] {
                "WORKORDER", "PLUSPREFPOINT", "PLUSPSERVADDR", "REFERENCEPOINT"
            }, new String[] {
                "WORKORDER", "PLUSPDIRECTIONS", "PLUSPSERVADDR", "DIRECTIONS"
            }, new String[] {
                "WORKORDER", "PLUSPRESPONSEPLAN", "PLUSPSERVAGREE", "SANUM"
            }, new String[] {
                "WORKORDER", "PLUSPPRICESCHED", "PLUSPPRICES", "PRICESCHEDULE"
            }, new String[] {
                "WORKORDER", "PLUSPMAXPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPCUSTPONUM"
            }, new String[] {
                "WORKORDER", "PLUSPESTLABPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPESTMATPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPESTSRVPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPESTFEEPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPACTLABPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPLABBILLPR"
            }, new String[] {
                "WORKORDER", "PLUSPACTMATPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPACTSRVPRICE"
            }, new String[] {
                "WORKORDER", "PLUSPCOUNTRY", "PLUSPSERVADDR", "COUNTRY"
            }, new String[] {
                "WORKORDER", "PLUSPMATBILLPR"
            }, new String[] {
                "WORKORDER", "PLUSPPOSTALCODE", "PLUSPSERVADDR", "POSTALCODE"
            }, new String[] {
                "WORKORDER", "PLUSPSTATEPROVINCE", "PLUSPSERVADDR", "STATEPROVINCE"
            }, new String[] {
                "WORKORDER", "PLUSPREVNUM", "PLUSPAGREEMENT", "REVISIONNUM"
            }, new String[] {
                "WORKORDER", "PLUSPLATDIRECTION", "SYNONYMDOMAIN", "VALUE"
            }, new String[] {
                "WORKORDER", "PLUSPLONGDIRECTION", "SYNONYMDOMAIN", "VALUE"
            }, new String[] {
                "WORKORDER", "PLUSPBBLINESTATUS"
            }, new String[] {
                "WORKORDER", "PLUSPBBLINENUM", "PLUSPBILLLINE", "LINENUM"
            }, new String[] {
                "WORKORDER", "PLUSPSTADDRNUMBER", "PLUSPSERVADDR", "STADDRNUMBER"
            }, new String[] {
                "WORKORDER", "PLUSPSTADDRDIRPRFX", "PLUSPSERVADDR", "STADDRDIRPRFX"
            }, new String[] {
                "WORKORDER", "PLUSPSTADDRSTREET", "PLUSPSERVADDR", "STADDRSTREET"
            }, new String[] {
                "WORKORDER", "PLUSPSTADDRSTTYPE", "PLUSPSERVADDR", "STADDRSTTYPE"
            }, new String[] {
                "WORKORDER", "PLUSPSTADDRDIRSFX", "PLUSPSERVADDR", "STADDRDIRSFX"
            }, new String[] {
                "WORKORDER", "PLUSPSTADDRUNITNUM", "PLUSPSERVADDR", "STADDRUNITNUM"
            }, new String[] {
                "WORKORDER", "PLUSPCOSTCENTER", "LOCATIONS", "PLUSPCOSTCENTER"
            }, new String[] {
                "WORKORDER", "PLUSPCUSTCHACCT", "LOCATIONS", "PLUSPCUSTCHACCT"
            }, new String[] {
                "WPITEM", "PLUSPLINEPRICE"
            }, new String[] {
                "WPLABOR", "PLUSPLINEPRICE"
            }
        });
        // Each row gives a table, a column and an SQL literal written as SQL reads it: numbers
        // bare, text in single quotes such as 'NATIVE' or 'INTERNAL'. Of the fifteen rows,
        // ESCALATION PLUSPSOURCEAPP is the only one with five elements, adding MAXAPPS APP after
        // its literal; the others have three.
        newPNotNullColumns = (new String[][] {
            new String[] {
                "CLASSSTRUCTURE", "PLUSPUSEWITHSO", "0"
            }, new String[] {
                "ESCALATION", "PLUSPONDEMAND", "0"
            }, new String[] {
                "ESCALATION", "PLUSPSOURCEAPP", "'NATIVE'", "MAXAPPS", "APP"
            }, new String[] {
                "LABTRANS", "PLUSPPRICEADJ", "0"
            }, new String[] {
                "LOCSYSTEM", "PLUSPADDRESSSYSTEM", "0"
            }, new String[] {
                "MATUSETRANS", "PLUSPPRICEADJ", "0"
            }, new String[] {
                "PERSON", "PLUSPCUSTVNDTYPE", "'INTERNAL'"
            }, new String[] {
                "SERVRECTRANS", "PLUSPPRICEADJ", "0"
            }, new String[] {
                "TICKET", "PLUSPADDRISCHANGED", "0"
            }, new String[] {
                "TICKET", "PLUSPPOREQ", "0"
            }, new String[] {
                "TOOLTRANS", "PLUSPPRICEADJ", "0"
            }, new String[] {
                "WORKORDER", "PLUSPADDRISCHANGED", "0"
            }, new String[] {
                "WORKORDER", "PLUSPPOREQ", "0"
            }, new String[] {
                "WORKORDER", "PLUSPALLOWQUOTE", "0"
            }, new String[] {
                "WPEDITSETTING", "PLUSPEDITFEES", "0"
            }
        });
        // Mixes two- and four-element rows like newPColumns. A four-element row pairs a column
        // with another table's column, e.g. TICKET PLUSPTOTALBILLPR with WORKORDER
        // PLUSPTOTALBILLPR, and LOCATIONS PLUSPADDFROMLOC points back at its own table. Names with
        // the _LONGDESCRIPTION suffix are kept exactly as written.
        sameasNPcolumns = (new String[][] {
            new String[] {
                "LOCATIONS", "PLUSPADDFROMLOC", "LOCATIONS", "LOCATION"
            }, new String[] {
                "PERSON", "PLUSPCUSTVNDNAME"
            }, new String[] {
                "SLARECORDS", "CONTACTTIME"
            }, new String[] {
                "SLARECORDS", "RESPONSETIME"
            }, new String[] {
                "SLARECORDS", "RESOLUTIONTIME"
            }, new String[] {
                "TICKET", "PLUSPTOTALBILLPR", "WORKORDER", "PLUSPTOTALBILLPR"
            }, new String[] {
                "TICKET", "PLUSPGRTOTALBILLPR", "WORKORDER", "PLUSPGRTOTALBILLPR"
            }, new String[] {
                "TICKET", "PLUSPPSFILTER", "WORKORDER", "PLUSPPSFILTER"
            }, new String[] {
                "TICKET", "PLUSPDIRECTIONS_LONGDESCRIPTION"
            }, new String[] {
                "WORKORDER", "PLUSPTOTALBILLPR"
            }, new String[] {
                "WORKORDER", "PLUSPGRTOTALBILLPR"
            }, new String[] {
                "WORKORDER", "PLUSPDIRECTIONS_LONGDESCRIPTION"
            }, new String[] {
                "WORKORDER", "PLUSPPSFILTER"
            }, new String[] {
                "MAXVARINPUT", "PLUSPSTREETADDRDET"
            }, new String[] {
                "MAXVARINPUT", "PLUSPBILLSTATSR"
            }, new String[] {
                "MAXVARINPUT", "PLUSPBILLSTATINC"
            }, new String[] {
                "MAXVARINPUT", "PLUSPBILLSTATPROB"
            }, new String[] {
                "MAXVARINPUT", "PLUSPBILLSTATWO"
            }, new String[] {
                "MAXVARINPUT", "PLUSPBILLSTATSO"
            }, new String[] {
                "TICKET", "PLUSPDIRECNP_LONGDESCRIPTION", "PLUSPSERVADDR", "DIRECTIONS_LONGDESCRIPTION"
            }, new String[] {
                "TICKET", "PLUSPDIRECNP", "PLUSPSERVADDR", "DIRECTIONS"
            }, new String[] {
                "WORKORDER", "PLUSPDIRECNP_LONGDESCRIPTION", "PLUSPSERVADDR", "DIRECTIONS_LONGDESCRIPTION"
            }, new String[] {
                "WORKORDER", "PLUSPDIRECNP", "PLUSPSERVADDR", "DIRECTIONS"
            }
        });
        // Each entry is three arrays: a one-element table name, a one-element marker of "1" or
        // "2", and the column list. Every "1" entry names a single id column of its table, while a
        // "2" entry lists one or more columns, e.g. PLUSPBILLLINE with ORGID, BILLBATCHNUM,
        // LINENUM. No table has two entries with the same marker. The entries are not grouped by
        // table, so PLUSPAGREEMENT's "2" and PLUSPCUSTSLA's "1" appear well after their partners.
        newUniqueIndexArray = (new String[][][] {
            new String[][] {
                new String[] {
                    "PLUSPAPPLASSET"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPAPPLASSETID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPAPPLCOND"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPAPPLCONDID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPAPPLFLD"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPAPPLFLDID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPAPPLLOC"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPAPPLLOCID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPAPPLSERV"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPAPPLSERVID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPAGMTSTATUS"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPAGMTSTATUSID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPAGREEMENT"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPAGREEMENTID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPAGREETERMS"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPAGREETERMSID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPAGREETERMS"
                }, new String[] {
                    "2"
                }, new String[] {
                    "ORGID", "AGREEMENT", "REVISIONNUM", "TERMID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPBATCHSTHIST"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPBATCHSTHISTID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPBILLBATCH"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPBILLBATCHID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPBILLBATCH"
                }, new String[] {
                    "2"
                }, new String[] {
                    "ORGID", "BILLBATCHNUM"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPBILLLINE"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPBILLLINEID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPBILLLINE"
                }, new String[] {
                    "2"
                }, new String[] {
                    "ORGID", "BILLBATCHNUM", "LINENUM"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTCONTACT"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPCUSTCONTACTID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTCONTACT"
                }, new String[] {
                    "2"
                }, new String[] {
                    "CUSTOMER", "PERSONID", "TYPE"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTLOC"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPCUSTLOCID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTLOC"
                }, new String[] {
                    "2"
                }, new String[] {
                    "ORGID", "CUSTOMER", "SITEID", "LOCATION"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTOMER"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPCUSTOMERID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTOMER"
                }, new String[] {
                    "2"
                }, new String[] {
                    "CUSTOMER"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTOMERLOG"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPCUSTOMERLOGID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTRP"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPCUSTRPID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTRP"
                }, new String[] {
                    "2"
                }, new String[] {
                    "CUSTOMER", "RESPONSEPLAN"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTSLA"
                }, new String[] {
                    "2"
                }, new String[] {
                    "CUSTOMER", "SLANUM"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTSTATUS"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPCUSTSTATUSID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPGBTRANS"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPGBTRANSID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPLINESTHIST"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPLINESTHISTID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPRICES"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPPRICESID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPRICES"
                }, new String[] {
                    "2"
                }, new String[] {
                    "ORGID", "AGREEMENT", "REVISIONNUM", "PRICESCHEDULE"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPSASSETMGT"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPPSASSETMGTID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPSASSETPERF"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPPSASSETPERFID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPSASSETUSE"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPPSASSETUSEID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPSCRAFTMU"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPPSCRAFTMUID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPSCRAFTPRIC"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPPSCRAFTPRICID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPSMATMU"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPPSMATMUID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPSSERVMU"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPPSSERVMUID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPPSTOOLSMU"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPPSTOOLSMUID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPSALESORDER"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPSALESORDERID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPSALESORDER"
                }, new String[] {
                    "2"
                }, new String[] {
                    "SITEID", "SALESORDERNUM"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPSOOWNERHIST"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPSOOWNERHISTID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPSOOWNERHIST"
                }, new String[] {
                    "2"
                }, new String[] {
                    "SITEID", "SALESORDERNUM", "OWNDATE"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPSOSTATUS"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPSOSTATUSID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPWPGENBILL"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPWPGENBILLID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPRPRECORDS"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPRPRECORDSID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPSERVADDR"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPSERVADDRID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPSERVADDR"
                }, new String[] {
                    "2"
                }, new String[] {
                    "ORGID", "ADDRESSCODE"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPSERVAGREE"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPSERVAGREEID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPSERVAGREE"
                }, new String[] {
                    "2"
                }, new String[] {
                    "SANUM"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPAGREEMENT"
                }, new String[] {
                    "2"
                }, new String[] {
                    "ORGID", "AGREEMENT", "REVISIONNUM"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPGBTRANS"
                }, new String[] {
                    "2"
                }, new String[] {
                    "SITEID", "WONUM", "PLUSPGBTRANSID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPWPGENBILL"
                }, new String[] {
                    "2"
                }, new String[] {
                    "SITEID", "WONUM", "PLUSPWPGENBILLID"
                }
            }, new String[][] {
                new String[] {
                    "PLUSPCUSTSLA"
                }, new String[] {
                    "1"
                }, new String[] {
                    "PLUSPCUSTSLAID"
                }
            }
        });
    }

    // Doubles single quotes so a value can be embedded in a SQL string literal.
    private static String escapeQuotes(String value)
    {
        // Example: O'Neil becomes O''Neil, which the database reads back as O'Neil inside '...'.
        // Null passes through as null, so callers wrap the result in quotes only after checking
        // for null, as the siteid branches below do; location, assetnum and assettype are tested
        // for null before they get here.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs the inherited processing, then migrates SLA data in three phases. Phase one adds one
     * pluspservagree row per sla row. Phase two adds one pluspapplserv row per copied SLA with a
     * commodity group. Phase three adds pluspapplloc and pluspapplasset rows from slaassetloc.
     * Each phase runs its inserts before the next query because phases two and three join against
     * pluspservagree. The four id counters are read whatever dbIn is, but they are only used when
     * dbIn is 2.
     */
    protected void process()
        throws Exception
    {
        // Inherited processing runs before any query here touches the sla or agreement tables.
        super.process();
        // Next free id for each target table; zero is a placeholder that the max queries below
        // overwrite.
        int pluspservagreeid = 0;
        int pluspapplservid = 0;
        int pluspappllocid = 0;
        int pluspapplassetid = 0;
        // One Statement runs the four seed queries and the three phase queries in turn, and each
        // ResultSet is closed before the next executeQuery on it.
        Statement st = con.createStatement();
        // The statement serves every query below and is closed when they are done or one fails.
        try
        {
        ResultSet rs = null;
        // Shared by all phases: each phase fills it with SQL text and empties it after its batch.
        ArrayList list = new ArrayList();
        // An aggregate max without grouping returns one row, so the result of rs.next() is not
        // checked. On an empty table max is SQL NULL and JDBC getInt returns 0, so numbering
        // starts at 1. With a largest existing id of 41, the first new id is 42.
        rs = st.executeQuery("select max(pluspservagreeid) from pluspservagree");
        rs.next();
        pluspservagreeid = rs.getInt(1) + 1;
        rs.close();
        // The same seeding is repeated for pluspapplserv, pluspapplloc and pluspapplasset; each
        // counter is separate, so ids in one table do not move the others.
        rs = st.executeQuery("select max(pluspapplservid) from pluspapplserv");
        rs.next();
        pluspapplservid = rs.getInt(1) + 1;
        rs.close();
        rs = st.executeQuery("select max(pluspappllocid) from pluspapplloc");
        rs.next();
        pluspappllocid = rs.getInt(1) + 1;
        rs.close();
        rs = st.executeQuery("select max(pluspapplassetid) from pluspapplasset");
        rs.next();
        pluspapplassetid = rs.getInt(1) + 1;
        rs.close();
        // dbIn 2 uses explicit ids, 1 and 3 use database sequences
        String insert;
        // Phase one builds one INSERT ... SELECT per sla row, restricted to that row's slaid. The
        // SELECT renames columns: slanum fills both sanum and slanum, slacalendar goes to
        // calendar, slashift to shift, slaorgid to calendarorgid and slacontact to administrator.
        // Constants set servicetype 'SLA', active 1 and hasld 0.
        for(rs = st.executeQuery("select slaid FROM  sla"); rs.next();)
        {
            // The slaid text is appended to the where clause without quotes, so it is compared
            // exactly as written.
            String slaid = rs.getString(1).toUpperCase();
            // The dbIn 2 variant uses case to turn a null ranking into 9999, and its id is the
            // post-incremented Java counter: with a seed of 42, three sla rows get 42, 43 and 44
            // in query order. The dbIn 1 variant uses decode and pluspservagreeseq.nextval. The
            // dbIn 3 variant uses case and nextval for pluspservagreeseq, and wraps startdate,
            // enddate and reviewdate in date(). The column lists are otherwise the same.
            if(dbIn == 2)
                insert = (
                    new StringBuffer()).append("INSERT INTO  pluspservagree      ( description ,    sanum,  slanum ,    ").append("slatype ,    objectname ,    status ,    statusdate ,    startdate ,    enddate ,    reviewdate ,    ranking ,    orgid ,    vendor , ").append("   calendar ,    createby ,    createdate ,    changeby ,    changedate ,    escalation ,    condition ,    shift ,    calendarorgid ,    ").append("calccalendar ,    calcshift ,    calcorgid ,    administrator ,    langcode ,    custvendorcontact ,    classstructureid ,    ").append("pluspservagreeid ,    servicetype ,    active ,    hasld )  SELECT    description,    slanum,  slanum,    slatype,    ").append("objectname,    status,    statusdate,    startdate,    enddate,    reviewdate,        case      when ranking  is null then 9999 ").append("     else ranking     end,    orgid,    vendor,    slacalendar,    createby,    createdate,    changeby,    changedate,    ").append("escalation,    condition,    slashift,    slaorgid,    calccalendar,    calcshift,    calcorgid,    slacontact,    langcode,  ").append("  custvendorcontact,    classstructureid,    ").append(pluspservagreeid++).append(",    'SLA',    1,    ").append("0 FROM  sla where slaid = ").append(slaid).toString();
            else
            if(dbIn == 1)
                insert = (
                    new StringBuffer()).append("INSERT INTO  pluspservagree      (").append(" description ,    sanum,  slanum ,    slatype ,    ").append("objectname ,    status ,    statusdate ,    startdate ,    enddate ,    reviewdate ,    ranking ,    ").append("orgid ,    vendor ,    calendar ,    createby ,    ").append("createdate ,    changeby ,    changedate ,    escalation ,    condition ,    shift ,    calendarorgid ,    ").append("calccalendar ,    calcshift ,    calcorgid ,    administrator ,    langcode ,    custvendorcontact ,    ").append("classstructureid ,    pluspservagreeid ,    servicetype ,    active ,    hasld )  SELECT    ").append("description,    slanum,  slanum,    slatype,    objectname,    status,    statusdate,    startdate,    enddate,    ").append("reviewdate,        decode(ranking, null, 9999, ranking),    orgid,    vendor,    slacalendar,    ").append("createby,    createdate,    changeby,    changedate,    escalation,    condition,    slashift, ").append("   slaorgid,    calccalendar,    calcshift,    calcorgid,    slacontact,    langcode,    custvendorcontact,    classstructureid,    ").append("pluspservagreeseq.nextval,    'SLA',    1,    ").append("0 FROM  sla where slaid = ").append(slaid).toString();
            else
            if(dbIn == 3)
                insert = (
                    new StringBuffer()).append("INSERT INTO  pluspservagree      (").append(" description ,    sanum,  slanum ,    slatype ,    ").append("objectname ,    status ,    statusdate ,    startdate ,    enddate ,    reviewdate ,    ranking ,    ").append("orgid ,    vendor ,    calendar ,    createby ,    ").append("createdate ,    changeby ,    changedate ,    escalation ,    condition ,    shift ,    calendarorgid ,    ").append("calccalendar ,    calcshift ,    calcorgid ,    administrator ,    langcode ,    custvendorcontact ,    ").append("classstructureid ,    pluspservagreeid ,    servicetype ,    active ,    hasld )  SELECT    ").append("description,    slanum,  slanum,    slatype,    objectname,    status,    statusdate,    date(startdate),    date(enddate),   ").append("date(reviewdate),        case      when ranking  is null then 9999 ").append("     else ranking     end,    orgid,    vendor,    slacalendar,    ").append("createby,    createdate,    changeby,    changedate,    escalation,    condition,    slashift, ").append("   slaorgid,    calccalendar,    calcshift,    calcorgid,    slacontact,    langcode,    custvendorcontact,    classstructureid,    ").append("nextval for pluspservagreeseq,    'SLA',    1,    ").append("0 FROM  sla where slaid = ").append(slaid).toString();
            else
                continue;
            // Reached only for dbIn 1, 2 or 3; any other value skips the row through continue, so
            // no SLA is copied in this phase.
            list.add(insert);
        }

        // The whole sla result is read before any insert runs.
        rs.close();
        // The list is empty when sla has no rows or dbIn is not 1, 2 or 3, and then executeSql is
        // not called.
        if(!list.isEmpty())
        {
            // Runs the collected inserts through the inherited executeSql. This must come before
            // the next query, which joins pluspservagree on slanum and would not see the new rows
            // otherwise.
            executeSql(list);
            // Emptied so that the next phase's batch holds only its own statements.
            list.clear();
        }
        // Phase two: the join keeps only SLAs whose slanum now appears in pluspservagree and whose
        // commoditygroup is set. Each match adds one pluspapplserv row with ownertable 'SLA',
        // ownerid slanum, and the SLA's commoditygroup and commodity. If several pluspservagree
        // rows share one slanum, the join returns that slaid once for each of them.
        for(rs = st.executeQuery("select sla.slaid FROM sla, pluspservagree sa where sla.slanum = sa.slanum and sla.commoditygroup is not null"); rs.next();)
        {
            String slaid = rs.getString(1).toUpperCase();
            // Same three-way split as phase one: dbIn 2 takes pluspapplservid++, 1 uses
            // pluspapplservseq.nextval, 3 uses nextval for pluspapplservseq, and any other value
            // is skipped by continue. hasld is fixed at 0.
            if(dbIn == 2)
                insert = (
                    new StringBuffer()).append("INSERT INTO  pluspapplserv      ( ownertable ,    ownerid ,    commoditygroup ,    ").append("commodity ,    hasld ,    pluspapplservid )  SELECT    'SLA',    sla.slanum,    sla.commoditygroup, ").append("   sla.commodity,    0,    ").append(pluspapplservid++).append(" FROM  sla where sla.slaid = ").append(slaid).toString();
            else
            if(dbIn == 1)
                insert = (
                    new StringBuffer()).append("INSERT INTO  pluspapplserv      ( ownertable ,    ownerid ,    commoditygroup ,    ").append("commodity ,    hasld ,    pluspapplservid )  SELECT    'SLA',    sla.slanum,    sla.commoditygroup, ").append("   sla.commodity,    0,    ").append("pluspapplservseq.nextval FROM  sla where sla.slaid = ").append(slaid).toString();
            else
            if(dbIn == 3)
                insert = (
                    new StringBuffer()).append("INSERT INTO  pluspapplserv      ( ownertable ,    ownerid ,    commoditygroup ,    ").append("commodity ,    hasld ,    pluspapplservid )  SELECT    'SLA',    sla.slanum,    sla.commoditygroup, ").append("   sla.commodity,    0,    ").append("nextval for pluspapplservseq FROM sla where sla.slaid = ").append(slaid).toString();
            else
                continue;
            list.add(insert);
        }

        rs.close();
        // Skipped when no SLA had a commodity group, or when dbIn is not 1, 2 or 3.
        if(!list.isEmpty())
        {
            executeSql(list);
            list.clear();
        }
        // Phase three returns one row per slaassetloc entry whose slanum matches both an sla row
        // and a pluspservagree row, giving location, asset number, asset type and site. Each
        // result row can add up to two inserts: one into pluspapplloc when location is set, and
        // one into pluspapplasset when assetnum or assettype is set.
        for(rs = st.executeQuery("select sla.slaid, loc.location, loc.assetnum, loc.assettype, loc.siteid from pluspservagree sa, sla, slaassetloc loc where sla.slanum = sa.slanum and  sa.slanum = loc.slanum"); rs.next();)
        {
            // Id expressions for this row's two inserts, kept as SQL text and rebuilt on every row
            // so that a dbIn 2 number is used only once.
            String pluspappllocseq = "";
            String pluspapplassetseq = "";
            // For dbIn 1 and 3 the text is a sequence call that the database evaluates when the
            // insert runs, so no Java counter is touched.
            if(dbIn == 1)
            {
                pluspappllocseq = "pluspappllocseq.nextval";
                pluspapplassetseq = "pluspapplassetseq.nextval";
            } else
            if(dbIn == 3)
            {
                pluspappllocseq = "nextval for pluspappllocseq";
                pluspapplassetseq = "nextval for pluspapplassetseq";
            }
            String slaid = rs.getString(1).toUpperCase();
            // For dbIn 2 both counters advance on every result row, even when the row yields no
            // location or no asset insert. The explicit ids can therefore have gaps: a row with a
            // null location still uses up one pluspappllocid.
            if(dbIn == 2)
            {
                pluspappllocseq = (new StringBuffer()).append("").append(pluspappllocid++).toString();
                pluspapplassetseq = (new StringBuffer()).append("").append(pluspapplassetid++).toString();
            }
            // Keeps its initial value when no site row matches siteid.
            String orgid = "";
            // A null siteid is inserted as SQL null, without quotes.
            String siteid = rs.getString(5);
            // The site lookup needs its own PreparedStatement because running another query on st
            // would close rs, which the loop is still reading. It is prepared and closed once per
            // result row.
            PreparedStatement orgSt = con.prepareStatement("select orgid from site where siteid=?");
            orgSt.setString(1, siteid);
            ResultSet orgRs = orgSt.executeQuery();
            // Takes the orgid from the first matching site row only.
            if(orgRs.next())
                orgid = orgRs.getString(1);
            // Closing the PreparedStatement also closes orgRs, as JDBC closes a statement's
            // current result with it.
            orgSt.close();
            String fieldlist = "";
            String valuelist = "";
            // The location insert is built only when location is set, so an asset-only slaassetloc
            // row adds nothing to pluspapplloc.
            String location = rs.getString(2);
            if(location != null)
            {
                fieldlist = ",location";
                // Values are quoted here by hand after escapeQuotes, and orgid and a non-null siteid
                // get the same treatment in the insert below.
                valuelist = (new StringBuffer()).append(",'").append(escapeQuotes(location)).append("'").toString();
                // Trace: location L1, orgid O1 and siteid S1 give the columns ownertable, ownerid,
                // orgid, siteid, location, includechildren, hasld, pluspappllocid. Their values
                // are 'SLA', sla.slanum, 'O1', 'S1', 'L1', 0, 0 and the id expression.
                // includechildren and hasld are always 0 here.
                insert = (new StringBuffer()).append("INSERT INTO  pluspapplloc      ( ownertable ,    ownerid ,    orgid ,    ").append("siteid ").append(fieldlist).append(" ,    includechildren ,    hasld ,    pluspappllocid )  SELECT    'SLA',    sla.slanum,    '").append(escapeQuotes(orgid)).append("',    ").append(siteid == null ? "null" : "'" + escapeQuotes(siteid) + "'").append("  ").append(valuelist).append(",   0,    0,    ").append(pluspappllocseq).append(" FROM  sla ").append(" where sla.slaid = ").append(slaid).toString();
                list.add(insert);
            }
            // Reset so that the asset insert starts its own column and value lists instead of
            // extending the location ones.
            fieldlist = "";
            valuelist = "";
            // Either value may be null on its own; together they decide which columns the asset
            // row gets and whether it is written at all.
            String assetnum = rs.getString(3);
            String assettype = rs.getString(4);
            // Trace: assetnum A1 with assettype null gives the columns ",assetnum, orgid , siteid"
            // and the values ",'A1', 'O1', 'S1'".
            if(assetnum != null)
            {
                fieldlist = ",assetnum";
                valuelist = (new StringBuffer()).append(",'").append(escapeQuotes(assetnum)).append("'").toString();
            }
            // When assettype is set, it is added and orgid and siteid are left out. So A1 with
            // type T1 gives ",assetnum,assettype" and ",'A1','T1'", and a type-only row carries
            // neither asset number nor organisation.
            if(assettype != null)
            {
                fieldlist = (new StringBuffer()).append(fieldlist).append(",assettype").toString();
                valuelist = (new StringBuffer()).append(valuelist).append(",'").append(escapeQuotes(assettype)).append("'").toString();
            } else
            {
                // Organisation and site are attached only to rows without an asset type, using the
                // orgid found in the site lookup and the same null handling for siteid as the
                // location insert.
                fieldlist = (new StringBuffer()).append(fieldlist).append(", orgid , siteid").toString();
                valuelist = (new StringBuffer()).append(valuelist).append(", '").append(escapeQuotes(orgid)).append("',    ").append(siteid == null ? "null" : "'" + escapeQuotes(siteid) + "'").toString();
            }
            // With both assetnum and assettype null nothing is added, and the orgid and siteid
            // text just built is discarded.
            if(assetnum != null || assettype != null)
                list.add((new StringBuffer()).append("INSERT INTO  pluspapplasset    ( ownertable ,    ownerid  ").append(fieldlist).append(",    includechildren ,    hasld ,    pluspapplassetid )  SELECT    ").append("'SLA',    sla.slanum  ").append(valuelist).append(" ,   0,    0,    ").append(pluspapplassetseq).append(" FROM  sla where sla.slaid = ").append(slaid).toString());
        }

        // All slaassetloc matches are read before the location and asset inserts run as one batch.
        rs.close();
        if(!list.isEmpty())
        {
            executeSql(list);
            list.clear();
        }
        // Only the dbIn 2 path wrote explicit ids, so only it updates maxsequence; with sequences
        // the database tracks the next value itself.
        if(dbIn == 2)
        {
            // Each update sets maxreserved, for the maxsequence row named by table and column, to
            // the largest id now present; isnull turns an empty table's NULL max into 0. For
            // example, if phase one ended at id 44, maxreserved for PLUSPSERVAGREEID becomes 44.
            String sql = "update maxsequence set maxreserved=(select isnull(max(pluspservagreeid),0) from pluspservagree) where tbname='PLUSPSERVAGREE' and name='PLUSPSERVAGREEID'";
            list.add(sql);
            sql = "update maxsequence set maxreserved=(select isnull(max(pluspapplservid),0) from pluspapplserv) where tbname='PLUSPAPPLSERV' and name='PLUSPAPPLSERVID'";
            list.add(sql);
            sql = "update maxsequence set maxreserved=(select isnull(max(pluspappllocid),0) from pluspapplloc) where tbname='PLUSPAPPLLOC' and name='PLUSPAPPLLOCID'";
            list.add(sql);
            sql = "update maxsequence set maxreserved=(select isnull(max(pluspapplassetid),0) from pluspapplasset) where tbname='PLUSPAPPLASSET' and name='PLUSPAPPLASSETID'";
            list.add(sql);
            // This test always passes here, since four updates were just added.
            if(!list.isEmpty())
            {
                executeSql(list);
                list.clear();
            }
        }
        }
        finally
        {
            // Runs on success and on any exception from the queries, the site lookups or
            // executeSql; closing st also closes whichever of its ResultSets is still open.
            st.close();
        }
    }
}
