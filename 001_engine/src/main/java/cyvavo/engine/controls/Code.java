/*
 * A page that runs script code and shows nothing. init calls initFunc and load on the Code set
 * through setPageParent, takes timestamps around those calls and marks the page ENDED at once. Its
 * frame, response and load hooks do nothing, while the script helpers forward trial items, flow
 * jumps and results to the parent list and the experiment.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.Results;
import cyvavo.engine.Timing;

public class Code extends Page {
   
	public Code(String objectName, ExperimentBuild exp, UserList intrial) {
               
		super(objectName, exp, intrial, ControlType.CODE);
                
		experiment = exp;
		parent = intrial;
               
		events = exp.events;// always the same as the experiment's event
		
	}

	public ExperimentBuild experiment;
	/**
	 * Must be set with setPageParent before init, which calls its initFunc and load.
	 */
	protected Code pageParent; // reference to code objects.
	
	@Override
	public UserList getParent(){ return parent; }
	
	@Override
	public Events getEvents(){ return events; }

	@Override
	public void setMouseDownEnabled(boolean enabled) { Events.setMouseDownEnabled(enabled); }
    
	@Override
	public Status getStatus() { return status; }
	
	@Override
	public void load()throws Exception {}// do nothing
	
	@Override
	public void checkResponse()throws Exception {}// do nothing
	
	@Override
	public void frameFunc()throws Exception {} // do nothing
	
	@Override
	public void init()throws Exception {

		try {
			
			start = Timing.getTimeStamp();
			// onset mirrors start and offset mirrors end, since the page does all its work inside
			// init.
			onset = start;
			
                        pageParent.initFunc();
                        pageParent.load();
			
			offset = Timing.getTimeStamp();
			end = offset;
			
			status = Status.ENDED;
		} catch (Exception ex) {
			// Failures are rethrown with the page name prefixed, using the exception's toString
			// when it has no message.
			throw new Exception(name+": Init\n"+(ex.getMessage()!=null? ex.getMessage():ex.toString()));
		}

	}

	@Override
	public void cleanup() {}

	@Override
	public boolean getInvalidate() {
		return invalidate;
	}

	@Override
	public void setInvalidate(boolean value) {
		invalidate = value;
	}

	@Override
	public void frame() {}  //do nothing

	@Override
	public void finishFunc() throws Exception { }

	public void setPageParent(Code testedPage) {
		pageParent = testedPage;
	}

	//script functions
	@Override
    public String getTrialItem(int trialNum, String itemName) throws Exception { 
         // Trial items live on the parent list, so a page without one cannot read them.
         if (this.getParent()==null){throw new Exception("Page has no parent.");}
		return getParent().getTrialItem(trialNum, itemName); 
    }
	
	@Override
	public String getCurTrialItem(String itemName) throws Exception { 
        if (this.getParent()==null){throw new Exception("Page has no parent.");}
	return getParent().getCurTrialItem(itemName); 
    }
	
	@Override
	public void setCurTrialItem(String itemName, String val) throws Exception { 
                // The key is qualified with the parent's name, so item rt in list block1 is stored
                // as block1.rt; without a parent the bare name is used.
                if (this.getParent() != null)
			itemName = this.getParent().getName()+"."+itemName; 
		experiment.results.storeTrialItem(itemName, val); 
                }
	
	@Override
	public void jumpTo(String nextObject) throws Exception { experiment.flow.jumpTo(nextObject);}
	
	@Override
	public void jumpToEndTrial()throws Exception { experiment.flow.jumpToEndTrial(); }

	@Override
	public void setUserData(String dataName, String data){userData.put(dataName,data);}
	
	@Override
	public String getUserData(String dataName) throws Exception {
		// A missing key raises an error rather than returning null.
		if (userData.contains(dataName))
			return  userData.get(dataName);
		else
			throw new Exception("Page: "+name+"\ngetUserData: can`t find key\n"+dataName);
	}
	
	public String getResultsByKey(String key){
		return experiment.results.getResults(key);
	}
	
	@Override
	public Results getResults(){
		return experiment.results;
	}
	
	public void quitWithoutSaving() throws Exception { experiment.quitWithoutSaving(); }

	
	@Override
	public void saveResults() throws Exception {
		end = Timing.getTimeStamp();
                
		// A page with no parent list is added to the results as a standalone page; otherwise it
		// goes through storePage.
		if(parent==null)
			experiment.results.addPage(this);
		else 
			experiment.results.storePage(this);
		
	}

}
