/*
 * Records a located text span with a global start point, a line-relative span and a line number,
 * and computes its length once at construction.
 */
package cyvavo.engine.utils.textTools.concordance;

import java.awt.Point;

//==================================================================================
public class SearchRec {
    //-------------------------------------------------------------------------------
    public Point globalStart;
    /**
     * Its x and y are used as the first and last positions of the span, both inclusive.
     */
    public Point relativeStart;
    public int lineNum, length;
    //-------------------------------------------------------------------------------
    public SearchRec(Point globalStart, Point relativeStart, int lineNum) { 
        this.globalStart = globalStart;
        this.relativeStart = relativeStart;
        this.lineNum = lineNum;
        // Both ends count, so x=3 and y=7 give a length of 5; later edits to relativeStart do not
        // update length.
        this.length = relativeStart.y - relativeStart.x + 1;
    }
}
