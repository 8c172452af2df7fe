package psdi.plusp.app.pluspcustagree;

import java.util.Comparator;

import psdi.mbo.MboRemote;

/**
 * Comparator used by sort for comparing MboRemote objects
 * <br>
 * Sorts by AGREE.CRAFTPRICE mbos.
 * <br>
 * only sorts by UniqueId for equal mbos.
 */
class CraftPriceComparator implements Comparator {

	/**
	 * Each non-null field adds its bit, so a row scores 0 to 7; SKILLLEVEL weighs most and
	 * TRANSTYPE least.
	 */
	static final int NULL = 0; //bitfield
	
	static final int TRANSTYPE = 1; 
	
	static final int CRAFT = 2; 

	static final int SKILLLEVEL = 4; 

	public int compare(Object o1, Object o2){
		
		MboRemote mbo1 = (MboRemote )o1;
		MboRemote mbo2 = (MboRemote )o2;
		
		int score1 = NULL;
		int score2 = NULL;				
		
		int retValue = 0;
		
		try {
			
			score1 = (mbo1.isNull("TRANSTYPE")? NULL : TRANSTYPE) |
			(mbo1.isNull("CRAFT")? NULL : CRAFT) | 
			(mbo1.isNull("SKILLLEVEL")? NULL : SKILLLEVEL);						
			
			score2 = (mbo2.isNull("TRANSTYPE")? NULL : TRANSTYPE) |
			(mbo2.isNull("CRAFT")? NULL : CRAFT) | 
			(mbo2.isNull("SKILLLEVEL")? NULL : SKILLLEVEL);				
				
			/*  
			 * the order of outcomes should be (higher) 7..0 (lower) NULL.
			 */
			retValue = score2 - score1;
	
			// Rows with more of the three fields set sort first: o1 scoring 7 against o2 scoring 3
			// gives 3 - 7 = -4, so o1 comes first.
			if(retValue != 0)
			return retValue;	
				
			// Ties fall back to descending unique ID, taking only the sign so a large long gap is
			// never narrowed to int.
			long idsDiff = mbo2.getUniqueIDValue() - mbo1.getUniqueIDValue();
			
			if(idsDiff < 0)
				return -1;
				
			else if(idsDiff > 0)
				return 1;
				
			return 0;		
				
		} catch(Exception e){
			e.printStackTrace(); 
			// retValue is still 0 whenever this is reached, so a failed read makes the two rows
			// compare equal.
			return retValue;					
		}	
	}	
}
