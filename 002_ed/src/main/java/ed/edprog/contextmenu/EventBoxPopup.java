/*
 * Builds an "EventBox" submenu for an editor popup whose items paste canned text at the caret: one
 * pastes a list of EventBox method signatures, the other a multi-page VSync test snippet. The
 * constructor stores the caller's text area and popup, and addEventBoxMenu must then be called to
 * attach the submenu. Two static strings hold further snippets for connecting and disconnecting,
 * which this menu's items do not insert.
 */
package ed.edprog.contextmenu;

import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class EventBoxPopup {
	RSyntaxTextArea textArea;
	CustomPopup cp;
	Hashtable<String, String> dictPopup;
	JPopupMenu popup;
	
	/**
	 * Only references are stored, so inserted text lands in the caller's own text area and the
	 * submenu appears in the caller's popup.
	 */
	public EventBoxPopup(CustomPopup cp, RSyntaxTextArea textArea, Hashtable<String, String> dictPopup,	JPopupMenu popup )
	{
		this.cp = cp;
		this.textArea = textArea;
		this.dictPopup = dictPopup;
		this.popup = popup;
	}	
	
	/**
	 * Each call builds a new submenu and appends it, so calling this twice would show two
	 * "EventBox" entries.
	 */
	public void addEventBoxMenu()
	{
		JMenu menu;
		JMenuItem menuItem;
		
		menu= new JMenu("EventBox");
		menuItem= new JMenuItem("API");
		// The caret position is read when the item is clicked, not when the menu is built, so text
		// goes wherever the cursor is at that moment.
		menuItem.addActionListener(  event -> {
            this.textArea.insert(this.eventBoxAPIStr, this.textArea.getCaretPosition());
        });
		menu.add(menuItem);

		menuItem= new JMenuItem("VSync test");
		menuItem.addActionListener(  event -> {
            this.textArea.insert(this.eventBoxVSyncTestStr, this.textArea.getCaretPosition());
        });
		menu.add(menuItem);
		
		this.popup.add(menu);		
	}
	
	/**
	 * String.join puts "\n" only between elements, so the inserted block has no trailing newline
	 * and any text after the caret continues on the last signature's line.
	 */
	String eventBoxAPIStr= String.join("\n",
			"public EventBox() {}",
			"public EventBox(eventbox.EventBox.CallBackStyle callBackStyle)",
			"public eventbox.EventBox.Status getStatus()",
			"public void connect() throws Exception",
			"public void disconnect() throws Exception",
			"public void registerResponseListener(eventbox.EventBox.IResponse listener)",
			"public void unregisterResponseListener()",
			"public void waitForConnection() throws InterruptedException",
			"public static double RegToTime(int reg)",
			"public void sendI2CInit(eventbox.EventBox.I2C_MODE mode) throws Exception",
			"public void sendI2C_AD_OneShot() throws Exception",
			"public void sendI2C_AD_Continuously() throws Exception",
			"public void sendI2C_AD_FS() throws Exception",
			"public void sendVersion() throws Exception",
			"public void sendButton(eventbox.EventBox.ButtonCode buttonNum) throws Exception",
			"public  void sendButton(java.util.Set<eventbox.EventBox.ButtonCode> buttonNumSet) throws Exception",
			"public void sendWav() throws Exception",
			"public void sendScreen() throws Exception",
			"public void sendTimer(int timerValue) throws Exception",
			"public void sendMonitor() throws Exception",
			"public void sendParPort(int num) throws Exception",
			"public void sendParDirect(int num) throws Exception",
			"public void sendButtonOff() throws Exception",
			"public void sendWavOff() throws Exception",
			"public void sendTimerOff() throws Exception",
			"public void sendScreenOff() throws Exception",
			"public void sendParPortOff() throws Exception",
			"public void sendInit() throws Exception",
			"public void sendUnknown() throws Exception");
	
	/**
	 * Instance fields are initialised before the constructor body runs, so both strings exist
	 * before any listener can fire. The snippet's second page uses "<Frame>" tags to mark its
	 * per-frame code: it sends the screen command once 500 ms past onset. The third page ends
	 * itself once the response count reaches 2, recording that response's system time.
	 */
	String eventBoxVSyncTestStr= String.join("\n",		
			"//page start (outside loop), to adjust vsync rectangle",
			"VSyncControl vSyncControl= new VSyncControl(\"vSync1\");",
			"vSyncControl.setPosition(VSyncControl.Position.TOP);",
			"//eventBoxControl.setPosition(Position.TOP);",
			"vSyncControl.setEnable(VSyncControl.Enable.OFF);",
			"this.addControl(vSyncControl);",
			"//page vSyncArmed (in loop), set duration at 1000",
			"VSyncControl vSyncControl= new VSyncControl(\"vSync1\");",
			"vSyncControl.setPosition(VSyncControl.Position.TOP);",
			"vSyncControl.setEnable(VSyncControl.Enable.OFF);",
			"//vSyncControl.setEnable(VSyncControl.Enable.ON);",
			"this.addControl(vSyncControl);",
			"",
			"boolean screenEnabled= false;",
			"",
			"<Frame>",
			"   if (!this.screenEnabled && Timing.getTimeStamp() > this.getOnset() + 500)",
			"   {",
			"   \t  this.screenEnabled= true;",
			"\t  this.globals.eventBox.responseManager.clear();",
			"\t  this.globals.eventBox.sendScreen();",
			"\t  //while (this.globals.eventBox.responseManager.waitForTimer())",
			"\t  //   Thread.sleep(1);",
			"   }",
			"</Frame>",
			"",
			"//page show (in loop), set duration at 1000",
			"VSyncControl vSyncControl= new VSyncControl(\"eventbox1\");",	
			"vSyncControl.setPosition(VSyncControl.Position.TOP);",
			"vSyncControl.setEnable(VSyncControl.Enable.ON);",
			"//vSyncControl.setEnable(VSyncControl.Enable.OFF);",
			"this.addControl(vSyncControl);",
			"",
			"boolean screenEnabled= false;",
			"",
			"<Frame>",
			"    if (!this.screenEnabled)",
			"    { ",
			"   \t   if (this.globals.eventBox.responseManager.getResponseCount()== 2)",
			"    \t   {",
			"    \t   \t  this.screenEnabled= true;",
			"    \t   \t  this.setCurTrialItem(\"VSyncSystemTime\", String.valueOf(this.globals.eventBox.responseManager.getLastResponse().getSystemTime()));",
			"                 this.setEndStatus();",
			"    \t   }",
			"    }",
			"",
			"</Frame>");
	
	/**
	 * A single element means the join returns this line unchanged.
	 */
	static String eventBoxCloseStr= String.join("\n",
			"this.globals.eventBox.disconnect();");
	
	/**
	 * The empty last element makes the joined text end with "\n". Inside the tags, it connects,
	 * waits for the connection, then saves the last response's system time under "InitSystemTime".
	 */
	static String globalsEventBoxInitStr = String.join("\n",
			"EventBox eventBox= new EventBox();", 
			"",
			"<GlobalsCode>",
			"  eventBox.connect();",
			"  eventBox.waitForConnection();",
			"  Results.setUserData(\"InitSystemTime\","+" "+"String.valueOf(eventBox.responseManager.getLastResponse().getSystemTime()));",
			"</GlobalsCode>",
			"");	

}
