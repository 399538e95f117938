/*
 * Waits in the background until the program has reported debug errors, then shows them in a
 * ResultManager window that is built on the Swing event thread.
 */
package ed.edmain;

import ed.edmain.tree.ResultManager;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class EDmainClosure2 implements Runnable{

	final EDmain edMain;
	
	EDmainClosure2(EDmain edmain){
		this.edMain=edmain;
	}
	
	@Override
	public void run() {

		try {
			// wait until debug errors are available
			while (true){

				if (edMain.edProg.getDebugErrors().size()==0) {
					Thread.sleep(10);
				} else {
					break;
				}	
			 }//while
			// the headers are there: show them on the Swing thread
			if (!SwingUtilities.isEventDispatchThread()) { SwingUtilities.invokeLater(this); return; }

			ArrayList<String> headersInfo=edMain.edProg.getDebugErrors();
			ResultManager rm=new ResultManager(edMain.tree,edMain.edProg,headersInfo);
			rm.setVisible(true);
		} catch (Exception ex){
			JOptionPane.showMessageDialog(null, EDTools.getError(ex), "Error",
	        		JOptionPane.PLAIN_MESSAGE);
			
		}
	}
	
    
	
}
