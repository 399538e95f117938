package ed.edmain.html;

import ed.edmain.ProjData;
import ed.edmain.compile.BlockCode;
import ed.edmain.compile.ParseFunc;
import ed.edmain.compile.StringBuilderLineIndex;
import ed.edmain.compile.codedefines.DefineClose;
import ed.edmain.preferences.Preferences;
import ed.edmain.tree.NodeRec;
import ed.edmain.tree.Tree;
import ed.edmain.userinfo.UserInfo;
import ed.edprog.EDProg;
import ed.edprog.Editor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

public class CompileFileWeb
{
	StringBuilderLineIndex stringBuilder = new StringBuilderLineIndex();	// all code for Web
	DefineGlobalWeb defineGlobalWeb;
	DefineClose defineClose;

	EDProg edProg;
	Tree tree;
	ArrayList<String> rootElements = new ArrayList<>();

	String pageDefaultColor = "Color.WHITE";
	String edWebVersion;
	String serverVersion;
	Html.HTMLTestOptions options = Html.HTMLTestOptions.Full; // test options
	String fontVariables = "";	// string to store variables where list of fonts and style is stored
	List<String> allNames = new ArrayList<>();

	
	/** Initializations for JavaScript compile. */
	String initStr = String.join("\n",
			"import {UserInfo, UserData} from '../../../edWeb/<>/libInt/UserInfo.js';",
			"import {ExperimentBuild} from '../../../edWeb/<>/libInt/ExperimentBuild.js';",
			"import {Page} from '../../../edWeb/<>/libInt/controls/Page.js';",
			"import {TextControl, Font} from '../../../edWeb/<>/libInt/controls/TextControl.js';",
			"import {TextInputControl} from '../../../edWeb/<>/libInt/controls/TextInputControl.js';",
			"import {TextLeftRightControl} from '../../../edWeb/<>/libInt/controls/TextLeftRightControl.js';",
			"import {RatingControl} from '../../../edWeb/<>/libInt/controls/RatingControl.js';",
			"import {GraphicsControl} from '../../../edWeb/<>/libInt/controls/GraphicsControl.js';",
			"import {GraphicsContainerControl} from '../../../edWeb/<>/libInt/controls/GraphicsContainerControl.js';",
			"import {PictureControl} from '../../../edWeb/<>/libInt/controls/PictureControl.js';",
			"import {VideoControl} from '../../../edWeb/<>/libInt/controls/VideoControl.js';",			
			"import {Timing} from '../../../edWeb/<>/libInt/Timing.js';",
			"import {UserList} from '../../../edWeb/<>/libInt/controls/UserList.js';",			
			"import {BaseControl} from '../../../edWeb/<>/libInt/controls/BaseControl.js';",
			"import {BaseControlInt} from '../../../edWeb/<>/libInt/controls/BaseControlInt.js';",
			"import {SoundControl} from '../../../edWeb/<>/libInt/controls/SoundControl.js';",
			"import {SliderControl} from '../../../edWeb/<>/libInt/controls/SliderControl.js';",
			"import {Code} from '../../../edWeb/<>/libInt/controls/Code.js';",
			"import {Graphics} from '../../../edWeb/<>/libInt/Graphics.js';",
			"import {RecordControl} from '../../../edWeb/<>/libInt/controls/RecordControl.js';",
			"import {VUControl} from '../../../edWeb/<>/libInt/controls/VUControl.js';",
			"import {HtmlPage} from '../../../edWeb/<>/libInt/controls/HtmlPage.js';",
			"import {SelectionControl} from '../../../edWeb/<>/libInt/controls/SelectionControl.js';",
			"import {MultiSelectionControl} from '../../../edWeb/<>/libInt/controls/MultiSelectionControl.js';",
			"import {DropDownControl} from '../../../edWeb/<>/libInt/controls/DropDownControl.js';",
			"import {ButtonControl} from '../../../edWeb/<>/libInt/controls/ButtonControl.js';",
			"import {ProgressControl} from '../../../edWeb/<>/libInt/controls/ProgressControl.js';",
			"import {Color} from '../../../edWeb/<>/libInt/tools/Color.js';",
			"import {RectangleD} from '../../../edWeb/<>/libInt/tools/RectangleD.js';",
			"import {String, Integer, Double, Character} from '../../../edWeb/<>/libInt/tools/Conversions.js';",
			"import {Results} from '../../../edWeb/<>/libInt/Results.js';",
			"import {Tools} from '../../../edWeb/<>/libInt/Tools.js';",
			"import {Table} from '../../../edWeb/<>/libInt/Table.js';",
			"import {CDI} from '../../../edWeb/<>/libInt/cat/cdi/CDI.js';",
			"import {Debug} from '../../../edWeb/<>/libInt/Debug.js';",
			"",
			""
			);
	
	public CompileFileWeb(EDProg edProg, Tree tree, String edWebVersion, String serverVersion)
	{
		this.edProg = edProg;
		this.tree = tree;
		this.edWebVersion = edWebVersion;
		this.serverVersion = serverVersion;
		defineGlobalWeb = new DefineGlobalWeb(edProg, stringBuilder);
		allNames.clear();
	}
	
	public void setOptions(Html.HTMLTestOptions options)
	{
		this.options = options;
	}
	
	/** Creates the Experiment part of the experiment. 
	 * @throws Exception On error
	 * @return String with Experiment string
	 */
	String getExperimentStr() throws Exception
	{
		String s;
		s = String.join("\n",
				"class Experiment extends ExperimentBuild",
				"{",
				"",
				"   constructor({serverVersion, edWebVersion})",
				"   {",
				"      super(serverVersion, edWebVersion);",
				"      this.setParent(this);",
				"      this.events.setExitKey(\"{ESCAPE}\");\n"
				);
		
		// setRedirectURL is emitted only for a non-empty URL.
		if (ProjData.getRedirectURL().length() > 0)
			s += "      this.setRedirectURL(\"" + ProjData.getRedirectURL() +  "\");\n";
		
		String text = edProg.getDocument("init", Editor.EDJavaType.JS_CODE);	// get Init Section into variable

		// handle fonts
		Pattern pFont = Pattern.compile("(?m)<Font>((.|\\s)*)</Font>");
		Matcher mFont = pFont.matcher(text);
		if (mFont.find())
		{
			// Turns lines such as String titleFont = "Arial Bold"; into this.titleFont = "Arial
			// Bold";. The name must start lower case and be at least two characters long. The
			// value must start with a letter and be at least three characters long. The value must
			// not end in a hyphen, underscore or space. Lines that do not fit are skipped.
			Pattern p = Pattern.compile("(?m)^ *String +([a-z][A-Za-z0-9_]+ *= *\"[A-Za-z][A-Za-z0-9-_ ]+[^-_ ]\" *;).*$");
			Matcher m = p.matcher(String.join("\n", mFont.group(0)));
			while (m.find())
				fontVariables += "this." + m.group(1) + "\n";
		}
			
		// handle web titles
		Pattern p = Pattern.compile("(?m)<WebTitles>((.|\\s)*)</WebTitles>");
		Matcher m = p.matcher(text);
		// The WebTitles content is copied verbatim into the constructor, so it must already be
		// valid JavaScript statements. Without the block, the default English texts are used.
		if (m.find())
		{
			if(m.groupCount( ) > 0)
				s += m.group(1);	// copy WebTitles
		}
		else
		{
			s += String.join("\n",  
					"      this.showBeginText= \"Welcome to this experiment\";",
					"      this.showBeginTitle= \"Participant info\";",
					"      this.showEndText= \"<br><b>Thanks for participating!</b><br>\";",
					"      this.showEndTitle= \"Closing\";",
					"      this.showFinishedText= \"<br><b>Experiment is finished.<br>Browser can be closed.</b><br>\";",
					"      this.showCancelText= \"<br><b>Experiment is cancelled.<br>Browser can be closed.</b><br>\";",
					"      this.showUpdateText= \"Busy updating results to server, please wait.\";",
					"      this.showUpdateTitle= \"Updating to server\";",
					"      this.showSubmitButtonText= \"Submit\";",
					"      this.showCancelButtonText= \"Cancel\";",
					"      this.showDownloadingStimuli= \"Downloading stimuli completed.\";"
					);
		}
		s += "\n";

		s += "      this.setTruncateListsEnabled(" + String.valueOf(ProjData.getTruncateLists()) + ");\n";
		s += "      this.setSelectedResultHeaders(\"" + ProjData.getResultHeadersFromRoot() + "\");\n";
		s += "      this.setResultExtension(Results.Extension." + Preferences.getWebExtension().toString() + ");\n";

		return(s);
	}

	/** Appends the user info, the URL parameter parsing and the start of the user info,
	 * then closes the constructor of the experiment.
	*/
	void appendUserInfo()
	{
		// User info is written only when it is enabled and has at least one entry. URL parsing and
		// startUserInfo are appended either way.
		if ((UserInfo.getSize() != 0) && UserInfo.getUserInfoEnabled())
			stringBuilder.append(UserInfo.getInfoRecAsJSString());
		
		stringBuilder.append("      this.parseURLParameters();\n");
		stringBuilder.append("      this.startUserInfo();\n");
		stringBuilder.append("   }\n\n");	// close constructor
	}

	/** Creates a flat list with all controls in web app. 
	 * If a page or code is referenced more than once, only the first occurrence is added.
	 * @throws Exception On error
	 */
	void createList() throws Exception
	{
		stringBuilder.clear();
		rootElements.clear();

		// The "<>" placeholder in every import path becomes the edWeb version. For example,
		// version 1.2 yields '../../../edWeb/1.2/libInt/Timing.js'.
		stringBuilder.append(initStr.replace("<>", edWebVersion));
		stringBuilder.append(getExperimentStr());
		appendUserInfo();
		// The offset is taken after the Experiment constructor is closed but while the class is
		// still open. addCreateExperiment later inserts createExperiment() and the closing brace
		// of class Experiment here. That insert has to wait until the tree walk has filled
		// rootElements. Everything appended from here on therefore ends up after the Experiment
		// class.
		int offsetExperiment = stringBuilder.length();
		
		// define macro Globals here
		defineGlobalWeb.add(fontVariables);
	
		DefaultMutableTreeNode node = null;
		// The preorder walk visits a list before its children. So a List_ class is written before
		// the classes its constructor instantiates.
		Enumeration<?> e = tree.getRoot().preorderEnumeration();

		while (e.hasMoreElements())
		{
			node = (DefaultMutableTreeNode)e.nextElement();
			if (node == tree.getRoot())
				continue;
			NodeRec nodeRec = (NodeRec)node.getUserObject();

			String parent = "this";
			if (node.getParent() == tree.getRoot())
				parent = "null";
			
			switch(nodeRec.type)
			{
			case LIST:
				// parent only ever holds the literal "this" or "null". Literals are interned, so
				// the identity comparison picks out direct children of the root.
				if (parent == "null")
					rootElements.add("      this.flow.addList(new List_" + nodeRec.name + "(this, null, globals));\n"); 

				ArrayList<String> childrenOfList = new ArrayList<String>();
				if (node.getChildCount() > 0)
				{
					Enumeration<?> element = node.children();
						
					while (element.hasMoreElements())
					{
		                DefaultMutableTreeNode tn = (DefaultMutableTreeNode)element.nextElement();
		                NodeRec nr = (NodeRec)tn.getUserObject();

		            	// Allowed child types are LIST, PAGE, CODE and HTML. Any other type aborts
		            	// the compile. HTML children are created as Page_, because addPage names
		            	// HtmlPage subclasses Page_ as well.
		            	switch(nr.type)
			            {
			            case LIST:
			    			childrenOfList.add("this.add(new List_" + nr.name + "(experiment, this, globals));\n");
			            	break;

			            case PAGE:
			    			childrenOfList.add("this.add(new Page_" + nr.name + "(experiment, this, globals));\n");
			            	break;
			            	
			            case CODE:
			    			childrenOfList.add("this.add(new Code_" + nr.name + "(experiment, this, globals));\n");
			            	break;
			            	
			            case HTML:
			    			childrenOfList.add("this.add(new Page_" + nr.name + "(experiment, this, globals));\n");
			            	break;

						default:
							throw new AssertionError("CompileFileWeb, createList: " + nr.type);
			            }
					}
				}
				addList(nodeRec.name, childrenOfList);
				break;

			case PAGE:
				// A page or code name is emitted as a class only on its first occurrence, tracked
				// in allNames. A repeated occurrence at root level is added to the flow again only
				// if the tree lists it as a linked node. Repeated HTML nodes are never added
				// again.
				if (allNames.contains(nodeRec.name) == false)
				{
					if (parent == "null")
						rootElements.add("      this.flow.addPage(new Page_" + nodeRec.name + "(this, null, globals));\n"); 
					addPage(nodeRec.name, false);
				}
				else
					if (parent == "null" && tree.getLinkedNodes().containsKey(nodeRec.name)) // add linked controls to experiment
						rootElements.add("      this.flow.addPage(new Page_" + nodeRec.name + "(this, null, globals));\n"); 
				break;
				
			case CODE:
				if (allNames.contains(nodeRec.name) == false)
				{
					if (parent == "null")
						rootElements.add("      this.flow.addCode(new Code_" + nodeRec.name + "(this, null, globals));\n"); 
					addCode(nodeRec.name);
				}
				else
					if (parent == "null" && tree.getLinkedNodes().containsKey(nodeRec.name)) // add linked controls to experiment
						rootElements.add("      this.flow.addCode(new Code_" + nodeRec.name + "(this, null, globals));\n"); 
				break;
				
			case HTML:
				if (allNames.contains(nodeRec.name) == false)
				{
					if (parent == "null")
						rootElements.add("      this.flow.addPage(new Page_" + nodeRec.name + "(this, null, globals));\n"); 
					addPage(nodeRec.name, true);
				}
				break;

			default:
				break;
			}			
		}
		// This must follow the loop, because rootElements is only complete once every node has
		// been visited.
		addCreateExperiment(offsetExperiment);
		
		// This is the last statement of the output. It instantiates the Experiment with both
		// version strings.
		String endStr = "var experiment = new Experiment({serverVersion: \"" + serverVersion + "\", edWebVersion: \"" +  edWebVersion + "\"});";			 
		stringBuilder.append(endStr);	
	}

	/** Add the createExperiment() function, that creates a pool that holds all lists and pages of the web app.
	 * @param offset Offset/index to add the createExperiment function/string
	 */
	void addCreateExperiment(int offset)
	{
		StringBuilderLineIndex sb = new StringBuilderLineIndex();

		sb.append("   createExperiment()\n");
		sb.append("   {\n");
		sb.append("      let globals= new Globals(this);\n");
		for (String s : rootElements)
			sb.append(s);			// add all items at root level here to this.flow.
		sb.append("   }\n");	// end of createExperiment
		sb.append("}\n");
		sb.append("\n");
		
		// Inserting at the saved offset places createExperiment() inside class Experiment, ahead
		// of the List_, Page_ and Code_ classes appended during the walk.
		stringBuilder.insert(offset, sb);
	}

	/** Parses the page part of the page/code and add "this." to variables such as labels and texts.
	 * @param code String array of code.
	 * @return String that is edited.
	 */
	public String parsePage(String[] code)
	{
		String s = String.join("\n", code);			// join the lines with LF (\n)

		List<String> variables = new ArrayList<String>();
		String t =  s;
		
		// find variable such as labels and texts
		Pattern p = Pattern.compile("(?m)^\\s*(this\\.)?([A-Z]+[A-Za-z]*Control\\s+)?(([a-z]+[A-Za-z0-9_]*)\\s*=\\s*new\\s*[A-Z]+[A-Za-z]*Control[^;]+;)");
		// Matches control assignments with an optional leading "this." and an optional control
		// type. Group 3 is the assignment itself and group 4 is the variable name.
		Matcher m = p.matcher(s);
		while (m.find())
		{
			if(m.groupCount() == 4)			// should be 4 (group 0=total string)
			{
				if (m.group(1) == null)
				{
					// The whole trimmed match, including any type, is replaced by "this." plus the
					// bare assignment. For example, TextControl label = new TextControl(10, 20);
					// becomes this.label = new TextControl(10, 20);. String.replace changes every
					// identical occurrence.
					String subStr = s.substring(m.start(), m.end()).trim();
					// if no this. was found, add it
					t = t.replace(subStr, "this." + m.group(3));
				}
				variables.add(m.group(4));
			}
		}
	
		// add "this."
		for (String v : variables)
		{
			// Names match [a-z][A-Za-z0-9_]*, so they hold no regex metacharacters. Only uses
			// followed by "." or ")" get the prefix, for example label.setText("x") becomes
			// this.label.setText("x"). The lookbehind keeps existing this.label from being
			// prefixed twice.
			Pattern p2 = Pattern.compile("(?<!this\\.)\\b" + v + "(?=(\\)|\\.))");		// search for variables not preceded by "this." and followed by ) or . 
			Matcher m2 = p2.matcher(t);
			if (m2.find())
				t = m2.replaceAll("this." + v);
		}
	
		// The ED to JavaScript text conversion runs only after the "this." rewriting.
		t = TextConversion.replaceEDtoJS(t);
		
		return(t);
	}

	/** Adds page to web application.
	 * @param name Name of page to add
	 * @param isHtml True if page is an html page; false for edprog page
	 * @throws Exception On error
	 */
	void addPage(String name, boolean isHtml) throws Exception
	{
		allNames.add(name);
		String extendsStr = "Page";
		if (isHtml)
			extendsStr = "HtmlPage";
		
		StringBuilderLineIndex sb = new StringBuilderLineIndex();
		sb.append("class Page_" + name + " extends " + extendsStr + "\n");
		sb.append("{\n");
		sb.append("   constructor(experiment, parent, globals)\n");
		sb.append("   {\n");
		sb.append("      super(\"" + name + "\", experiment, parent);\n");
		sb.append("      this.globals = globals;\n");		
		sb.append("      this.pageParent = this;\n");
		
		// Only the LoadOnly test option adds setTestLoadOnly to the page constructor. setOptions
		// must therefore be called before createList.
		if (options == Html.HTMLTestOptions.LoadOnly)
			sb.append("      this.setTestLoadOnly(0);\n");
		
		sb.append("   }\n");
		sb.append("\n");
		sb.append("   load()\n");
		sb.append("   {\n");

		// The constructor is closed and load() is opened before the page code is appended. The
		// page's plain code lines thus form the body of load().
		stringBuilder.append(sb);
		
		String[] text = edProg.getDocumentByLines(name, Editor.EDJavaType.JS_CODE);		// get jsCode into array, to get functions
		ParseFunc parseFunc = new ParseFunc(text);
		String pageStr = parsePage(parseFunc.getCode());
	
		stringBuilder.append(pageStr);
		
		// save index
		int startIndex = parseFunc.getCode().length;
		
		// load() must be closed before the event functions, which are written as sibling methods.
		// The class brace follows after them.
		stringBuilder.append("\n   }\n");
		
		// functions
		setFuncsStrings(parseFunc.getFuncDict(), name, startIndex);
		
		sb.setLength(0);
		sb.append("}\n");
		sb.append("\n");
		stringBuilder.append(sb);
	}

	/** Adds code object to web application. A code string is generated from js code.
	 * @param name Name of page to add
	 * @throws Exception On error
	 */
	void addCode(String name) throws Exception
	{
		allNames.add(name);
		StringBuilderLineIndex sb = new StringBuilderLineIndex();
		sb.append("class Code_" + name + " extends Code\n");
		sb.append("{\n");
		sb.append("   constructor(experiment, parent, globals)\n");
		sb.append("   {\n");
		sb.append("      super(\"" + name + "\", experiment, parent);\n");
		sb.append("      this.globals = globals;\n");		
		sb.append("      this.pageParent = this;\n");
		sb.append("   }\n");
		sb.append("\n");
		sb.append("   load()\n");
		sb.append("   {\n");

		stringBuilder.append(sb);
		
		String[] text = edProg.getDocumentByLines(name, Editor.EDJavaType.JS_CODE);		// get jsCode into array, to get functions
		ParseFunc parseFunc = new ParseFunc(text);
		String pageStr = parsePage(parseFunc.getCode());
	
		stringBuilder.append(pageStr);
		
		// save index
		int startIndex = parseFunc.getCode().length;
		
		stringBuilder.append("\n   }\n");
		
		// functions
		setFuncsStrings(parseFunc.getFuncDict(), name, startIndex);
		
		sb.setLength(0);
		sb.append("}\n");
		sb.append("\n");
		stringBuilder.append(sb);
	}
	
	/** Appends the event functions (Init, AfterInit, Frame, BeforeFinish, Finish) converted to JavaScript methods.
	 * @param funcs Array/list of function strings
	 * @param name Name of page/list/code
	 * @param startIndex Where to start the extraction of functions. 
	 */	
	public void setFuncsStrings(Map<String, BlockCode> funcs, String name, int startIndex)
	{
		StringBuilderLineIndex sb;
		
		// Only Init, AfterInit, Frame, BeforeFinish and Finish become methods, each block
		// converted from ED to JavaScript. Other keys are dropped. Methods appear in the map's
		// iteration order.
		for (Map.Entry<String, BlockCode> entry: funcs.entrySet())
		{
			switch (entry.getKey())			// get name of functions/events
			{
			case "Init": 
				sb = new StringBuilderLineIndex();
				sb.append("\n");
				sb.append("   initFunc()\n");
				sb.append("   {\n");
				sb.append(TextConversion.replaceEDtoJS(String.join("\n", entry.getValue().block)));
				sb.append("\n");
				sb.append("   }\n");
				stringBuilder.append(sb);
				break;

			case "AfterInit": 
				sb = new StringBuilderLineIndex();
				sb.append("\n");
				sb.append("   afterInitFunc()\n");
				sb.append("   {\n");
				sb.append(TextConversion.replaceEDtoJS(String.join("\n", entry.getValue().block)));
				sb.append("\n");
				sb.append("   }\n");
				stringBuilder.append(sb);
				break;

			case "Frame": 
				sb = new StringBuilderLineIndex();
				sb.append("\n");
				sb.append("   frameFunc()\n");
				sb.append("   {\n");
				sb.append(TextConversion.replaceEDtoJS(String.join("\n", entry.getValue().block)));
				sb.append("\n");
				sb.append("   }\n");
				stringBuilder.append(sb);
				break;

			case "BeforeFinish": 
				sb = new StringBuilderLineIndex();
				sb.append("\n");
				sb.append("   beforeFinishFunc()\n");
				sb.append("   {\n");
				sb.append(TextConversion.replaceEDtoJS(String.join("\n", entry.getValue().block)));
				sb.append("\n");
				sb.append("   }\n");
				stringBuilder.append(sb);
				break;

			case "Finish": 
				sb = new StringBuilderLineIndex();
				sb.append("\n");
				sb.append("   finishFunc()\n");
				sb.append("   {\n");
				sb.append(TextConversion.replaceEDtoJS(String.join("\n", entry.getValue().block)));
				sb.append("\n");
				sb.append("   }\n");
				stringBuilder.append(sb);
				break;

			default:
				break;
			}
		}
	}
	
	/** Adds functions to page 
	 * @param funcs Array/list of function strings
	 * @param name Name of page/list/code
	 * @param startIndex Where to start the extraction of functions. 
	 */
	void addFuncs(Map<String, BlockCode> funcs, String name, int startIndex)
	{
		StringBuilderLineIndex sb;
		
		for (Map.Entry<String, BlockCode> entry: funcs.entrySet())
		{
			switch (entry.getKey())			// get name of functions/events
			{
			case "Init": 
				sb = new StringBuilderLineIndex();
				sb.append("    @Override\n");
				sb.append("    public void initFunc() throws Exception\n");
				sb.append("    {\n");

				for (int i = 0; i < entry.getValue().block.length; i++)
				{
					sb.append(entry.getValue().block[i] + "\n");
				}
				sb.append("    }\n");
				sb.append("\n");
				stringBuilder.append(sb);
				break;

			case "Frame": 
				sb = new StringBuilderLineIndex();
				sb.append("    @Override\n");
				sb.append("    public void frameFunc() throws Exception\n");
				sb.append("    {\n");

				for (int i = 0; i < entry.getValue().block.length; i++)
				{
					sb.append(entry.getValue().block[i] + "\n");
				}
				sb.append("    }\n");
				sb.append("\n");
				stringBuilder.append(sb);
				break;

			case "Finish": 
				sb = new StringBuilderLineIndex();
				sb.append("    @Override\n");
				sb.append("    public void finishFunc() throws Exception\n");
				sb.append("    {\n");

				for (int i = 0; i < entry.getValue().block.length; i++)
				{
					sb.append(entry.getValue().block[i] + "\n");
				}
				sb.append("    }\n");
				sb.append("\n");
				stringBuilder.append(sb);
				break;

			default:
				break;
			}
		}
	}

	/** Adds list to web application. It creates objects of type UserList from flat list created by createList.
	 * @param name Name of list
	 * @param childrenOfList List array of children of list. Children can be UserList, Page, and Code. 
	 * @throws Exception On error
	 */
	void addList(String name, ArrayList<String> childrenOfList) throws Exception
	{
		StringBuilderLineIndex sb = new StringBuilderLineIndex();
		
		sb.append("class List_" + name + " extends UserList\n");
		sb.append("{\n");
		sb.append("   constructor(experiment, parent, globals)\n");
		sb.append("   {\n");
		sb.append("     super(\"" + name + "\", experiment, parent);\n");
		sb.append("     this.globals = globals;\n");
		sb.append("     this.listParent = this;\n");
		// The list constructor is left open here. The list's own code and the child creation lines
		// both go into it before it is closed.
		stringBuilder.append(sb);

		ParseFunc parseFunc = new ParseFunc(edProg.getDocumentByLines(name, Editor.EDJavaType.JS_CODE));
		String pageStr = parsePage(parseFunc.getCode());
	
		stringBuilder.append(pageStr);
		
		// save index
		int startIndex = parseFunc.getCode().length;

		// add children
		sb.setLength(0);
		sb.append("\n");
		for (int i = 0; i < childrenOfList.size(); i++)
		{
			// Each child line passes the constructor's experiment parameter and the list itself as
			// parent. Root lists receive the Experiment and null instead.
			sb.append(childrenOfList.get(i));
		}
		sb.append("   }\n");

		stringBuilder.append(sb);
		
		// functions
		setFuncsStrings(parseFunc.getFuncDict(), name, startIndex);

		sb.setLength(0);
		sb.append("}\n");
		sb.append("\n");
		stringBuilder.append(sb);
	}
}
