/*
 * Picks the next item for an adaptive test by ranking items by distance from the ability estimate
 * and dropping those already given, then prefers the best-ranked item whose column 4 value is
 * below r_max. When IRT.detect_model reports more than 2, the ranking compares est_theta with the
 * values from IRT.maxInfoHPC instead of with column 1.
 */
package cyvavo.engine.cat.cdi;

import cyvavo.engine.utils.Matrix;

import java.util.ArrayList;

/**
 * Selects the item with highest information for the current level of ability.
 */
public class MaxInfoSelector
    {    
    /**
     * An item counts as low risk only when its column 4 value is strictly below this, so with 1 a
     * value of exactly 1 is excluded.
     */
    static int r_max = 1;
    
    public static int select( Matrix items, 
                                Integer[] administered_items,
                                    double est_theta) throws Exception
        {
        Integer[] ordered_items;
        if( IRT.detect_model( items ) <= 2 )
            ordered_items = Simulation.sortByB( items, est_theta );
        else
            {
            double[] inf_values = IRT.maxInfoHPC( items );
            ordered_items = Simulation.sortByB( inf_values, est_theta );
            }
        Integer[] valid_indexes = Simulation.getNonAdministered( ordered_items, 
                                                administered_items );               
        if( valid_indexes.length == 0 )
            throw new Exception( "There are no more items to be applied." );
        // This starts as the full list so that matrices with fewer than five columns skip the
        // filter and keep every remaining item.
        Integer[] valid_indexes_low_r = valid_indexes;
        // Filtering high risk items
        if( items.matrix[0].length >= 5 )
            {
            ArrayList<Integer> itemAL = new ArrayList();
            for( int i = 0; i < valid_indexes.length; i++ )
            {
            int index = valid_indexes[i];    
            if( items.matrix[index][4] < r_max )
                itemAL.add(index);
            }
            valid_indexes_low_r = itemAL.toArray(new Integer[0]);
            }
        int selected_item;
        if( valid_indexes_low_r.length > 0 )
            selected_item = valid_indexes_low_r[0]; // best item with r below r_max
        else
            selected_item = valid_indexes[0]; // no low risk item left, take the best one
        return selected_item;
        }
    
    }
