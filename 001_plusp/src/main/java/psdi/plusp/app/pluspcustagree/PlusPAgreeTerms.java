package psdi.plusp.app.pluspcustagree;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A term line of an agreement: it inherits the agreement keys, is numbered in steps of 10, and is
 * editable only while the owning agreement's status allows editing.
 */
public class PlusPAgreeTerms extends Mbo implements PlusPAgreeTermsRemote 
{
    public PlusPAgreeTerms(MboSet ms) throws MXException, RemoteException {
    	super(ms);
    }
    
    public void add() throws MXException, RemoteException
    {	
		Mbo owner = (Mbo) getOwner();
		if (owner!=null)
		{
			setFieldValues();			
			// The owner's already loaded set is preferred, so rows added but not yet saved are
			// counted.
			MboSetRemote set  = owner.getInstanciatedMboSet("PLUSPAGMTTERMS");
			if (set==null)
				set = owner.getMboSet("PLUSPAGMTTERMS");
			int numMbos = set.getSize();
			int nextSeq = 0 ; 
			for (int i=0 ;i<numMbos ;i++) 
            { 
				MboRemote mbo = set.getMbo(i); 
				
				// Next number is the highest seqnum rounded down to a multiple of 10, plus 10;
				// existing 10 and 25 give 20 + 10 = 30, and an empty set gives 10.
				int lastSeq = mbo.getInt("seqnum"); 
				if (lastSeq > nextSeq) 
					nextSeq = (lastSeq/10) *10; 
			}
			
			nextSeq += 10;
			// NOACCESSCHECK lets the number be written even when the field is read-only.
			setValue("seqnum", nextSeq, MboConstants.NOACCESSCHECK);
		}

		super.add();
	}
	
	
	/**
	 * Agreement, revision and org come from the owner; this runs on both add and save so the keys
	 * always follow the owner.
	 */
	private void setFieldValues() throws RemoteException, MXException{
		
		MboRemote owner = getOwner();
		//set the agreement, revisionnum, orgid fields, because they are not displayed on the screen
		String agmt = owner.getString("agreement");
		String revision = owner.getString("revisionnum");
		String orgid = owner.getString("orgid");
		if(agmt != null)
			setValue("agreement", agmt, MboConstants.NOACCESSCHECK);
		if(revision != null)
			setValue("revisionnum", revision, MboConstants.NOACCESSCHECK);
		if(orgid != null)
			setValue("orgid", orgid, MboConstants.NOACCESSCHECK);
		
	}
	
	protected void save() throws MXException, RemoteException
	{	
		setFieldValues();
		super.save();
		
	}	
	
	/**
	 * Override validateAttributes to check the SEQ # unique for the agreement and revision.
	 *
	 * @return a Hashtable of course - in this case constructed by super, 
	 *         and then maybe partially over-written as part of this method.
	 */
	public Hashtable validateAttributes() throws RemoteException {
	    Hashtable hsh = super.validateAttributes();

	    MboSetRemote set = this.getThisMboSet(); 
	    try {
	      int numMbos = set.count();
	      // A single row cannot collide, so the check runs only when the set has two or more rows.
	      if (numMbos > 1 ) 
	      { 
	        if (getMboSetInfo().getMboValueInfo("seqnum") != null) 
	        { 
	          String strThisSeq = this.getString("seqnum"); 
	          int thisSeq = Integer.parseInt(strThisSeq); 

	          for (int i=0 ;i<numMbos ;i++) 
	          { 
	            MboRemote mbo = set.getMbo(i); 

	            // Every other row with the same seqnum records the error under "seqnum"; later
	            // matches overwrite the same entry. Rows without a seqnum are passed over.
	            if (!mbo.equals(this) && !mbo.isNull("seqnum")) 
	            { 
	              String strCurrSeq = mbo.getString("seqnum"); 
	              int currSeq = Integer.parseInt(strCurrSeq); 

	              if (currSeq == thisSeq) 
	              { 
		              hsh.put("seqnum", new MXApplicationException("pluspservprov", "agmtTermSeqNum")); 
	              } 
	            } 
	          } 
	        } 
	      }
	    } catch (Exception e) {
	    	// This row's seqnum not parsing as an int (an empty one) ends the check here, and the
	    	// errors gathered so far are returned.
	    	e.printStackTrace();
	    }	    
	    
	    return hsh; 
	}
	
	public void init() throws MXException{
		
		super.init();
		
		// check the status of the agreement. If editable, allow edit of these records
		// if not, set all attributes readonly.
		MboRemote owner = this.getOwner();		
		// Read-only is recomputed on every init, so it tracks the agreement's current status; rows
		// under any other owner keep the default flag.
		if (owner != null && owner instanceof PlusPAgreement)
		{
			try
			{
				if (((PlusPAgreement)owner).isStatusEditable())
					this.setFlag(MboConstants.READONLY,false);
				else
					this.setFlag(MboConstants.READONLY,true);
			}
			catch(RemoteException exe)
			{
				exe.printStackTrace();
				// init declares only MXException, so the remote failure is rethrown as an
				// application exception.
				throw new MXApplicationException("system", "remoteexception");				
			}
		}
	}
	
}
