package ed.edmain.compile.codedefines;

import ed.edmain.ProjData;
import ed.edmain.tree.NodeRec;

public class ControlInitCode
{
   /**
    * The HTML page defaults accept mouse clicks, but the mouse cannot end the page and no keyboard
    * key is set; this differs from the ordinary page defaults.
    */
   static String pageHtmlInitStr= String.join("\n",
         "this.setDuration(-1);",
         "this.setKeyboard(\"\");",
         "this.setKeyboardCanEndPage(true);",
         "this.setMouseDownEnabled(true);",
         "this.setMouseCanEndPage(false);",
         "this.setValidClicksOnly(false);",
         "this.setBackColor(Color.WHITE);",
         "this.setTransparent(false);",
         "",
         "/*",
         "//flexBlockStart() can be used e.g. to create a left offset: all controls will be left aligned (in example: 50px)",
         "//Flex: flex-start flex-end center baseline stretch",
         "this.flexBlockStart({id:'blockConsent1', flexDirection:'column', flexJustify:'flex-start', flexAlign:'flex-start', margin:'10px 10px 10px 50px'}); //top right bottom left });",
         "//this.flexBlockStart({id:'blockConsent1', flexDirection:'column', flexJustify:'flex-start', flexAlign:'center', margin:'10px 10px 10px 50px'}); //top right bottom left });",
         "",
         "   this.spaceBlock({height:'20px'}); //gves space between controls in vertical direction, height in pixels.",
         "",
         "",
         "   //possible control can go here",
         "",
         "",
         "   this.spaceBlock({height:'20px'}); //gives space between controls in vertical direction, height in pixels.",
         "",
         "",
         "   //possible control can go here",
         "",
         "",
         "   //this.appendHTML(\"<b>Plain html code</b>\"); //this command gives the option to add all kind of existings html commands",
         "",
         "this.flexBlockEnd(); //flexBlock will end here",
         "",
         "this.insertHTML(); //this will insert the temporary code to the page (needed!).",
         "",
         "*/");
   /**
    * The list defaults use random order and load lists/list1.txt.
    */
   static String listInitStr= String.join("\n",
         "this.setRandomization(UserList.Randomization.RANDOM); //RANDOM, SEQUENTIAL",
         "this.loadList(\"lists/list1.txt\");",
         "//this.setListStatus(\"TEST1\");",
         "",
         "");
   static String globalStr= String.join("\n",
         "");
   /**
    * The Font lines must match the declaration pattern in DefineInit.add, otherwise compiling
    * fails; lines commented out with // are skipped there. The <Font> and </Font> tags must start
    * at column zero for ParseFunc to find them.
    */
   static String initStr= String.join("\n",
         "setGraphicsDriver(GraphicsDriver.OPENGL_NVG);",
         "",
         "//setFullScreen(true);",
         "//setScreenWidth(0); //use monitor width resolution",
         "//setScreenHeight(0); //use monitor height resolution;",
         "",
         "setFullScreen(false);",
         "setScreenWidth(800);",
         "setScreenHeight(0);   //0 -> keep aspect ratio, calculate height",
         "", 
         "setVertSync(VertSync.WAIT_1); //OFF = Paint immediately, WAIT_1 = Wait for Vertical Sync",
         "",
         "SoundControl.setSoundDriver(SoundDriver.JAVA_SOUND); //Multiplatform, preferable for webexperiments",
         "//SoundControl.setSoundDriver(SoundDriver.ASIO); //Only for Windows",
         "//SoundControl.setSoundDriver(SoundDriver.PORTAUDIO); //Multiplatform, must be used in combination with setHostApi or setDeviceIndex",
         "//SoundControl.setHostApi(SoundControl.HostApi.COREAUDIO); //For PortAudio --> Windows: WASAPI, ASIO, DIRECTX,  //Mac: COREAUDIO, //Linux: ALSA, JACK",
         "//SoundControl.setDeviceIndex(10); //For PortAudio --> only needed for specific device within same host, see ED->Tools->Sound->Configure->PortAudio Device IDs",
         "",
         "Debug.setDebugAction(Debug.DebugAction.USER); //NONE, USER, INTERNAL, USER_INTERNAL",
         "",
         "",
         "<Font>",
         "   //global variables will automatically be created for all listed fonts which can be referenced in the experiment.",
         "   String font1= \"Roboto-Regular\";",
         "   //String fontJP1= \"NotoSansJP-Regular\"; must be manually downloaded and installed in the folder ./lib/fonts/ ",
         "</Font>",
         "");

   /**
    * A method rather than a constant, so the colour is read when the node is created; if ProjData
    * returned "BLACK", the line would read this.setBackColor(Color.BLACK);.
    */
   static String getPageInitStr()
   {
      return String.join("\n",
         "this.setDuration(-1);",
         "this.setKeyboard(\"{SPACE}\");",
         "this.setKeyboardCanEndPage(true);",
         "this.setMouseDownEnabled(false);",
         "this.setMouseCanEndPage(true);",
         "this.setValidClicksOnly(true);",
         "this.setBackColor(Color." + ProjData.getDefaultBackGroundColorAsString() + ");",
         "this.setTransparent(false);",
         "",
         "");
   }

/**
 * CODE and INTERNAL_CLOSE nodes start empty, and any type not listed here raises an
 * AssertionError.
 */
public static String setInit(NodeRec.ObjectType objectType)
{
   switch (objectType)
   {
      case LIST:
         return listInitStr;
      case PAGE:
         return getPageInitStr();
      case CODE:
      case INTERNAL_CLOSE:
         return "";
      case HTML:
         return pageHtmlInitStr;
      case INTERNAL_GLOBAL:
         return globalStr;
      case INTERNAL_INIT:
         return initStr;
      default:
         throw new AssertionError("ControlInitCode, setInit: " + objectType);
   }
}

}
