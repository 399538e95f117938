/*
 * Ranking helpers for item selection in which each sort returns item indices in ascending order of
 * a per-item score, so index 0 is the preferred item; getNonAdministered then removes the items
 * already given and keeps that order.
 */
package cyvavo.engine.cat.cdi;

import cyvavo.engine.utils.Matrix;

import java.util.ArrayList;
import java.util.Arrays;

public class Simulation
    {    
    public static Integer[] sortByInfo( Matrix items, double est_theta )
        {
        Integer[] ordered_items;
        if( IRT.detect_model( items ) != 1 )
            {
            double[] f = IRT.inf_hpc( new double[]{ est_theta }, items );
            // Negating the information makes the ascending sort put the most informative item
            // first.
            for( int row = 0; row < f.length; row++ ){ f[ row ] *= -1; }
            ordered_items = Matrix.sortVectorByIndices( f ); // lowest  values!
            }
        else
            ordered_items = sortByB( items, est_theta );
        return ordered_items;
        }
    
    public static Integer[] sortByB( Matrix items, double est_theta )
        {
        double[] v = items.getVector( 1 );
        for( int row = 0; row < v.length; row++ )
            v[ row ] = Math.abs( v[ row ] - est_theta );
        return Matrix.sortVectorByIndices( v );
        }
    
    /**
     * Overwrites the caller's array with the distances. Example: values 0.5 and -1 with est_theta
     * 0 become 0.5 and 1, so item 0 ranks first.
     */
    public static Integer[] sortByB( double[] v, double est_theta )
        {
        for( int row = 0; row < v.length; row++ )
            v[ row ] = Math.abs( v[ row ] - est_theta );
        return Matrix.sortVectorByIndices( v );
        }
    
    public static Integer[] getNonAdministered( Integer[] item_indices, Integer[] administered_item_indices )
        {
        ArrayList<Integer> itemAL = new ArrayList(Arrays.asList(item_indices));
        ArrayList<Integer> adminAL = new ArrayList(Arrays.asList(administered_item_indices));
        itemAL.removeAll(adminAL);       
        return itemAL.toArray(new Integer[0]);
        }
    }
