/*
 * Reorders a study's conditions: the caller supplies the condition names in their new order, and
 * the list is wrapped in a FilterSol. extractInput reads the list into newOrder, and doYourThing
 * and getOpInfo use it, so extractInput must run first. When condition subsets are defined, each
 * series must stay a consecutive block in the new order. If one does not, the user is asked to
 * confirm, and confirming clears all series.
 */
package expander.operations;

import edu.tau.compbio.util.CollectionUtil;

import expander.ds.FilterSol;
import expander.ds.MainData;
import expander.util.Constants;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;

public class CondsReorderOp extends StudyOp{
	private AbstractList<String> newOrder; 
	
	public CondsReorderOp(MainData inData) {
		super (inData, false);
	}

	public static final String COND_ORDER_INPUT = "Reordered conditions";
	
	
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		
		//Reordered conditions
		input.setGeneralParam(COND_ORDER_INPUT, true);
	}

	protected boolean extractInput() {
		if (!super.extractInput())
			return false;
		
		// Only the list type is checked here, not the element type, so the cast below is
		// unchecked.
		Object obj = input.getVal(this.COND_ORDER_INPUT);
		if (!(obj instanceof AbstractList)) {
			errMsg = "Unexpected parameter value in field "+this.COND_ORDER_INPUT;
			return false;
		}
		this.newOrder = (AbstractList<String>)obj; 
		
		return true;
	}


	protected ArrayList<String> getOpInfo() {
		ArrayList<String> opInfo = new ArrayList<String>();

		opInfo.add("Reordered conditions:\t" + this.newOrder.toString());
		
		return opInfo;
	}

	
	public boolean doYourThing() {
		int opType = Constants.CONDS_REORDER_SOL;
		
		if (study.areCondSubsetsDefined()) {
			boolean consecutive = true;
			
			String [] sers = study.getConditionSeries();
			
			for (int i=0; i<sers.length; i++) {
				HashSet<String> condsCollection = new HashSet<String>();
				String [] condsInSer = study.getConditionsInSeries(sers[i]);
				for (int j=0; j<condsInSer.length; j++) {
					condsCollection.add(condsInSer[j]);
				}

				// The &= together with the break stops at the first series that
				// CollectionUtil.areConsecutive rejects, leaving consecutive false.
				consecutive &= CollectionUtil.areConsecutive(condsCollection, this.newOrder);
				if (!consecutive)
					break;
			}
			
			if (!consecutive) {
				boolean confirmed = true;
				// Without a msgMoover, confirmed stays true and the series are cleared without a
				// prompt.
				if (msgMoover != null) 
					confirmed = msgMoover.confirm("This operation requires removal of previously defined conditions subsets. Continue?"); 
				
				if (!confirmed) {
					errMsg = "Operation cancelled";
					return false;
				}
				else {
					study.clearConditionsSeries();
				}
			}
		}
				
		// The requested order itself is the solution's payload.
		sol = new FilterSol(opType, "Conditions Reorder", getOpInfo(), input, newOrder);
		return true;
	}

	public String getName() {
		return "Conditions Reorder";
	}
	
}
