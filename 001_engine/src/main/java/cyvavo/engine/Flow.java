package cyvavo.engine;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.Code;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.UserList;

import java.util.ArrayList;

/**
 * Walks the top-level objects (pages, code and lists) one at a time. While inList is true, the
 * object at index is a UserList and the current page comes from that list.
 */
public class Flow {

	public enum Status {
		IDLE, // experiment is not running or paused
		USERDATA, // quering user data
		RUNNING, // running an experiment
		SAVING, // saving data to disk
		FINISHED, // gracefully finish experiment
		ERROR, // error while running experiment
		CANCEL_NOSAVING, // closing experiment without saving
		JUMP

	}

	public enum JumpStatus {
		NONE, // no jumps waiting
		PAGE, // jump to jumpIndex
		TRIAL, // jump to jumpObject on current page
		FIRSTTRIAL, // jump to first trial
		PREVTRIAL, // jump to prev trial
		GOTOTRIAL, // jump to a specific trial
		REPEATTRIAL, // repeat the current trial
		OUTOFLIST, // jump out of a list to jumpObject
		ENDOFTRIAL // jump to the end of list--for break through error etc
	};

	// Static member for storing the current experiment status, the backbone for
	// this program
	public static Status currentStatus = Status.IDLE;

	ExperimentBuild experiment;

	ArrayList<BaseControl> objects = new ArrayList<BaseControl>();
	/**
	 * A value of -1 means nextObject has not run yet, and getCurPage returns null until it does.
	 */
	int index = -1; // The current object index

	// jump information
	String jumpObject = "";
	int jumpIndex = -1;
	JumpStatus jumpStatus = JumpStatus.NONE;

	// list info
	protected boolean inList = false;

	// public flag signalling that page control labels should be updated
	public boolean pageInvalid = false;

	public Flow(ExperimentBuild experiment) {
		this.experiment = experiment;
	}

	// returns the current status
	public static Status getStatus() {
		return currentStatus;
	}

	// sets the current status
	public static void setStatus(Status status) {
		currentStatus = status;
	}

	// Advance one object
	public void nextObject() throws Exception {
		// Signal that page control labels should be updated
		pageInvalid = true;
		// See if were in the middle of a list
		if (inList) {
			// Advance the list
			inList = ((UserList) objects.get(index)).next();
			// If we were in the middle of a list and were still in the middle
			// of the list just return
			if (inList) {
				// The list still has pages, so index stays put and only the list's new current
				// page is re-initialized.
				getCurPage().status = Page.Status.INIT;
				return;
			}
		}

		// Assure were not at end of the tree
		index++;
		// Past the last object, index is left at objects.size(). checkStatus returns early on
		// SAVING, before getCurPage would read that index.
		if (index >= objects.size()) {
			setStatus(Status.SAVING);
			experiment.save();
			return;
		}

		// If the current object is a list go to the first index
		if (objects.get(index).controlType == BaseControl.ControlType.LIST) {
			// Skip empty lists
			if (((UserList) objects.get(index)).getPageCount() > 0) {
				// Lists require special flag until user has advanced all pages
				// in list, then its cleared above
				inList = true;
				// If the list is empty for some reason skip it
				if (!((UserList) objects.get(index)).next()) {
					inList = false;
					// The list had pages but next() gave none, so it is skipped. Each skipped list
					// adds one level of recursion.
					nextObject();
					return;
				}
			} else {
				// Empty lists are skipped the same way, by recursing onto the following object.
				nextObject();
				return;
			}
		}
		// Set the pages status to init, will only be initialized the first
		// time.
		getCurPage().status = Page.Status.INIT;
	}

	// Go to previous object
	public void prevObject() throws Exception {
		// Signal that page control labels should be updated
		pageInvalid = true;
		// Check to see if in the middle of a list
		if (inList) {
			// Go to the previous page
			((UserList) objects.get(index)).prev();
			getCurPage().status = Page.Status.INIT;
			return;
		}

		// Assure that were not at begining of tree
		index--;
		// Clamped to 0, so calling this on the first object just re-initializes it.
		if (index < 0) {
			index = 0;
		}
		// Stepping back onto a list re-enters it through resetList, the same way a PAGE jump does.
		if (objects.get(index).controlType == BaseControl.ControlType.LIST) {
			// Lists require special flag until user has advanced
			// all pages in list, then its cleared above
			inList = true;
			((UserList) objects.get(index)).resetList();
		}
		getCurPage().status = Page.Status.INIT;
	}

	// Jump functions

	// Jump to a root page
	public void jumpToRootPage(String object) {
		// The first root object with a matching name wins. With no match nothing is set, and the
		// status does not become JUMP.
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).getName().equals(object)) {
				jumpIndex = i;
				jumpObject = object;
				setStatus(Status.JUMP);
				jumpStatus = JumpStatus.PAGE;
				break;
			}
		}
	}

	// Jump out of list e.g. go to a page deeper in the tree or to root
	public void jumpOutOfList(String object) throws Exception {
		// Start on next trial
		boolean found = false;
		// Each pass ends the current list and steps to the next object. The list is cached before
		// the step because getCurPage's parent changes afterwards. The loop stops once the target
		// is in the new enclosing list or the root is reached.
		while (!found) {
			found = true;
			// Cache parent
			UserList ul = getCurPage().getParent();
			// End the current list
			getCurPage().getParent().endListImmediately();

			// Need to init this page if its not already
			nextObject();
			// Reset the list
			ul.reset();

			// check if this is not root
			if (getCurPage().getParent() != null) {
				// check to see if the page is out of list
				if (getCurPage().getParent().getPageByName(object) != null) {
					// Went to the current list and found the page
					getCurPage().getParent().jumpTo(object);
				} else {
					// The new page sits in another list that lacks the target, so unwinding
					// continues.
					found = false;
				}
			} else {
				// search for the page
				for (int i = 0; i < objects.size(); i++) {
					if (objects.get(i).getName().equals(object)) {
						// If no root object matches, index stays on the object after the ended
						// list.
						index = i;
						if (objects.get(index).controlType == BaseControl.ControlType.LIST) {
							// Lists require special flag until user has
							// advanced
							// all pages in list, then its cleared above
							inList = true;
							((UserList) objects.get(index)).resetList();
						}
						break;
					}// found
				} // for
			}
		} // while
	}

	// Jump to the previous trial
	public void jumpToPrevTrial() {
		// Only records the request. doJump performs it after the current page reaches ENDED.
		setStatus(Status.JUMP);
		jumpStatus = JumpStatus.PREVTRIAL;
	}

	// Jump to the first trial
	public void jumpToFirstTrial() {
		setStatus(Status.JUMP);
		jumpStatus = JumpStatus.FIRSTTRIAL;
	}

	// Jump to a specific trial
	public void jumpToTrial(int index) {
		setStatus(Status.JUMP);
		jumpStatus = JumpStatus.GOTOTRIAL;
		jumpIndex = index;
	}

	// Repeat the current trial
	public void repeatTrial() {
		setStatus(Status.JUMP);
		jumpStatus = JumpStatus.REPEATTRIAL;
	}

	// Generic jump that can handle different custom situations
	public void jumpTo(String object) throws Exception {
		// in list jump
		if (getCurPage().getParent() != null) {
			// A target in the same list becomes a TRIAL jump. Any other name becomes OUTOFLIST.
			if (getCurPage().getParent().getPageByName(object) != null) {
				// Simple jump no big deal
				jumpObject = object;
				setStatus(Status.JUMP);
				jumpStatus = JumpStatus.TRIAL;
			} else {
				// User wants to jump out of list
				jumpObject = object;
				setStatus(Status.JUMP);
				jumpStatus = JumpStatus.OUTOFLIST;
			}
		} else {
			jumpToRootPage(object);
		}
	}

	// Jump to last page of trial .e.g. break on error
	public void jumpToEndTrial() throws Exception {
		// At root level there is no trial to end, so no jump is requested.
		if (getCurPage().getParent() != null) {
			setStatus(Status.JUMP);
			jumpStatus = JumpStatus.ENDOFTRIAL;
		}
	}

	// Jump to the end of the experiment
	public void jumpToEndOfExperiment() throws Exception {
		// Jumping to end, basically set the index to the end and call next
		// object
		inList = false;
		// inList is cleared first so nextObject does not advance a list. Its index++ then lands
		// past the end, which triggers saving.
		index = objects.size() - 1;
		nextObject();
	}

	// Getters
	public int getObjectCount() {
		return objects.size();
	}

	// Add methods
	public void addPage(Page page) {
		objects.add(page);
	}

	public void addCode(Code code) {
		objects.add(code);
	}

	public void addList(UserList list) {
		objects.add(list);
	}

	public Page.Status getCurPageStatus() throws Exception {
		return getCurPage().getStatus();
	}

	public Page getCurPage() throws Exception {
		if (index == -1) {
			return null;
		}
		if (inList) {
			return (Page) ((UserList) objects.get(index)).getCurPage();
		} else {
			return (Page) objects.get(index);
		}
	}

	// gets the current controls, may be a page,
	public ArrayList<BaseControl> getControls() throws Exception {
		return getCurPage().controls;
	}

	// Jump functions
	public void doJump() throws Exception {
		// Runs from checkStatus once the page is ENDED and the status is JUMP.
		switch (jumpStatus) {
		case PAGE:
			index = jumpIndex;
			if (objects.get(index).controlType == BaseControl.ControlType.LIST) {
				// Lists require special flag until user has advanced
				// all pages in list, then its cleared above
				inList = true;
				((UserList) objects.get(index)).resetList();
			}
			break;
		case TRIAL:
			getCurPage().getParent().jumpTo(jumpObject);
			break;
		case FIRSTTRIAL:
			getCurPage().getParent().gotoFirstTrial();
			break;
		case PREVTRIAL:
			getCurPage().getParent().gotoPrevTrial();
			break;
		case GOTOTRIAL:
			getCurPage().getParent().gotoTrial(jumpIndex);
			break;
		case OUTOFLIST:
			jumpOutOfList(jumpObject);
			break;
		case ENDOFTRIAL:
			if (getCurPage().getParent() != null) {
				getCurPage().getParent().jumpToEndTrial();
				nextObject();
			}
			// Can only do this in list
			break;

		}

		// After any jump, the landed-on page is re-initialized, the jump is cleared and the status
		// returns to RUNNING.
		getCurPage().status = Page.Status.INIT;
		jumpStatus = JumpStatus.NONE;
		pageInvalid = true;
		setStatus(Status.RUNNING);
	}

	// Central walkthrough routine for system
	public Status checkStatus() throws Exception {
		// See what status were in
		switch (getStatus()) {
		case IDLE:

			break;
		case USERDATA:
			break;
		case RUNNING:
			// experimentFinished is only checked while RUNNING.
			if (Events.experimentFinished) {
				getCurPage().cleanup();
				// Experiment is done tell the main window loop
				setStatus(Status.SAVING);
				experiment.save();
				return getStatus();
			}

			break;
		case FINISHED:
			return getStatus();
		case SAVING:
			return getStatus();
		case ERROR:
			return getStatus();
		case JUMP:
			break;
		default:
			break;
		}// status switch

		// We'll be in a state for all of these cases
		// Get the current page, if null, then we're done
		Page curPage = getCurPage();
		if (curPage == null) {
			// Check saving status
			return getStatus();
		}

		// Get the current pages status
		switch (curPage.getStatus()) {
		// Recursion continues through INIT, EVENTRECEIVED and ENDED until a page renders one frame
		// or a terminal status is returned.
		case INIT:
			// Initialize the page
			curPage.init();
			return checkStatus();
		case FRAME:
			// This page should be rendered, check any responses
			// If haven't gotten one that we want then
			// send it out to render
			curPage.checkResponse();
			// checkResponse may move the page out of FRAME, and a frame is drawn only if it did
			// not.
			if (curPage.status == Page.Status.FRAME) {
				// Render frame
				curPage.frame();
			} else {
				// State has changed in the page
				return checkStatus();
			}
			break;
		case EVENTRECEIVED:
			// Do any processing post user response
			curPage.finishUp();
			return checkStatus();
		case ENDED:
			// Results are saved before jumping or advancing, while getCurPage still refers to the
			// ended page.
			getCurPage().saveResults();

			// Jump if we've been signaled to do so
			if (getStatus() == Status.JUMP) {
				doJump();
			} else {
				// Go to the next object
				nextObject();
			}
			return checkStatus();
		default:
			break;
		}// get page status switch

		return getStatus();
	}

}
