/*
 * A control that holds the ExperimentBuild passed at construction and forwards cursor, redirect,
 * URL parameter, subject and quit calls to it, so controls can reach experiment-level functions.
 */
package cyvavo.engine.controls;

import cyvavo.engine.ExperimentBuild;

/**
 * For internal control class use only. Gives controls easier access to
 * core language functions.
 **/

public class BaseControlInt extends BaseControl
{
	public BaseControlInt(ControlType objectType, String objectName, ExperimentBuild inputTarget)
	{
		super(objectType, objectName);
		experiment = inputTarget;
	}

	/**
	 * This is set only by the constructor, and every forwarding method dereferences it.
	 */
	ExperimentBuild experiment;

	/**
	 * Cursor visibility goes through the experiment's events object rather than the experiment
	 * itself.
	 */
	public void hideCursor() { experiment.events.hideCursor(); }
	public void showCursor() { experiment.events.showCursor(); }
        
        public void setRedirectURL(String URL) { experiment.setRedirectURL(URL); }
   	public String getURLParameter(String parameterName) { return experiment.getURLParameter(parameterName);}
        public void setSubject(String subjectID){ experiment.setSubject(subjectID); }
         public void setSubject(int subjectNum){ experiment.setSubject(subjectNum); }

	public void quitExperiment() throws Exception
	{
		experiment.quitExperiment();
	}

	public void quitExperimentWithoutSaving() throws Exception
	{
		experiment.quitExperimentWithoutSaving();
	}
}
