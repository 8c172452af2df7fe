/*
 * Keeps billing transaction lines that belong to a work order, sales order or ticket. add fills a
 * new line from its owner, while init and the setFields methods decide which fields can be edited.
 * updateLinePrice prices a line from the owner's price schedule by count, KPI or usage tiers, and
 * can replace a fixed-price child line in the same set, linked through parentGBTransId. save
 * blocks certain price changes on work orders in a bill batch and rolls ACTUAL lines into the
 * owner's actual fee. A static set, shared by all instances, names the fields that copying leaves
 * out.
 */
package psdi.plusp.app.pluspbill;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.SqlFormat;
import psdi.plusp.app.pluspcustagree.PlusPAgreementFinder;
import psdi.plusp.app.pluspso.PlusPSalesOrderRemote;
import psdi.plusp.app.ticket.PlusPTicketRemote;
import psdi.plusp.app.workorder.PlusPWORemote;
import psdi.server.MXServer;
import psdi.util.BitFlag;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

public class PlusPGBTrans extends Mbo implements PlusPGBTransRemote {
    public PlusPGBTrans(MboSet ms) throws MXException, RemoteException {
        super(ms);
    }

    /**
     * Sets edit state when a line is built. An existing line added by a price schedule locks its
     * pricing fields. The whole line is locked when a sales order owner is not waiting for
     * approval or when a ticket owner is closed.
     */
    public void init() throws MXException {
        super.init();
      try{
        if (toBeAdded() == false) {
          // existing lines added by the price schedule cannot be edited
          boolean readOnly = getBoolean("addedbyprsched");
          String[] fields = {"taskid", "type", "description", "calculation", "lineprice","billprice"};
          setFieldFlag(fields, READONLY, readOnly);
        }
        MboRemote owner = this.getOwner();
        if (owner != null) {
          if (owner instanceof PlusPSalesOrderRemote) {
            if (((PlusPSalesOrderRemote)owner).isWAppr() == false) {
              this.setFlag(READONLY, true); // Sales order read only except in Waiting Approval status
            }
          }
          else if (owner instanceof PlusPTicketRemote){
            // Unlike the sales order branch, this sets the flag both ways, so a line under an open
            // ticket is explicitly made editable.
            this.setFlag(READONLY, ((PlusPTicketRemote)owner).isClosed());
          }
        }
      } catch (RemoteException e) {
        // init may only throw MXException, so the remote failure is wrapped in one.
        throw new MXSystemException("system", "remoteexception", e);
      }
      // Runs after the owner checks and outside the try, so it sees the flags already set above.
      PlusPAgreementFinder.adjustBillingReadOnlyState(this);
    }

    /**
     * Fills a new line from its owner: site and org, then the owner's key, geocode and customer
     * PO, then the agreement references and the customer currency. Without an owner, only the
     * price, flag, date and calculation defaults at the end are set.
     */
    public void add() throws MXException, RemoteException {
      super.add();
      if (getOwner() != null) {
        this.setValue("siteid", getOwner().getString("siteid"),11L);
        this.setValue("orgid", getOwner().getString("orgid"),11L);
        // Work orders are matched with isBasedOn and sales orders by interface type. Geocode and
        // PO come from plusp-prefixed fields on work orders and tickets, but from plain fields on
        // sales orders.
        if (getOwner().isBasedOn("WORKORDER")) {
          this.setValue("wonum", this.getOwner().getString("wonum"),11L);
          this.setValue("geocode", getOwner().getString("pluspgeocode"),11L);
          this.setValue("custponum", getOwner().getString("pluspcustponum"),11L);
        }
        else if (getOwner() instanceof PlusPSalesOrderRemote) {
          this.setValue("salesordernum", this.getOwner().getString("salesordernum"),11L);
          ((PlusPSalesOrderRemote)getOwner()).copyFieldsToPlusPGBTrans((PlusPGBTransRemote)this);
          this.setValue("geocode", getOwner().getString("geocode"),11L);
          this.setValue("custponum", getOwner().getString("custponum"),11L);
        }
        else if (getOwner().isBasedOn("TICKET")) {
          this.setValue("ticketid", this.getOwner().getString("ticketid"),11L);
          this.setValue("ticketclass", this.getOwner().getString("class"),11L);
          this.setValue("geocode", getOwner().getString("pluspgeocode"),11L);
          this.setValue("custponum", getOwner().getString("pluspcustponum"),11L);
        }
        /* Update agreement nums */
        String prefix = PlusPAgreementFinder.getFieldPrefix(this.getOwner());
        this.setValue("agreement", this.getOwner().getString(prefix+"agreement"), 11L);
        this.setValue("revnum", this.getOwner().getString(prefix+"revnum"), 11L);
        this.setValue("pricesched", this.getOwner().getString(prefix+"pricesched"), 11L);
        this.setValue("customer", this.getOwner().getString(prefix+"customer"), 11L);
        
        MboSetRemote customerSet = getOwner().getMboSet("PLUSPCUSTOMER");
        // Only the first customer in the relationship is used; with none, custcurcode is left
        // unset.
        MboRemote customer = customerSet.getMbo(0);
        if (customer != null) {
        	this.setValue("custcurcode", customer.getString("currencycode"), 11L);
        }
      }

      Date sysDate = MXServer.getMXServer().getDate();
      // A new line starts at zero price and counts as entered by hand, not added by a price
      // schedule.
      this.setValue("lineprice", 0.0, 11L);
      this.setValue("billprice", 0.0, 11L);
      this.setValue("addedbyprsched", false, 11L);
      this.setValue("transdate", sysDate, 11L);
      // Stores the external value for the internal ENTERED calculation, which is the one case
      // where setFieldsReadOnly leaves lineprice editable; NOVALIDATION keeps field validation
      // from running for this default.
      this.setValue("calculation", this.getTranslator().toExternalDefaultValue("PLUSPGBCALC","ENTERED", this), NOVALIDATION);
	  // Count, KPI and usage inputs start locked; setFieldsReadOnly unlocks the group matching the
	  // chosen calculation.
	  String[] fields = {"KPIName", "KPIMeasurement", "classStructureId", "hierarchyPath", "classCount", "classCountTot", "meterName", "meterReading", "meterReadingTot"};
      this.setFieldFlag(fields, READONLY, true);
    }

    public void delete(long accessModifier) throws MXException, RemoteException {

      // Lines added by the price schedule can be deleted only when accessModifier carries
      // NOACCESSCHECK. The internal deletes in this class pass it for that reason.
      if (!(new BitFlag(accessModifier)).isFlagSet(NOACCESSCHECK) && this.getBoolean("addedbyprsched")) {
        throw new MXApplicationException("pluspservprov", "cannotDeleteFeeAddedByPrSched");
      }

      super.delete(accessModifier);
    }

    /**
     * Restoring a line added by a price schedule is refused outright, since, unlike delete, no
     * access modifier is checked here.
     */
    public void undelete() throws MXException, RemoteException {

      if (this.getBoolean("addedbyprsched")) {
        throw new MXApplicationException("pluspservprov", "cannotDeleteFeeAddedByPrSched");
      }

      super.undelete();
    }

    /**
     * Refuses the save when a non-QUOTE line changed its line price while the work order is
     * already in a bill batch. The save still goes through if the batch or status changes in the
     * same transaction, or if warnAssociatedWithBillBatch returns true.
     */
    protected void save() throws MXException, RemoteException {

      MboRemote mboOwner = getOwner();
        
      if (mboOwner != null && mboOwner.isBasedOn("WORKORDER"))
      {
        // For a task, the bill batch is read from the parent work order; if that parent is null
        // the check is skipped.
        if(mboOwner.getBoolean("istask")) mboOwner = mboOwner.getOwner();
           
        if (mboOwner != null && this.isModified("lineprice"))
        {
          // The type is compared by its internal value, so any display value that maps to QUOTE is
          // exempt.
          if(!"QUOTE".equals(this.getTranslator().toInternalString("PLUSPGBTRANSTYPE", this.getString("type")))) {
        	if (!(mboOwner.isNull("pluspbillbatch")) && !(mboOwner.isModified("status")) && !(mboOwner.isModified("pluspbillbatch")) && this.isModified() && !((PlusPWORemote)mboOwner).warnAssociatedWithBillBatch())
                throw new MXApplicationException("pluspservprov", "recordNotSaved");            
          }
        }
      } 
      
      // updatedby and updatedate are written after the framework save, on every save of this line.
      super.save();
      String user = getUserInfo().getPersonId();
      Date sysDate = MXServer.getMXServer().getDate();
      this.setValue("updatedby", user, 11L);
      this.setValue("updatedate", sysDate, 11L);

      String type = this.getTranslator().toInternalString("PLUSPGBTRANSTYPE", this.getString("type"));
      
      // Only ACTUAL lines roll into the actfee total, and the total goes to the record found by
      // getLineOwer, which may differ from the direct owner.
      if("ACTUAL".equals(type)) {
         PlusPAgreementFinder.updateOwnerPriceSum((MboRemote)this, this.getLineOwer(), "actfee", true);
      }
   
      
    }
    
    /**
     * Returns the record this line belongs to. The type is chosen by the first key set on the
     * line: wonum, then ticketid, otherwise sales order. If the owner is of another type or has a
     * different key, a work order owner is first asked through getWoFromCombined. Failing that, a
     * shared set is queried by key and site, or by ticket id and class.
     */
    public MboRemote getLineOwer() throws RemoteException, MXException{
      MboRemote owner = this.getOwner();
      String objectname = !this.isNull("wonum") ? "WORKORDER" : !this.isNull("ticketid") ? "TICKET" : "PLUSPSALESORDER";
      String field = "WORKORDER".equals(objectname) ?  "wonum" :
                     "TICKET".equals(objectname) ? "ticketid" : "salesordernum";

      // Example: a line with wonum W2 under work order W1 fails the key check and is looked up.
      // Under W2, or under a work order whose wonum is null, the owner is returned as is.
      if (owner == null || !owner.isBasedOn(objectname) ||
          (!owner.isNull(field) && !owner.getString(field).equals(this.getString(field)))) {
        MboRemote tempMbo  = null;

        if (owner != null && owner.isBasedOn("WORKORDER"))
        {
            tempMbo = ((PlusPWORemote)owner).getWoFromCombined(this.getString(field));
        }
        if (tempMbo == null) {
          MboSet owningSet = null;
          // The shared set is opened from the top owner's set, or from this line's own set when
          // there is no owner. The first match is returned, or null when nothing matches.
          if (owner != null) owningSet = (MboSet) (PlusPAgreementFinder.getTopOwner(owner).getThisMboSet());
          else owningSet = (MboSet) this.getThisMboSet();
          String fieldComp = field + " = :" + field + " and siteid = :siteid";
          if ("ticketid".equals(field))
          {
            fieldComp = "ticketid = :ticketid and class = :ticketclass";
          }
          tempMbo = owningSet.getSharedMboSet(objectname, new SqlFormat(this, fieldComp).format()).getMbo(0);
        }
        owner = tempMbo;
      }
      return owner;
    }    

    /**
     * Shared by all instances; holds upper-case attribute names, matched case-sensitively against
     * MboValueInfo.getName in skipCopyField.
     */
    protected static java.util.HashSet skipFieldCopy = new java.util.HashSet();
    /**
     * Becomes true once filling starts; both readers check it while holding the lock on
     * skipFieldCopy, so the set is filled once.
     */
    protected static boolean isHashSetLoaded = false;

    /**
     * Names the fields skipCopyField reports as not copied: owner keys, external and financial
     * ids, agreement references, bill price and transaction date.
     */
    protected void loadSkipFieldCopyHashSet() throws MXException,
            RemoteException
    {
      isHashSetLoaded = true;
      skipFieldCopy.add("SALESORDERNUM");
      skipFieldCopy.add("FINANCIALPERIOD");
      skipFieldCopy.add("OWNERSYSID");
      skipFieldCopy.add("SOURCESYSID");
      skipFieldCopy.add("EXTERNALREFID");
      skipFieldCopy.add("SENDERSYSID");
      skipFieldCopy.add("FINCNTRLID");
      skipFieldCopy.add("WONUM");
      skipFieldCopy.add("TICKETID");
      skipFieldCopy.add("TICKETCLASS");
      skipFieldCopy.add("AGREEMENT");
      skipFieldCopy.add("PRICESCHED");
      skipFieldCopy.add("REVNUM");
      skipFieldCopy.add("BILLPRICE");
      skipFieldCopy.add("TRANSDATE");
    }


    /**
     * Goes through copy so that the skip list is loaded before copying.
     */
    public MboRemote duplicate() throws MXException, RemoteException
    {
      return copy();
    }

    /**
     * Returns true for attribute names found in skipFieldCopy, filling the set first if no caller
     * has done so yet.
     */
    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException,
            MXException
    {
      // The lock keeps another thread from reading the shared set while it is being filled.
      synchronized (skipFieldCopy)
      {
        if (!isHashSetLoaded)
        {
          loadSkipFieldCopyHashSet();
        }
      }
      if (skipFieldCopy.contains(mvi.getName()))
      {
        return true;
      }
      return false;
    }
    
    /**
     * Applying a price schedule reprices the line exactly as updateLinePrice does.
     */
    public void applyPS() throws RemoteException, MXException{
      updateLinePrice();
    }
    
    /**
     * Removes the price schedule link. A count, KPI or usage line that had a schedule loses both
     * prices, because updateLinePrice derived them from that schedule; lines with other
     * calculations keep theirs. The price adjustment is then reset and the agreement, schedule and
     * revision cleared.
     */
    public void deselectPS() throws RemoteException, MXException{     
      String calculation = this.getTranslator().toInternalString("PLUSPGBCALC", this.getString("calculation"));
      if( ("COUNT".equalsIgnoreCase(calculation) || "KPI".equalsIgnoreCase(calculation) || "USAGE".equalsIgnoreCase(calculation))
          && !this.isNull("pricesched") ){
        this.setValue("linePrice", 0.0, NOACCESSCHECK);
        this.setValue("billPrice", 0.0, NOACCESSCHECK);
      }
      
      this.setValue("priceadj", "0", 11L);  
      this.setValueNull("agreement", NOACCESSCHECK);
      this.setValueNull("pricesched", NOACCESSCHECK);
      this.setValueNull("revnum", NOACCESSCHECK);
    }
    
    /**
     * Copies the agreement references from the owner, then prices the line from the owner's first
     * PLUSPPRICESCHED record by internal calculation. Other calculations keep the current
     * linePrice. With no owner nothing changes; with no schedule both prices become 0.0, because
     * linePrice keeps its starting value. billPrice always ends equal to linePrice when an owner
     * exists.
     */
    public void updateLinePrice() throws RemoteException, MXException{
      double linePrice = 0.0;
      MboRemote owner = this.getOwner();
      if(owner == null) return;
      String prefix = PlusPAgreementFinder.getFieldPrefix(owner);
      this.setValue("agreement", owner.getString(prefix+"agreement"), 11L);
      this.setValue("pricesched", owner.getString(prefix+"pricesched"), 11L);
      this.setValue("revnum", owner.getString(prefix+"revnum"), 11L);   
      
      MboSetRemote priceScheduleSet = owner.getMboSet("PLUSPPRICESCHED");
      MboRemote priceSchedule = priceScheduleSet.getMbo(0);
      if(priceSchedule != null){
        String calculation = this.getTranslator().toInternalString("PLUSPGBCALC", this.getString("calculation")); 
        if("COUNT".equalsIgnoreCase(calculation)){
          linePrice = getPriceScheduleCount(priceSchedule);
        }else if("KPI".equalsIgnoreCase(calculation)){
          linePrice = getPriceScheduleKPI(priceSchedule);
        }else if("USAGE".equalsIgnoreCase(calculation)){
          linePrice = getPriceScheduleUsage(priceSchedule);
        }else{
          linePrice = this.getDouble("linePrice");
        }
      }    
      
      this.setValue("linePrice", linePrice, NOACCESSCHECK);
      this.setValue("billPrice", linePrice, NOACCESSCHECK);
    }
    
    /**
     * Prices the line from the asset management entries of the price schedule by class count.
     * @param priceSched the price schedule
     * @return the line price
     * @throws MXException
     * @throws RemoteException
     */
    private double getPriceScheduleCount(MboRemote priceSched) throws MXException, RemoteException{
      double price = this.getDouble("linePrice");
      // A stored line is located by fetch index. A new line uses the set's current position
      // instead, so it can be found again after a child is appended.
      int currPos = this.getFetchIndex();
      MboSetRemote plusPGBTransSet = this.getThisMboSet(); 
      if(this.isNew()) {
        currPos = plusPGBTransSet.getCurrentPosition();
      }
      
      double classCount = this.getDouble("classCount");
      double classCountTot = this.getDouble("classCountTot");
      
      // The old child is marked deleted first. getChild skips deleted lines, so addNewFixedPrice
      // then finds no child and adds a fresh one when the matched entry has a transaction type.
      MboRemote gbTransCreated = getChild(plusPGBTransSet);
      if (gbTransCreated != null) gbTransCreated.delete(NOACCESSCHECK);
      MboSetRemote plusPPSAssetMgtSet = priceSched.getMboSet("PLUSPPSASSETMGT"); 
      plusPPSAssetMgtSet.setQbeExactMatch(true);
      // Exact match makes classStructureId an equality filter, and reset applies the filter before
      // the entries are read.
      plusPPSAssetMgtSet.setQbe("classStructureId", this.getString("classStructureId"));
      plusPPSAssetMgtSet.reset();
      if(!plusPPSAssetMgtSet.isEmpty()) {
        // Example: classCountTot 12 and classCount 3, with entries 0–10 at 5 and 11–open at 4. The
        // first entry misses and sets price to 0.0; the second matches and gives 3 × 4 = 12. With
        // no match, the result is 0.0 if any bounded entry was tried, otherwise the current
        // linePrice.
        for(int i = 0; true; i++) {
          MboRemote plusPPSAssetMgt = plusPPSAssetMgtSet.getMbo(i);
          if(plusPPSAssetMgt == null) break; 
          double rangeFrom = plusPPSAssetMgt.getDouble("rangeFrom");
          double rangeTo = plusPPSAssetMgt.getDouble("rangeTo");
          double unitPrice = plusPPSAssetMgt.getDouble("unitPrice");
          if(plusPPSAssetMgt.isNull("rangeTo")) {
            if(classCountTot >= rangeFrom) {
              price = classCount * unitPrice;
              addNewFixedPrice(plusPGBTransSet, plusPPSAssetMgt, currPos);
              break;
            }
          }else {
            if(classCountTot >= rangeFrom && classCountTot <= rangeTo){
              price = classCount * unitPrice;  
              addNewFixedPrice(plusPGBTransSet, plusPPSAssetMgt, currPos);
              break; 
            }else {
              price = 0.0;
            }
          } 
        }        
      }else {
        // With no entries for the class, a child still found is given a zero price, which deletes
        // it.
        changedFixedPrice(getChild(plusPGBTransSet), 0.0);
      }    
      return price;
    }
    
    /**
     * Prices the line from the asset performance entries of the price schedule by KPI measurement.
     * @param priceSched the price schedule
     * @return the line price
     * @throws MXException
     * @throws RemoteException
     */
    private double getPriceScheduleKPI(MboRemote priceSched) throws MXException, RemoteException{
      // Uses only the first KPIMAIN record and the first asset performance entry for the line's
      // kpiName; without either, the current linePrice is kept. Unlike count and usage pricing, no
      // child line is touched.
      double price = this.getDouble("linePrice");
      MboRemote kpiMainRemote = this.getMboSet("KPIMAIN").getMbo(0);   
      if(kpiMainRemote != null) {
        double kpiMeasurement = this.getDouble("kpiMeasurement");
        double cautionMin = kpiMainRemote.getDouble("cautionMin");
        double cautionMax = kpiMainRemote.getDouble("cautionMax");

        MboSetRemote plusPPSAssetPerfSet = priceSched.getMboSet("PLUSPPSASSETPERF");
        plusPPSAssetPerfSet.setQbeExactMatch(true);
        plusPPSAssetPerfSet.setQbe("kpiName", this.getString("kpiName"));
        plusPPSAssetPerfSet.reset();
        if(!plusPPSAssetPerfSet.isEmpty()) {          
          MboRemote plusPPSAssetPerf = plusPPSAssetPerfSet.getMbo(0);
          price = getPriceScheduleFromAssetPerf(plusPPSAssetPerf, kpiMeasurement, cautionMin, cautionMax);       
        }
      }      
      return price;
    }
    
    /**
     * Prices the line from the asset usage entries of the price schedule by meter reading.
     * @param priceSched the price schedule
     * @return the line price
     * @throws MXException
     * @throws RemoteException
     */
    private double getPriceScheduleUsage(MboRemote priceSched) throws MXException, RemoteException{
      double price = this.getDouble("linePrice");
      int currPos = this.getFetchIndex();
      MboSetRemote plusPGBTransSet = this.getThisMboSet();  
      if(this.isNew()) {
        currPos = plusPGBTransSet.getCurrentPosition();
      }
      
      // Because the child is marked deleted before tiers are checked, a line ends with no
      // fixed-price child when no tier matches or the matched tier has no transaction type.
      MboRemote gbTransCreated = getChild(plusPGBTransSet);
      if (gbTransCreated != null) gbTransCreated.delete(NOACCESSCHECK);
      
      double meterReading = this.getDouble("meterReading");
      double meterReadingTot = this.getDouble("meterReadingTot");
      
      MboSetRemote plusPPSAssetUseSet = priceSched.getMboSet("PLUSPPSASSETUSE");
      plusPPSAssetUseSet.setQbeExactMatch(true);
      plusPPSAssetUseSet.setQbe("meterName", this.getString("meterName"));
      plusPPSAssetUseSet.reset();   
      if(!plusPPSAssetUseSet.isEmpty()) {
        for(int i = 0; true; i++) {
          MboRemote plusPPSAssetUse = plusPPSAssetUseSet.getMbo(i);
          if(plusPPSAssetUse == null) break; 
          double rangeFrom = plusPPSAssetUse.getDouble("rangeFrom");
          double rangeTo = plusPPSAssetUse.getDouble("rangeTo");
          double unitPrice = plusPPSAssetUse.getDouble("unitPrice");        
          
          if(plusPPSAssetUse.isNull("rangeTo")) {
            if(meterReadingTot >= rangeFrom) {
              price = meterReading * unitPrice;
              addNewFixedPrice(plusPGBTransSet, plusPPSAssetUse, currPos);
              break;
            }
          }else {
            if(meterReadingTot >= rangeFrom && meterReadingTot <= rangeTo){
              price = meterReading * unitPrice;
              addNewFixedPrice(plusPGBTransSet, plusPPSAssetUse, currPos);
              break; 
            }else {
              price = 0.0;
            }
          }
        }
      }else {
        changedFixedPrice(getChild(plusPGBTransSet), 0.0);
      }         
      return price;
    }
    
    /**
     * Updates the fixed price child line, or adds one when there is none and a transaction type is set.
     * @param plusPGBTransSet
     * @param plusPPSAsset
     * @param currPos
     * @throws MXException
     * @throws RemoteException
     */
    private void addNewFixedPrice(MboSetRemote plusPGBTransSet, MboRemote plusPPSAsset, int currPos) throws MXException, RemoteException {      
      boolean assetmgt = !plusPPSAsset.isNull("transtype");     
      if(!changedFixedPrice(getChild(plusPGBTransSet), plusPPSAsset.getDouble("fixedPrice")) && assetmgt) {
        MboRemote newPlusPGBTrans  = plusPGBTransSet.addAtEnd();
        newPlusPGBTrans.setValue("type", plusPPSAsset.getString("transType"), NOACCESSCHECK);
        newPlusPGBTrans.setValue("calculation", this.getTranslator().toExternalDefaultValue("PLUSPGBCALC","FIXED", newPlusPGBTrans), 3L);   
        newPlusPGBTrans.setValue("linePrice", plusPPSAsset.getDouble("fixedPrice"), 11L);
        newPlusPGBTrans.setValue("billPrice", plusPPSAsset.getDouble("fixedPrice"), 11L);
        newPlusPGBTrans.setValue("addedByPrSched", true, 11L);
        // The parent id is read from the line at the remembered position, not from the set's
        // current record, which the add may have moved.
        newPlusPGBTrans.setValue("parentGBTransId", plusPGBTransSet.getMbo(currPos).getInt("pluspGBTransId"), 11L);
      }  
      // Returns the cursor to the priced line whether or not a child was added.
      plusPGBTransSet.moveTo(currPos);
    }
    
    /**
     * Sets the fixed price on the given line, or deletes it when the price is not positive.
     * @param plusPGBTrans
     * @param fixedPrice
     * @return true if a line was given
     * @throws MXException
     * @throws RemoteException
     */
    public boolean changedFixedPrice(MboRemote plusPGBTrans, double fixedPrice) throws MXException, RemoteException {
      if(plusPGBTrans != null) {
        if(fixedPrice > 0.0) {
          plusPGBTrans.setValue("linePrice", fixedPrice, 11L);
          plusPGBTrans.setValue("billPrice", fixedPrice, 11L);
        }else {
          plusPGBTrans.delete(NOACCESSCHECK);
        }
        return true;
      }
      return false;
    }
    
    /** 
     * The method returns true if Mbo has child.
     * @return boolean
     */
    public boolean hasChild(MboSetRemote plusPGBTransSet) throws MXException, RemoteException {
        if(getChild(plusPGBTransSet) != null) {
            return true;
        } else 
            return false;
    }


    /** 
     * The method returns child Mbo.
     * @return MboRemote
     */
    public MboRemote getChild(MboSetRemote plusPGBTransSet) throws MXException, RemoteException {
        MboRemote mboRemote = null;
        MboRemote plusPGBTransCurrent = this;
        if(plusPGBTransCurrent != null) {
            loop:
            for(int i = 0 ; true ; i++) {
              MboRemote plusPGBTrans = plusPGBTransSet.getMbo(i);
              if(plusPGBTrans == null) break loop; 
              if (plusPGBTrans.isNull("parentGBTransId") || plusPGBTrans.toBeDeleted()) {
                continue loop;
              } else if (plusPGBTrans.getInt("parentGBTransId") == plusPGBTransCurrent.getInt("plusPGBTransId")) {
                mboRemote = plusPGBTrans;
                break loop;
              }
            }
        }
        return mboRemote;
    }


    /**
     * The method returns true, if Mbo is a child.
     * @return boolean
     */
    public boolean hasParent(MboSetRemote plusPGBTransSet) throws MXException, RemoteException {
        if(getParent(plusPGBTransSet) != null) {
          return true;
        } else {
          return false;
        }
    }
    

    /**
     * The method returns parent Mbo.
     * @return MboRemote
     */
    public MboRemote getParent(MboSetRemote plusPGBTransSet) throws MXException, RemoteException {
      MboRemote mboRemote = null;
      MboRemote plusPGBTransCurrent = this;
      if(plusPGBTransCurrent != null && !plusPGBTransCurrent.isNull("parentGBTransId")) {
        loop:
          for(int i = 0 ; true ; i++) {
            MboRemote plusPGBTrans = plusPGBTransSet.getMbo(i);
            if(plusPGBTrans == null) break loop;
            if (plusPGBTrans.getInt("plusPGBTransId") == plusPGBTransCurrent.getInt("parentGBTransId")) {
              mboRemote = plusPGBTrans;
              break loop;
            } 
          }
      }          
      return mboRemote;
    }
    
    /**
     * Picks the target, caution or alert price by where the KPI measurement falls in the caution range.
     * @param plusPPSAssetPerf the asset performance entry
     * @return the price
     * @throws MXException
     * @throws RemoteException
     */
    private double getPriceScheduleFromAssetPerf(MboRemote plusPPSAssetPerf, double kpiMeasurement, double cautionMin, double cautionMax) throws MXException, RemoteException{
      double price = 0.0;
        if(cautionMin <= cautionMax) {
          if(kpiMeasurement < cautionMin) {    
              price = plusPPSAssetPerf.getDouble("targetPrice");
          }else if (kpiMeasurement > cautionMax) {
              price = plusPPSAssetPerf.getDouble("alertPrice");
          }else {
              price = plusPPSAssetPerf.getDouble("cautionPrice");
          }        
        }else {
          if(kpiMeasurement < cautionMax) {   
              price = plusPPSAssetPerf.getDouble("alertPrice");
          }else if(kpiMeasurement > cautionMin){
              price = plusPPSAssetPerf.getDouble("targetPrice");      
          }else {
              price = plusPPSAssetPerf.getDouble("cautionPrice");
          }
        }
      return price;

    }
    
    /**
     * This method is overridden to load the fields that are not copied 
     * on a duplicate record in PLUSPGBTransSet,  
     * so these fields are left blank at first.
     * 
     * @return the copy of the current GBTrans
     * @throws RemoteException
     * @throws MXException
     */
    public MboRemote copy() throws MXException, RemoteException {
        synchronized (skipFieldCopy) {
            if (!isHashSetLoaded) {
                loadSkipFieldCopyHashSet();
            }
        }
        return super.copy();
    }

    /**
     * Only a new sales order number is taken over; any other key is ignored.
     */
    public void propagateKeyValue(String keyName, String keyValue)
      throws MXException, RemoteException {
      if ("salesordernum".equalsIgnoreCase(keyName)) {
        this.setValue("salesordernum", keyValue, 11L);
      }
    }
    
    /**
     * For internal calculation COUNT, KPI or USAGE, only the matching input group is editable and
     * required, and the other two are locked. Any other calculation locks all three. lineprice is
     * editable only for ENTERED. With isAction true, the locked groups are also cleared.
     */
    public void setFieldsReadOnly(boolean isAction) throws MXException, RemoteException{
      String calculation = this.getTranslator().toInternalString("PLUSPGBCALC", this.getString("calculation")); 
      if("COUNT".equalsIgnoreCase(calculation)){ 
        setFieldsCount(false, isAction);
        setFieldsKPI(true, isAction);
        setFieldsUsage(true, isAction);
      }else if("KPI".equalsIgnoreCase(calculation)){ 
        setFieldsCount(true, isAction);
        setFieldsKPI(false, isAction);
        setFieldsUsage(true, isAction);
      }else if("USAGE".equalsIgnoreCase(calculation)){ 
        setFieldsCount(true, isAction);
        setFieldsKPI(true, isAction);
        setFieldsUsage(false, isAction);
      }else{
        setFieldsCount(true, isAction);
        setFieldsKPI(true, isAction);
        setFieldsUsage(true, isAction);
      }
    
      if("ENTERED".equalsIgnoreCase(calculation)){
        setFieldFlag("lineprice", READONLY, false); 
      }else {
        setFieldFlag("lineprice", READONLY, true);
      }

    }
    
    /**
     * Makes the count fields read only or required; clears them when read only during an action.
     * @param readOnly
     * @param isAction
     * @throws MXException
     * @throws RemoteException
     */
    private void setFieldsCount(boolean readOnly, boolean isAction) throws MXException, RemoteException {
      if(readOnly && isAction) {
        this.setValueNull("classStructureId",11L);
        this.setValueNull("hierarchyPath",11L);
        this.setValueNull("classCount",11L);
        this.setValueNull("classCountTot",11L);
      }
      String[] fields = {"classStructureId", "hierarchyPath", "classCount", "classCountTot"};
      this.setFieldFlag(fields, READONLY, readOnly);
      this.setFieldFlag(fields, REQUIRED, !readOnly);
    }
    
    /**
     * Makes the KPI fields read only or required; clears them when read only during an action.
     * @param readOnly
     * @param isAction
     * @throws MXException
     * @throws RemoteException
     */
    private void setFieldsKPI(boolean readOnly, boolean isAction) throws MXException, RemoteException {
        if(readOnly && isAction) {
          this.setValueNull("KPIName",11L);
          this.setValueNull("KPIMeasurement",11L);
        }
        String[] fields = {"KPIName", "KPIMeasurement"};
        this.setFieldFlag(fields, READONLY, readOnly);
        this.setFieldFlag(fields, REQUIRED, !readOnly);
    }
    
    /**
     * Makes the usage fields read only or required; clears them when read only during an action.
     * @param readOnly
     * @param isAction
     * @throws MXException
     * @throws RemoteException
     */
    private void setFieldsUsage(boolean readOnly, boolean isAction) throws MXException, RemoteException {
      if(readOnly && isAction) {
          this.setValueNull("meterName",11L);
          this.setValueNull("meterReading",11L);
          this.setValueNull("meterReadingTot",11L);
      }
      String[] fields = {"meterName", "meterReading", "meterReadingTot"};
      this.setFieldFlag(fields, READONLY, readOnly);
      this.setFieldFlag(fields, REQUIRED, !readOnly);
    }
}
