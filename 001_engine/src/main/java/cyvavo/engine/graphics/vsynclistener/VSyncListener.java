package cyvavo.engine.graphics.vsynclistener;

import cyvavo.engine.controls.Page;

/**
 *
 * Code that runs right after the next buffer swap, e.g. to take a page's onset.
 * The initiator sets the page it was added for.
 *
 */

public abstract class VSyncListener {
	public Page page;

	public abstract void execute() throws Exception;
}
