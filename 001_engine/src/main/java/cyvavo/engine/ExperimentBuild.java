/*
 * Runs one experiment from setup to process exit. setup builds Debug, Timing, Flow and Results,
 * collects user data, and only then creates the graphics and the Events wrapped around them.
 * startExperiment calls the createExperiment hook, advances the flow and blocks in the graphics
 * render loop; the save and quit methods end that loop by marking graphics finished, after which
 * cleanup and exit run. URL parameters and the truncation length are static, so every instance
 * shares them. setup must run before startExperiment, because results and graphics are created
 * there.
 */
package cyvavo.engine;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.SoundControl;
import cyvavo.engine.graphics.Graphics;
import cyvavo.engine.graphics.IGraphics;
import cyvavo.engine.graphics.openglnanovg.GraphicsNanoVG;
import cyvavo.engine.userdata.UserData;
import cyvavo.engine.userdata.UserDataDialog;
import cyvavo.engine.userdata.UserInfoRec;
import cyvavo.engine.utils.ColorB;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.lwjgl.system.Platform;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 *
 * Base class of an experiment. It holds the setup, flow, graphics and
 * results of an experiment.
 * 
 */

public class ExperimentBuild {
    public Debug debug;
    public Flow flow;
    public ExperimentBuild experiment;
    public IGraphics graphics;
    public Events events;
    public Results results;
    Timing timing;
    
    ColorB pageColor;
    
    String fileName;
    
    static Map< String, String> urlParameters;
    
    public JFrame frame;
    
    boolean userDataNeeded = false;
    
    boolean truncateListsEnabled = true;
    static int truncateListsToValue = -1;
    
    public boolean setup( ExperimentBuild _experiment, String _fileName, UserData _userData ) throws Exception {
        experiment = _experiment;
        fileName = _fileName;
        
        debug = new Debug();
        timing = new Timing();
        flow = new Flow( this );
                
        // Results must exist before setUserData, which adds the collected answers to it.
        results = new Results( this, _fileName, Results.SavingOptions.ONTHEFLY );
        
        // On a refused or cancelled dialog, setup returns false before any graphics or events are
        // created.
        if( setUserData( _userData ) ) {
            // Runs after setUserData so that the subject entry can already be read.
            setTruncateLists();
            
            setupGraphics( _userData );

            events = new Events( graphics );
        }
        else {
            return false;
        }

        return true;
    }
    
    public void setupGraphics( UserData userData ) throws Exception {

        // On macOS AWT is made headless, and user input and error dialogs there go through
        // TinyFileDialogs instead of Swing.
        if( Platform.get() == Platform.MACOSX ) {
            System.setProperty("java.awt.headless", "true");
        }
        
        // Only the OPENGL_NVG driver assigns graphics here.
        switch( Graphics.getGraphicsDriver() ) {
            case OPENGL_NVG:
                graphics = new GraphicsNanoVG( this, flow );
                break;
            default:
                break;
        }
        
        // Passes true when debug output is being buffered internally.
        graphics.init( Debug.getDebugAction() == Debug.DebugAction.INTERNAL );

        // Static hand-off, so every control draws through the graphics object created here.
        BaseControl.graphics = graphics;
        
    }

    /**
     * A null _userData asks nothing and returns true; otherwise false means the user did not
     * complete input.
     */
    public boolean setUserData( UserData _userData ) throws Exception {
        if( _userData != null ) {
            if( Platform.get() == Platform.MACOSX ) {
                try {
                    LinkedHashMap<String,String> resultsAr = new LinkedHashMap<String,String>();
                    for (Map.Entry<String, UserInfoRec> uir : _userData.userInfo.entrySet()) {
                        ShowUserDialogs usd = new ShowUserDialogs( uir.getValue() );
                        // Each question runs on its own thread joined at once, so questions appear
                        // one at a time and this call blocks until each is answered.
                        Thread t = new Thread( usd );
                        t.start();
                        t.join();
                        // One unanswered question aborts the whole setup, and the answers gathered
                        // so far are discarded.
                        if( usd.getValue() == null )
                            return false;
                        // Answers are stored under each record's variable name, in the iteration
                        // order of userInfo.
                        resultsAr.put( uir.getValue().variable, usd.getValue() );
                    }
                    
                    UserData.userData = resultsAr;
                    results.addUserInfo( resultsAr );
                }
                catch( Exception ex ) {
                    throw( ex );
                }
            }
            else {
                if( _userData.showDialog() != UserDataDialog.DialogResult.Ok )
                    return false;
                results.addUserInfo(UserData.userData);
            }
        }
        return true;
    }

    public void setSubject(String subject) {
        UserData.setItem( "subject", subject );
    }
    
    public void setSubject( int subject ) {
        UserData.setItem( "subject", String.valueOf( subject ) );
    }

    public void setTruncateListsEnabled( boolean val ) {
        truncateListsEnabled = val;
    }

    // A subject number above 1000 gives the length lists are truncated to.
    public void setTruncateLists() {
        try{
            if( truncateListsEnabled == false )
                return;
            int val = Integer.valueOf( UserData.userData.get( "subject" ) ).intValue();
            
            // For example subject 1025 truncates lists to 25; subject 1000, a missing subject or a
            // non-numeric subject leaves the previous static value, which starts at -1.
            if( val > 1000 )
                truncateListsToValue = val - 1000;
        }catch( Exception ex ) { }
    }
    
    public int getTruncateListValue() {
        return truncateListsToValue;
    }

    public void preloadFonts() throws Exception {
    }

    public void graphicsCleanup() throws Exception {
        graphics.setFinished( true );
        graphics.cleanup();
    }
    
    public void setParent( ExperimentBuild _experiment ) {
        this.experiment = _experiment;
    }

    public void setPageColor( Color c ) {
        pageColor = new ColorB( c );
    }
    
    public ColorB getPageColor() {
        return pageColor;
    }
    
    public void startExperiment() throws Exception {
        // When user data is still needed, createExperiment is not called here and the flow is not
        // advanced.
        if( userDataNeeded )
            Flow.setStatus( Flow.Status.USERDATA );
        else {
            createExperiment();
            Flow.setStatus( Flow.Status.RUNNING );
            flow.nextObject();
        }
        
        results.createResultPath();
        // Blocks until graphics is marked finished; exit then ends the process, so this method
        // never returns normally.
        graphics.renderLoop();
        graphicsCleanup();
        exit();
    }
    
    public void createExperiment() throws Exception { }

    public void run() { }

    public void showError( Exception ex ) {
        try {
            if( graphics != null )
                graphicsCleanup();
            // Rethrows so that both the original error and a failure during graphics cleanup reach
            // the same dialog code below.
            throw( ex );
        }
        catch( Exception ex2 ) {
            if( Platform.get() == Platform.MACOSX ) {
                try {
                    Thread t = new Thread( new ShowErrorDialog( ex2.getMessage() != null ? ex2.getMessage() : ex2.toString() ) );
                    t.start();
                    t.join();
                }
                catch( Exception ex3 ) { }
            }
            else {
                JFrame frame = new JFrame();
                frame.setAlwaysOnTop( true );
                JOptionPane.showMessageDialog( frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
            }
            // Every error path ends the process through exit.
            exit();
        }
    }
    
    public boolean checkForExit() {
        return graphics.checkForExit();
    }
    
    public void close() throws Exception {
        
    }
    
    public void exit() {
        try {
            close();
        }
        catch( Exception ex ) {
            showError( ex );
        }

        // Exits with status 0 even after an error was shown.
        System.exit( 0 );
    }

    public void cleanup() throws Exception {
        // Skips a second save when save() has already stored the results.
        if( !resultIsSaved )
            results.save();
        results.closeTempFile();
        try {
            if( SoundControl.soundDriver != null ) {
                SoundControl.soundDriver.stop();
                SoundControl.soundDriver.unload();
            }
            // Sits after the sound calls in the same try, so it runs only if they do not throw;
            // errors here are swallowed.
            Debug.flush();
        }
        catch( Exception ex ) { }
    }
    
    public void quitExperiment() throws Exception {
        // Uses the first of flow and graphics that exists, and exits at once when neither does.
        if( flow != null ) {
            flow.jumpToEndOfExperiment();
        }
        else if( graphics != null ) {
            graphics.setFinished( true );
        }
        else {
            exit();
        }
    }
    
    public void quitExperimentWithoutSaving() throws Exception {
        // Closes the temp file and marks the run FINISHED without setting resultIsSaved.
        flow.jumpToEndOfExperiment();
        results.closeTempFile();
        Flow.setStatus( Flow.Status.FINISHED );
        graphics.setFinished( true );
    }
    
    public void quitWithoutSaving() throws Exception {
        results.closeTempFile();
        graphics.setFinished( true );
    }
    
    public boolean resultIsSaved = false;
    
    boolean saveHeaders = false;
    
    public boolean getSaveHeaders() {
        return saveHeaders;
    }
    
    public void setSaveHeaders( boolean value ) {
        saveHeaders = value;
    }
    
    String[] headerList;

    public String[] getHeaderList() {
        return( headerList );
    }
    
    List<String> selectedResultHeaders;
    
    public void setSelectedResultHeaders( String headers ) {
        // A blank string clears the selection, so the getter returns null; entries are split on
        // commas without trimming.
        if( headers.trim().length() == 0 )
            selectedResultHeaders = null;
        else
            selectedResultHeaders = Arrays.asList( headers.split(",") );
    }
    
    public List<String> getSelectedResultHeaders() {
        if( selectedResultHeaders == null )
            return( null );
        else {
            List<String> tmp = new ArrayList<String>();
            for( int i = 0;i < selectedResultHeaders.size(); i++ )
                tmp.add( selectedResultHeaders.get( i ).substring( 5 ) );
            return( tmp );
        }
    }
    
    public void save() throws Exception {
        results.save();
        // Writes one comma-joined line to stderr: the result headers first, then the user-data
        // keys in insertion order.
        if( saveHeaders == true) {
            List<String> headers = new ArrayList<String>();
            headers.addAll( results.getHeaders() );
            LinkedHashMap<String,String> ud = UserData.userData;
            if( ud != null ) {
                for ( String s : ud.keySet() ) {
                    headers.add( s );
                }
            }
            headerList = new String[headers.size()];
            headerList = headers.toArray( headerList );
            System.err.println( String.join(",", headerList) );
            System.err.flush();
        }
        // Marks the results saved and stops the render loop, so startExperiment moves on to
        // cleanup.
        resultIsSaved = true;
        Flow.setStatus( Flow.Status.FINISHED );
        graphics.setFinished( true );
    }
    
    public void setRedirectURL( String _url ) {
        
    }
    
    public String getRedirectURL() {
        return( "" );
    }
    
    public void appendRedirectURL( String text ) {
        
    }
    
    public void setURLParameters( String _urlParam ) throws Exception {
        _urlParam = _urlParam.trim();
        
        // A blank string returns early and keeps any earlier map.
        if( _urlParam.length() == 0 )
            return;
        
        if( _urlParam.startsWith( "?" ) )
            _urlParam = _urlParam.substring( 1 );
        
        String[] params = _urlParam.split("&");
        
        // Replaces the static map for all instances; if a later pair is malformed, the entries
        // before it stay.
        urlParameters = new HashMap<String,String>();
        
        for( String param : params) {
            String[] items = param.split( "=" );

            // For example "?a=1&b=2" gives a=1 and b=2, while "a", "a=1=2" and "a=" (split drops
            // the empty tail) each throw.
            if( items.length != 2 )
                throw( new Exception( "setURLParameters: wrong parameter\n" + param ) );

            urlParameters.put( items[0].trim(), items[1].trim() );
        }
    }
    
    public Map<String,String> getURLParameters() {
        return( urlParameters );
    }
    
    public String getURLParameter( String key ) {
        // Returns "" both when no parameters were set and when the key is absent, so callers
        // cannot tell an empty value from a missing one.
        if( urlParameters != null ) {
            if( urlParameters.containsKey( key ) )
                return( urlParameters.get( key ) );
            else
                return( "" );
        }
        else
            return( "" );
    }
    
    public String getURLParameterByIndex( int index ) {
        // Always returns "", whatever the index.
        return( "" );
    }
    
    /**
     * Holds one input-box answer; a null result makes setUserData return false.
     */
    class ShowUserDialogs implements Runnable {
        UserInfoRec uir;
        String result;
    
        public ShowUserDialogs( UserInfoRec _uir ) {
            uir = _uir;
        }
    
        @Override
        public void run() {
            result = TinyFileDialogs.tinyfd_inputBox( "User Input", uir.question, uir.defaultValue );
        }
    
        public String getValue() {
            return( result );
        }
    }
    
    class ShowErrorDialog implements Runnable {
        String message;

        public ShowErrorDialog( String _message ) {
            // Replaces single quotes with backticks before the message reaches the message box.
            _message = _message.replace("'", "`");
            message = _message;
        }

        @Override
        public void run() {
            TinyFileDialogs.tinyfd_messageBox( "Error", message, "ok", "error", true );
        }
    }
}
