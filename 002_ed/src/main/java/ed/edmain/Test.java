package ed.edmain;

import ed.edmain.preferences.Preferences;
import ed.edprog.EDProg;
import ed.edprog.Editor;
import ed.edprog.contextmenu.CustomPopup;

import cyvavo.engine.controls.BaseControl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {

	EDProg edProg;
	
	/**
	 * Autosave is switched off before parse, because parse inserts text into the open editors.
	 */
	public Test(EDProg edProg) throws Exception{ this.edProg=edProg; Preferences.setAutoSave(false); parse();}
	
	// this class find Test tag and change it with the content according to the object and its type
	void parse() throws Exception{
		
		
		for (int i=0; i<edProg.tabs.getTabCount(); i++){
			
			String name=edProg.tabs.getTitleAt(i);			
			Editor editor=edProg.tabs.getEditor(name);
			String text[]=edProg.getDocumentByLines(name, Editor.EDJavaType.ALL);
			
			CustomPopup cp=new CustomPopup(editor.getObjectType());
			String code="";
			
			for (int j=0; j<text.length; j++){
				
				// Each line up to "</Test>" is a key such as "button->x". It may carry a one-digit
				// count prefix, as in "[2]button->x".
				if (text[j].startsWith("<Test>")) {
					
					j++;
					while (j<text.length && !text[j].startsWith("</Test>")){
						
						String key=text[j]; // in case there are more than one variable (objects) add, name to be proceeded with specific number
						int variableCount=1;
						
						// get variable number and remove it from key
						if (text[j].startsWith("[")){
							
							// Only one digit is read, and the key starts at index 3. So
							// "[2]button->x" gives count 2 and key "button->x".
							variableCount=Integer.valueOf(text[j].substring(1, 2));
							key=key.substring(3);
						}
						
						int typePos=key.indexOf("->");
						// The text before "->" must name a ControlType. If it does not, valueOf
						// throws.
						String type=key.substring(0, typePos).toUpperCase(); // find respective BaseControl type object
						
						if (cp.getDictPopup(key)==null) throw new Exception("Test.parse\nCan't find key: "+ key);
						code="\n"+cp.getDictPopup(key)+"\n";
						
						List<String> varNames=new ArrayList<String>();
						
						// Several instances fill placeholders <1> through <n> in order. A single
						// instance fills "<>".
						if (variableCount!=1){
							
							for (int k=0; k<variableCount; k++){
								
								String instanceName=Variables.createName(BaseControl.ControlType.valueOf(type));
								varNames.add(instanceName);
								code=code.replace("<"+String.valueOf(k+1)+">", instanceName); // set name to variables in code according its variable number
							}
						
						} else {

							String instanceName=Variables.createName(BaseControl.ControlType.valueOf(type));
							varNames.add(instanceName);
							if (instanceName!=null) code=code.replace("<>", instanceName); // set name to generic variables
						}
						
						j++;
						
						if (j<text.length && text[j].trim().equals("<Props>")) {
							j++;
							
							for (; j<text.length; j++){
								
								if (text[j].trim().equals("</Props>")) break;
								
								if (variableCount==1)
									code=code+text[j].replace("<>", varNames.get(0)).trim()+"\n";
								else {
									
									// Only the first <digit> found in a line picks the variable.
									// Lines with no placeholder are dropped.
									int varNum=0; // default 0, set to variable number
									Pattern pattern=Pattern.compile("<([1-9])>");
									Matcher matcher=pattern.matcher(text[j]);
									
									if (matcher.find()){
										
										varNum=Integer.valueOf(matcher.group(1));
										code=code+text[j].replace("<"+matcher.group(1)+">", varNames.get(varNum-1)).trim()+"\n";
									}
								}
							}
							
							// This skips the "</Props>" line. With no Props block, j already
							// points at the next key.
							j++;
						}
						
						// Each key's code is built fresh and appended near the end of the
						// document.
						editor.insert(code, editor.getText().length()-1); // insert it before the last character of the document
					}
				}
			}
		}
	}
	String createInstanceName(String s, BaseControl.ControlType controlType){
		
		String instanceName=Variables.createName(controlType);
		if (instanceName!=null) return s.replace("<>", instanceName);
		return s;
	}
	
	String createInstanceName(String s, BaseControl.ControlType controlType, int variableCount){
		
		for (int i=0; i<variableCount; i++){
			
			String instanceName=Variables.createName(controlType);
			s=s.replace("<"+String.valueOf(i+1)+">", instanceName);
		}
		return s;
	}
	
}
