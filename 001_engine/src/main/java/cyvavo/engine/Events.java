/*
 * Collects keyboard and mouse input into buffers held in static fields and lets trial code query
 * and reset them. The callbacks appendKey, appendMouseButton and appendMouseMove fill
 * keyboardBuffer, mouseBuffer, mouseMove and mouseTrack, stamping each new record through Timing,
 * while the enable flags decide what is kept. Trial code then reads those buffers, matches keys
 * against lists that convertKeys builds from strings such as "ab{enter}", and resets state with
 * clear. Because nearly all state is static, every Events instance sees the same buffers. The
 * cursor calls use the graphics passed to the most recently constructed instance.
 */
package cyvavo.engine;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.graphics.IGraphics;
import cyvavo.engine.utils.RectangleD;

import java.awt.Point;
import java.util.ArrayList;

public class Events
{
	public boolean keyboardEnabled=false;
	/**
	 * Static, so enabling it through any instance or through setMouseDownEnabled affects every
	 * instance; appendMouseButton ignores every button event while it is false.
	 */
	public static boolean mouseDownEnabled=false;
	public boolean mouseWheelEnabled=false;
	public static boolean mouseMoveEnabled=false;
	/**
	 * When true, appendMouseMove appends positions to mouseTrack for getMouseTrack; clear does not
	 * reset it.
	 */
	public static boolean mouseTrackEnabled=false;
	/**
	 * Set on a button press and cleared on release, by clearMouseBuffer and by clear.
	 */
	public static boolean isMouseDown=false;
	public ArrayList<Integer> exitKeys=new ArrayList<Integer>();
	public boolean useExitKey=false;
	/**
	 * Set by appendKey for the two quit modifier values; nothing in this class sets it back to
	 * false.
	 */
	public static boolean experimentFinished=false;
	
	public static void setMouseDownEnabled(boolean enable)
	{
		mouseDownEnabled=enable;
	}
	
	public static void setMouseMoveEnabled(boolean enable)
	{
		mouseMoveEnabled=enable;
	}
	
	/**
	 * Shared by all instances and overwritten by each constructor, so the cursor methods use the
	 * graphics of the most recently constructed Events.
	 */
	static IGraphics graphics=null;
	
	public Events(IGraphics GFX)
	{
		graphics=GFX;
	}

	
	/**
	 * Within this class these counters are only zeroed, by clear; the two getters below just read
	 * them.
	 */
	public static long soundEventReceived=0;
	public static long videoEventReceived=0;	
	
	public long getSoundEventReceived()
	{
		return soundEventReceived;
	}
	
	public long getVideoEventReceived()
	{
		return videoEventReceived;
	}
	
	public ArrayList<KeyFoundRec> keyFound=new ArrayList<KeyFoundRec>();
	/**
	 * Static and handed out as the live list by getKeyboardBuffer; entries stay until
	 * clearKeyboardBuffer or clear(true), so checkKeys sees every key pressed since the last
	 * clear.
	 */
	public static ArrayList<KeyRec> keyboardBuffer=new ArrayList<KeyRec>();
	
	// Key callback function
	public static void appendKey(int key, int scanCode, int action, int mods)
	{
		// Only action 1 is kept; any other action value is dropped here.
		if(action==1) // press
		{
			// Only these exact modifier values set experimentFinished and return without buffering
			// the key; a press with any other modifier value is buffered normally.
			if(mods==7 || mods==11) //allow user to force immediate quit
			{
				experimentFinished=true;
				return;
			}
			keyboardBuffer.add(new KeyRec(key, scanCode, action, mods));
		}
	}
	
	/**
	 * True whenever any record is buffered, whether or not checkKeys would match it.
	 */
	public static boolean isKeyWaiting()
	{
		if(keyboardBuffer.size()>0)
			{
				return true;
			}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns the shared list itself, so changes made by the caller alter what checkKeys later
	 * sees.
	 */
	public ArrayList<KeyRec> getKeyboardBuffer()
	{
		return keyboardBuffer;
	}
	
	public void clearKeyboardBuffer()
	{
		keyboardBuffer.clear();
	}
	
	/**
	 * Adds a record directly, skipping the press filter and quit check in appendKey; the timestamp
	 * is taken at this call.
	 */
	public void stuffKey(int key, int scanCode, int action, int mod)
	{
		keyboardBuffer.add(new KeyRec(key, scanCode, action, mod));
	}
	
	/**
	 * Example: stuffKey(257) queues a record with key 257, scan code 0, action 0 and no modifiers.
	 */
	public void stuffKey(int key)
	{
		stuffKey(key, 0, 0, 0);
	}
	
	public static class KeyRec
	{
		public int key;
		public int scanCode;
		public int action;
		public int mods;
		/**
		 * Set from Timing at construction, so for callback keys it marks when appendKey ran.
		 */
		public long timeStamp;
		
		public KeyRec(int key, int scanCode, int action, int mods)
		{
			this.key=key;
			this.scanCode=scanCode;
			this.action=action;
			this.mods=mods;
			timeStamp=Timing.getTimeStamp();
		}
	}
	
	public static class KeyFoundRec
	{
		public int key;
		public String keyStr;
		public long timeStamp;
		
		/**
		 * Throws when convertGLFWKeyToStr has no name for the key; checkKeys relies on this to
		 * skip such keys.
		 */
		public KeyFoundRec(int key, long timeStamp) throws Exception
		{
			this.key=key;
			this.timeStamp=timeStamp;
			keyStr=convertGLFWKeyToStr(key);
		}
	}

	public void hideCursor()
	{
		graphics.hideCursor();
	}
	
	public void disableCursor()
	{
		graphics.disableCursor();
	}
	
	public void showCursor()
	{
		graphics.showCursor();
	}
	
	/**
	 * Static, yet it reads the graphics set by a constructor, so an Events must have been
	 * constructed before calling it.
	 */
	public static Point getCursorPosition()
	{
		return graphics.getCursorPosition();
	}
	
	/**
	 * Holds press records only; moves go to mouseMove or mouseTrack instead.
	 */
	public static ArrayList<MouseRec> mouseBuffer=new ArrayList<MouseRec>();

	public ArrayList<MouseRec> getMouseBuffer()
	{
		return mouseBuffer;
	}
	
	/**
	 * Example: a left press at (100.5, 40) with down events enabled appends a record with button 1
	 * and sets isMouseDown; the matching release only clears isMouseDown and isMouseMove.
	 */
	public static void appendMouseButton(double xPos, double yPos, int button, int action, int mods)
	{
		if(!mouseDownEnabled)
		{
			return;
		}
		// Stays -1 for buttons other than 0, 1 and 2, and such presses are still buffered with
		// that value.
		int buttonID=-1;
		
		if(action==1) // press
		{
			switch(button)
			{
				case(0): buttonID=1; break; //left mouse button
				case(1): buttonID=2; break; //right
				case(2): buttonID=4; break; //middle
			}
			
			mouseBuffer.add(
				new MouseRec(xPos, yPos, buttonID));
			
			isMouseDown=true;
		}
		else
		{
			isMouseDown=false;
			isMouseMove=false;
		}
		
		return;
	}
	
	public boolean getIsMouseClicked()
	{
		return isMouseDown;
	}
	
	/**
	 * A single reused record; appendMouseMove updates only its coordinates, so its timestamp keeps
	 * the default 0 from the no-argument constructor.
	 */
	static MouseRec mouseMove=new MouseRec();
	static ArrayList<MouseRec> mouseTrack=new ArrayList<MouseRec>();
	static boolean isMouseMove=false; 

	public boolean getIsMouseMove()
	{
		return isMouseMove;
	}
	
	public MouseRec getMouseMove()
	{
		return mouseMove;
	}
	
	/**
	 * Each event goes to one place: with move events enabled, a click-flagged position overwrites
	 * mouseMove; otherwise, if tracking is on, the position is appended to mouseTrack. A
	 * click-flagged position is therefore not tracked while move events are enabled.
	 */
	public static void appendMouseMove(double xPos, double yPos, boolean isClick)
	{
		if( !mouseMoveEnabled && !mouseTrackEnabled)
		{
			return;
		}
		
		if(mouseMoveEnabled && isClick)
		{
			mouseMove.xPos=xPos;
			mouseMove.yPos=yPos;
			isMouseMove=true;
		}
		else if(mouseTrackEnabled)
		{
			mouseTrack.add(new MouseRec(xPos, yPos, -1));
		}
	}
	
	public void clearMouseMove()
	{
		isMouseMove=false;
	}
	
	public void clearMouseTrack()
	{
		mouseTrack.clear();
	}
	
	/**
	 * Example: a record stamped 1500 at (120.7, 45.2) with onset 1000 adds "500,120,45|";
	 * coordinates are cut to whole numbers and every entry, the last included, ends with a bar. An
	 * empty track gives an empty string.
	 */
	public String getMouseTrack(long onset)
	{
		String result="";
		
		for(MouseRec mr : mouseTrack)
		{
			result+=
				(mr.timeStamp-onset)+","+
				String.valueOf((int)mr.xPos)+","+
				String.valueOf((int)mr.yPos)+"|";
		}
		
		return result;
	}
	
	/**
	 * Same layout as getMouseTrack, but coordinates become fractions of the window size: x 480
	 * with windowWidth 1920 gives 0.25.
	 */
	public String getMouseTrackRelative(long onset)
	{
		String result="";
		
		for(MouseRec mr : mouseTrack)
		{
			result+=
				(mr.timeStamp-onset)+","+
				String.valueOf(mr.xPos/BaseControl.windowWidth)+","+
				String.valueOf(mr.yPos/BaseControl.windowHeight)+"|";
		}
		
		return result;
	}	
	
	/**
	 * Returns the live buffer when it has entries and a new empty list otherwise, so changing an
	 * empty result never touches the buffer.
	 */
	public ArrayList<MouseRec> checkMouse()
	{
		if(mouseBuffer.size()==0)
		{
			return new ArrayList<MouseRec>();
		}
		else
		{
			return mouseBuffer;			
		}
	}
	
	public static class MouseRec
	{
		public double xPos;
		public double yPos;
		public int button;
		public long timeStamp;
		
		public MouseRec(double xPos, double yPos, int button)
		{
			this.xPos=xPos;
			this.yPos=yPos;
			this.button=button;
			
			timeStamp=Timing.getTimeStamp();	
		}
		
		/**
		 * Leaves every field at its default, timestamp 0 included, for the reused mouseMove
		 * record.
		 */
		public MouseRec()
		{
			
		}
	}
	
	public MouseRec getFirstMouseClicked()
	{
		if(mouseBuffer.size()>0)
		{
			return mouseBuffer.get(0);
		}
		else
		{
			return null;
		}						
	}	
	
	/**
	 * -1 signals an empty buffer; the Y and button getters below follow the same rule.
	 */
	public double getFirstMouseClickedX()
	{
		if(mouseBuffer.size()==0)
		{
			return -1;
		}
		else 
		{
			return getFirstMouseClicked().xPos; 
		}
	}
	
	public double getFirstMouseClickedY()
	{
		if(mouseBuffer.size()==0)
		{
			return -1;
		}
		else 
		{
			return getFirstMouseClicked().yPos; 
		}
	}	
	
	public int getFirstMouseClickedButton()
	{
		if(mouseBuffer.size()==0)
		{
			return -1;
		}
		else 
		{
			return getFirstMouseClicked().button; 
		}
	}
	
	/**
	 * The most recent press, since appendMouseButton appends in arrival order.
	 */
	public MouseRec getLastMouseClicked()
	{
		if(mouseBuffer.size()>0)
		{
			return mouseBuffer.get(mouseBuffer.size()-1);
		}
		else
		{
			return null;
		}						
	}	
	
	/**
	 * Also clears isMouseDown, so a button still held reads as up until its next press.
	 */
	public void clearMouseBuffer()
	{
		mouseBuffer.clear();
		isMouseDown=false;
	}
	
	public void removeFromMouseBuffer(int index)
	{
		mouseBuffer.remove(index);
	}
	
	public boolean getIsMouseDown()
	{
		return isMouseDown;
	}
	
	/**
	 * Turns off keyboard, mouse-down and wheel input and drops presses, track points and the two
	 * counters. mouseMoveEnabled, mouseTrackEnabled, the HTML page region and the exit keys are
	 * left as they are. Pass false to keep keys typed before the call.
	 */
	public void clear(boolean clearKeyboardBuffer)
	{
		keyboardEnabled=false;
		mouseDownEnabled=false;
		mouseWheelEnabled=false;
		
		if(clearKeyboardBuffer)
		{
			keyboardBuffer.clear();
		}
		
		mouseBuffer.clear();
		mouseTrack.clear();
		
		soundEventReceived=0;
		videoEventReceived=0;
		
		isMouseDown=false;
		isMouseMove=false;
	}
	
	public static class HtmlViewPageRec
	{
		public RectangleD rect;
		public String path;
		
		public HtmlViewPageRec(RectangleD rect, String path)
		{
			this.rect=rect;
			this.path=path;
		}
		
		/**
		 * Edges count as inside: with x 10 and width 20, any x from 10 to 30 inclusive hits.
		 */
		public boolean hit(double x, double y)
		{
			if(
				x>=rect.x &&
				x<=(rect.x+rect.width) &&
				y>=rect.y &&
				y<=(rect.y+rect.height))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	static HtmlViewPageRec htmlViewPageRec=null;
	
	public static void setHtmlViewPage(RectangleD rect, String path)
	{
		htmlViewPageRec=new HtmlViewPageRec(rect, path);
	}
	
	public boolean isHtmlViewPage()
	{
		if(htmlViewPageRec!=null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Only the earliest buffered press is tested, so later presses inside the region do not count.
	 */
	public boolean isHtmlViewPageHit()
	{
		if(
			htmlViewPageRec!=null &&
			mouseBuffer.size()>0 &&
			htmlViewPageRec.hit(
				mouseBuffer.get(0).xPos,
				mouseBuffer.get(0).yPos))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String getHtmlViewPagePath()
	{
		if(htmlViewPageRec==null)
		{
			return null;
		}
		else
		{
			return htmlViewPageRec.path;
		}
	}
	
	public void htmlViewPageClear()
	{
		htmlViewPageRec=null;
	}
	
	/**
	 * convertKeys returns null on malformed input, and then exitKeys becomes null while useExitKey
	 * is still true.
	 */
	void setExitKey(String exitKey)
	{
		useExitKey=true;
		exitKeys=convertKeys(exitKey);
		return;
	}
	
	/**
	 * Marker value outside every key code listed below; convertKeys emits it for {any}, and
	 * checkKeys treats it as matching every key.
	 */
	static int anyKey=1000;
	
	/**
	 * Example: "ab{Enter}" gives [65, 66, 257]: plain characters are upper-cased to their char
	 * code, and braced names are lower-cased and looked up. Any error, such as an unknown name or
	 * a missing closing brace, makes the whole call return null.
	 */
	public ArrayList<Integer> convertKeys(String keyStr)
	{
		try
		{
			int i, start;
			ArrayList<Integer> keyList=new ArrayList<Integer>();
			
			String specKey;
			
			for(i=0; i<keyStr.length();)
			{
				if(keyStr.charAt(i)!='{')
				{
					keyList.add((int)Character.toUpperCase(keyStr.charAt(i)));
					i++;
					continue;
				}
				
				// start marks the opening brace; the loop below leaves i on the closing one.
				start=i;
					
				while(i<keyStr.length() && keyStr.charAt(i)!='}')
				{
					i++; //find closing brace
				}
				if(keyStr.charAt(i)!='}')
				{
					throw new Exception("addKeyboard: uneven brackets.");
				}
					
				// Drops both braces, so names are matched without them and regardless of case.
				specKey=keyStr.substring(start+1, i).toLowerCase();
					
				// GLFW key codes
				switch(specKey)
				{
					case("enter") : keyList.add(257);
					break;
						
					case("escape") : keyList.add(256);
					break;
						
					case("tab") : keyList.add(258);
					break;
						
					case("backspace") : keyList.add(259);
					break;
						
					case("insert") : keyList.add(260);
					break;
						
					case("delete") : keyList.add(261);
					break; 
						
					case("right") : keyList.add(262); 
					break;
						
					case("left") : keyList.add(263);
					break;
						
					case("down") : keyList.add(264);
					break;
						
					case("up") : keyList.add(265);
					break;
						
					case("pageup") : keyList.add(266);
					break;
					
					case("pagedown") : keyList.add(267);
					break;
						
					case("home") : keyList.add(268);
					break;
						
					case("end") : keyList.add(269);
					break;
					
					case("capslock") : keyList.add(280);
					break;
					
					case("scrolllock") : keyList.add(281);
					break;
					
					case("numlock") : keyList.add(282);
					break;
					
					case("printscreen") : keyList.add(283);
					break;
					
					case("f1") : keyList.add(290);
					break;
						
					case("f2") : keyList.add(291);
					break;
					
					case("f3") : keyList.add(292);
					break;
					
					case("f4") : keyList.add(293);
					break;
					
					case("f5") : keyList.add(294);
					break;
					
					case("f6") : keyList.add(295);
					break;
				
					case("f7") : keyList.add(296);
					break;
				
					case("f8") : keyList.add(297);
					break;
				
					case("f9") : keyList.add(298);
					break;
				
					case("f10") : keyList.add(299);
					break;
				
					case("f11") : keyList.add(300);
					break;
				
					case("f12") : keyList.add(301);
					break;
					
					case("kp0") : keyList.add(320);
					break;
					
					case("kp1") : keyList.add(321);
					break;
					
					case("kp2") : keyList.add(322);
					break;
					
					case("kp3") : keyList.add(323);
					break;
					
					case("kp4") : keyList.add(324);
					break;
					
					case("kp5") : keyList.add(325);
					break;
					
					case("kp6") : keyList.add(326);
					break;
					
					case("kp7") : keyList.add(327);
					break;
					
					case("kp8") : keyList.add(328);
					break;
					
					case("kp9") : keyList.add(329);
					break;
					
					case("kp_period") : keyList.add(330);
					break;
					
					case("kp_divide") : keyList.add(331);
					break;
					
					case("kp_multiply") : keyList.add(332);
					break;
					
					case("kp_substract") : keyList.add(333);
					break;
					
					case("kp_add") : keyList.add(334);
					break;
					
					case("kp_enter") : keyList.add(335);
					break;
					
					case("kp_equal") : keyList.add(336);
					break;
					
					case("leftshift") : keyList.add(340);
					break;
					
					case("leftcontrol") : keyList.add(341);
					break;
					
					case("leftalt") : keyList.add(342);
					break;
					
					case("leftsuper") : keyList.add(343);
					break;
					
					case("rightshift") : keyList.add(344);
					break;
					
					case("rightcontrol") : keyList.add(345);
					break;
					
					case("rightalt") : keyList.add(346);
					break;
					
					case("rightsuper") : keyList.add(347);
					break;
					
					case("space") : keyList.add((int)' ');
					break;
							
					case("apostrophe") : keyList.add((int)'\'');
					break;
							
					case("comma") : keyList.add((int)',');
					break;			
							
					case("minus") : keyList.add((int)'-');
					break;			
							
					case("period") : keyList.add((int)'.');
					break;			
									
					case("slash") : keyList.add((int)'/');
					break;			
							
					case("semicolon") : keyList.add((int)';');
					break;			
							
					case("equal") : keyList.add((int)'=');
					break;			
							
					case("bracketopen") : keyList.add((int)'[');
					break;			
									
					case("backslash") : keyList.add((int)'\\');
					break;			
							
					case("bracketclose") : keyList.add((int)']');
					break;			
							
					case("accentgrave'") : keyList.add((int)'`');
					break;	
					
					case("any") : keyList.add(anyKey);
					break;
										
					default : throw new Exception("Events\nkey not found: "+specKey);
				}
				
				// Steps past the closing brace to the next character.
				i++;
			}
			
			return keyList;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Compares every buffered key with every list entry without consuming the buffer, so repeated
	 * calls report the same keys until it is cleared. A key matching several entries yields
	 * several records, and keys with no name in convertGLFWKeyToStr are left out. An empty buffer
	 * gives an empty list.
	 */
	public static ArrayList<KeyFoundRec> checkKeys(ArrayList<Integer> keyList) throws Exception
	{
		ArrayList<KeyFoundRec> keysFound=new ArrayList<KeyFoundRec>();
		
		if(keyboardBuffer.size()==0)
		{
			return keysFound;
		}
		else
		{
			for(KeyRec keyPressed : keyboardBuffer)
			{
				for(Integer key : keyList)
				{
					if(keyPressed.key==key || key==anyKey)
					{
						KeyFoundRec found;
						try
						{
							found=new KeyFoundRec(keyPressed.key,keyPressed.timeStamp);
						}
						catch (Exception ex)
						{
							continue; // key has no name in the conversion table
						}
						keysFound.add(found);
						// Writes one timestamped debug line for each match found.
						Debug.writeLineInternal("key"+"\t"+Timing.getTimeStampAsString());
					}
				}
			}
		}
		return keysFound;
	}
	
	/**
	 * Digits and letters map to their lower-case character, so 65 and 97 both give "a"; named keys
	 * give the braced upper-case form that convertKeys accepts, such as 257 giving "{ENTER}". Any
	 * other code throws.
	 */
	public static String convertGLFWKeyToStr(int key) throws Exception
	{
		// digits, upper case and lower case letters
		if ((key>=48 && key<=57) || (key>=65 && key<=90) || (key>=97 && key<=122))
		{
			return Character.toString((char)key).toLowerCase();
		}
		
		// GLFW key codes
		switch(key)
		{
			case(44): 	return ",";
			case(45): 	return "-";
			case(46): return ".";
			case(47): return "/";
			case(59): return ";";
			case(61): return "=";
			case(91): return "[";
			case(93): return "]";
			case(92): return "\\";
			case(39): return "'";
			case(96): return "`";
			case(42): return "?";
			case(32): return "{SPACE}";
			case(256): return "{ESCAPE}";
			case(257): return "{ENTER}";
			case(258): return "{TAB}";	
			case(260): return "{INSERT}";
			case(261): return "{DELETE}";
			case(262): return "{RIGHT}";		
			case(263): return "{LEFT}";
			case(265): return "{UP}";
			case(264): return "{DOWN}";
			case(266): return "{PAGEUP}";
			case(267): return "{PAGEDOWN}";
			case(268): return "{HOME}";
			case(269): return "{END}";
			case(259): return "{BACKSPACE}";		
			case(280): return "{CAPSLOCK}";
			case(281): return "{SCROLLLOCK}";
			case(282): return "{NUMLOCK}";
			case(283): return "{PRINTSCREEN}";
			case(290): return "{F1}";
			case(291): return "{F2}";
			case(292): return "{F3}";
			case(293): return "{F4}";
			case(294): return "{F5}";
			case(295): return "{F6}";
			case(296): return "{F7}";
			case(297): return "{F8}";
			case(298): return "{F9}";
			case(299): return "{F10}";
			case(300): return "{F11}";
			case(301): return "{F12}";
			case(320): return "{KP0}";
			case(321): return "{KP1}";
			case(322): return "{KP2}";
			case(323): return "{KP3}";
			case(324): return "{KP4}";
			case(325): return "{KP5}";
			case(326): return "{KP6}";
			case(327): return "{KP7}";
			case(328): return "{KP8}";
			case(329): return "{KP9}";
			case(330): return "{KP_PERIOD}";
			case(331): return "{KP_DIVIDE}";
			case(332): return "{KP_MULTIPLY}";
			case(333): return "{KP_SUBSTRACT}";
			case(334): return "{KP_ADD}";
			case(335): return "{KP_ENTER}";
			case(336): return "{KP_EQUAL}";		
			case(340): return "{LEFTSHIFT}";
			case(341): return "{LEFTCONTROL}";
			case(342): return "{LEFTALT}";
			case(343): return "{LEFTSUPER}";
			case(344): return "{RIGHTSHIFT}";
			case(345): return "{RIGHTCONTROL}";
			case(346): return "{RIGHTALT}";
			case(347): return "{RIGHTSUPER}";	
			default: throw new Exception("Events\nkey not found: "+key);
		}
	}	
}
