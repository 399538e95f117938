/*
 * Provides process-wide debug output and lookup checks. The static debugAction picks where text
 * goes: writeLine prints only under USER, and writeLineInternal either buffers lines in the static
 * debug list under INTERNAL or prints them under USER_INTERNAL. Buffered lines reach stdout only
 * when flush runs. The Check* helpers look up one element of a map, list or array and compare it
 * with an expected value, returning false for a null container or a missing element.
 */
package cyvavo.engine;

import cyvavo.engine.utils.Tools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Debug {
    
    /**
     * NONE sends nothing anywhere, and neither does an unset (null) action; USER_INTERNAL prints
     * internal lines but not writeLine lines.
     */
    public enum DebugAction {
        NONE,
        USER,
        INTERNAL,
        USER_INTERNAL
    }
    
    /**
     * Filled only under INTERNAL; flush prints it but never empties it.
     */
    static ArrayList<String> debug = new ArrayList<>();
    
    /**
     * Static and null until set, so all instances share one mode and nothing is written before a
     * mode is chosen.
     */
    static DebugAction debugAction;
    
    static boolean useDebug = false;
    
    public Debug() {
        
    }
    
    /**
     * Assigns the static mode, so constructing a second Debug changes output for the whole
     * process.
     */
    public Debug( DebugAction action ) {
        debugAction = action;
    }
    
    public static boolean CheckLength( Object obj, int len ){
        if( Tools.getLength( obj ) == len)
            return true;
        return false;
    }

    /**
     * A stored null returns false even when val is null; otherwise the stored object's equals
     * decides, so an Integer 5 never matches "5".
     */
    public static boolean CheckStr( Object obj, String key, String val ){
        if( obj == null )
            return false;
        if( obj instanceof java.util.Map ){
            if(((Map)obj).get( key) == null )
                return false;
            return ((Map)obj).get(key).equals(val );
        }
        else if(obj instanceof java.util.Hashtable ){
            if(((Hashtable)obj).get( key) == null )
                return false;
            return ((Hashtable)obj).get(key).equals(val);
        }
        return false;
    }

    /**
     * For lists an out-of-range i makes get throw; for String[] an i at or past the length returns
     * false, and Objects.equals lets a null element match a null val.
     */
    public static boolean CheckStr( Object obj, int i, String val ){
        if(obj == null )
            return false;
        if( obj instanceof java.util.List ){
            if(((List)obj).get( i ) == null )
                return false;
            return ((List)obj).get(i).equals(val );
        }
        else if( obj instanceof java.util.ArrayList ){
            if(((ArrayList)obj).get( i ) == null )
                return false;
            return ((String)((ArrayList)obj).get(i)).equals(val );
        }
        else if( obj instanceof java.lang.String[] ){
            if( i >= ((String[])obj).length )
                return false;
            if( java.util.Objects.equals( ((String[])obj)[i], val ) )
                return true;
            return false;
        }
        return false;
    }

    /**
     * A non-null stored value must be an Integer, or the cast throws ClassCastException.
     */
    public static boolean CheckNum( Object obj, String key, int val ){
        if(obj == null )
            return false;
        if( obj instanceof java.util.Map ){
            if(((Map)obj).get( key) == null )
                return false;
            if( ((Integer)((Map)obj).get(key)).intValue() == val)
                return true;
            return false;
        }
        else if(obj instanceof java.util.Hashtable ){
            if(((Hashtable)obj).get( key) == null )
                return false;
            if( ((Integer)((Hashtable)obj).get(key)).intValue() == val )
                return true;
            return false;
        }
        return false;
    }

    /**
     * In the Map branch i is boxed to an Integer key, so a map keyed by strings never matches.
     */
    public static boolean CheckNum( Object obj, int i, int val ){
        if(obj == null )
            return false;
        if( obj instanceof java.util.List ){
            
            if(((List)obj).get( i ) == null )
                return false;
            if( ((Integer)((List)obj).get(i)).intValue() == val )
                return true;
            return false;
        }
        else if( obj instanceof java.util.Map ){
            if(((Map)obj).get( i ) == null )
                return false;
            if( ((Integer)((Map)obj).get(i)).intValue() == val )
                return true;
            return false;
        }
        else if( obj instanceof int[] ){
            if( i >= ((int[])obj).length )
                return false;
            if(((int[])obj)[i] == val )
                return true;
            return false;
        }
        return false;
    }

    /**
     * Only prints the message; execution continues after a failed check.
     */
    public static void Assert(boolean b, String msg ){
        if( b == false )
            System.out.println( "ASSERTION: " + msg );
    }
    
    public static void setDebugAction( DebugAction action ) {
        debugAction = action;
    }
    
    public static DebugAction getDebugAction() {
        return debugAction;
    }
    
    /**
     * Under INTERNAL the line is kept for flush, under USER_INTERNAL it prints at once, and under
     * any other mode it is dropped.
     */
    public static void writeLineInternal( String line ) {
        if( debugAction == DebugAction.INTERNAL ) {
            debug.add( line );
        }
        else if( debugAction == DebugAction.USER_INTERNAL ) {
            System.out.println( line );
        }
    }
    
    public static void writeLineInternal( Object line ) {
        if( debugAction == DebugAction.INTERNAL ) {
            debug.add( String.valueOf( line ) );
        }
        else if( debugAction == DebugAction.USER_INTERNAL ) {
            System.out.println( String.valueOf( line ) );
        }
    }
    
    /**
     * Prints only under USER; USER_INTERNAL does not enable this output.
     */
    public static void writeLine( String line ) {
        if( debugAction == DebugAction.USER ) {
            System.out.println( line );
        }
    }
    
    public static void writeLine( Object line ) {
        if( debugAction == DebugAction.USER ) {
            System.out.println( String.valueOf( line ) );
        }
    }
    
    /**
     * Prints buffered lines in the order they were added; because the list is kept, a second call
     * repeats them.
     */
    public static void flush() {
        if( debugAction == DebugAction.INTERNAL ) {
            for( String s : debug )
                System.out.println( s );
        }
    }
    
}
