/*
 * Static helpers for a Swing desktop program: screen size, file base names, window icons loaded
 * from the classpath, an open-file dialog, conversion between Color values and text, and ending a
 * Page after a delay. The methods share no state and can be called in any order; only openFile
 * reads project data, for its starting folder.
 */
package ed.edmain;

import cyvavo.engine.controls.Page;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.SystemUtils;

public class EDTools {
		
	public static Point getScreenSize(JFrame frame){
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();        
		GraphicsDevice[] allScreens = ge.getScreenDevices();   
		
		int curScrIndex=0;

		// The scale comes from the first screen's default transform, so dividing the display mode
		// by it gives the logical size; for example, 3840 wide at scale 2.0 becomes 1920.
		double scaleX=allScreens[0].getDefaultConfiguration().getDefaultTransform().getScaleX();
		double scaleY=allScreens[0].getDefaultConfiguration().getDefaultTransform().getScaleY();

		//ignore display scaling on Mac
		if (SystemUtils.IS_OS_MAC){
			scaleX=1.0;
			scaleY=1.0;
		}

		int width=(int) (allScreens[curScrIndex].getDisplayMode().getWidth()/scaleX);
		int height=(int)(allScreens[curScrIndex].getDisplayMode().getHeight()/scaleY);
				
		return(new Point(width,height));
	}
	
	/**
	 * Returns raw display-mode pixels of the default screen, with no scaling applied.
	 */
	public static Point getScreenSize(){
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		int width=gd.getDisplayMode().getWidth();
		int height=gd.getDisplayMode().getHeight();
		
		return(new Point(width,height));
	}
	
	public static String getFileNameWithoutExtension(String fileName){

		if (fileName.length()==0)
			return("");
		
		// For "dir/name.txt" the slash is at 3 and the dot at 8, so the result is "name".
		int indexSlash=fileName.lastIndexOf("/");
		int indexDot=fileName.lastIndexOf(".");
		
		// A dot before the last slash, as in "a.b/c", belongs to a folder, so the whole name after
		// the slash is kept.
		if (indexDot==-1 || indexDot<indexSlash)
			indexDot=fileName.length();

		
		if (indexSlash!=0){
			return(fileName.substring(indexSlash+1,indexDot));
		} else {
			fileName.substring(0,indexDot);
			return(fileName);
		}
	}
	
	
	public static void setIconImage(Window window) throws IOException{
		// The leading slash makes the path absolute on the classpath rather than relative to the
		// window class's package.
		InputStream imageInputStream = window.getClass().getResourceAsStream
			      ("/icons/C.png");
		BufferedImage bufferedImage = ImageIO.read(imageInputStream);
			    window.setIconImage(bufferedImage);
	
	}
	
	public static void setIcon(Window window,String path) throws Exception{
		// System class loader paths take no leading slash.
		URL url=ClassLoader.getSystemClassLoader().getResource(path);
		ImageIcon icon=new ImageIcon(url);
		window.setIconImage(icon.getImage());
	}
	
	
	public static String getError(Exception ex){
		// Some exceptions carry no message, so toString supplies at least the class name.
		if (ex.getMessage()!=null)
			return(ex.getMessage());
		else
			return(ex.toString());
	}
	
	
	public static void asyncSleep(Page page,int ms){
		ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
		// The task runs on the executor's own thread after ms milliseconds; the caller returns at
		// once and must not expect the status to have changed yet.
		exec.schedule(new Runnable(){
		    public void run(){
		    	page.status=Page.Status.ENDED;
		    } 
		}, ms, TimeUnit.MILLISECONDS);	
		// By default this shutdown still lets the already-delayed task run, then the thread ends.
		exec.shutdown();
		
	}
	
	public static File openFile(String filterName,String filterExt) throws Exception{
		File fileToOpen=null;

		int result;
		
		JFileChooser jfc= new JFileChooser();
		jfc.setDialogTitle("Open file");
		if (ProjData.getInitialPath()!=null)
			jfc.setCurrentDirectory(new File(ProjData.getInitialPath()));
		
		
		FileNameExtensionFilter filter=new FileNameExtensionFilter(filterName, filterExt);
		jfc.setFileFilter(filter);
		
		result=jfc.showOpenDialog(null);

		// Returns null on cancel, so callers must check for null before using the result.
		if (result!=JFileChooser.APPROVE_OPTION)//cancelled
			return(null);
		 
		fileToOpen=jfc.getSelectedFile();
		
		if (fileToOpen.getName().length()==0){
			throw new Exception("Can't open file, no file name specified.");
		}
		
		return(fileToOpen);
	}
	
	 
	
	//convert Color string to Color property
	public static Color strToColor(String value) 
	{
	    if (value == null) return Color.WHITE;

	    // "Color.red" becomes "red", which then falls through to the field lookup below.
	    if (value.startsWith("Color."))
		    value = value.substring(6);
	    
	    try 
	    {
	        // Accepts hex such as "#FF0000" or "0xFF0000" and plain decimal numbers.
	        return Color.decode(value);
	    } catch (NumberFormatException nfe) { // not a HEX
	        try 
	        {
	            Field f = Color.class.getField(value); // look up field by name
	            	            
	            return (Color) f.get(null); // try to return by name
	        } catch (Exception ex) { // name not exists
	            return Color.WHITE;
	        }
	    }
	}	
	
	public static String colorName(Color c) {
	    // Color declares both lowercase and uppercase constants, so upper-casing gives one form,
	    // such as "RED"; non-Color fields are skipped, and null means no named constant matches.
	    Field[] fields = Color.class.getDeclaredFields();
	    for (Field f : fields) {
	        final Type t = f.getType();
	        if (t.equals(Color.class)) {
	            try {
	                if (f.get(null).equals(c)) {
	                    return f.getName().toUpperCase();
	                }
	            } catch (IllegalArgumentException | IllegalAccessException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return null;
	}
	
}
