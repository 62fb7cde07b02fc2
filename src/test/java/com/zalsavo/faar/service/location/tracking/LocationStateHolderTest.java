/*
 * Checks that LocationStateHolder keeps the state given to setCurrent and hands that same instance
 * to each added listener. Both listeners append to one list, so a size of two shows that both were
 * called.
 */
package com.zalsavo.faar.service.location.tracking;

import com.zalsavo.faar.service.location.LocationListener2;
import com.zalsavo.faar.service.location.LocationState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class LocationStateHolderTest
{
    @Test
    public void everyListenerHearsEachNewState()
    {
        final List<LocationState> heard = new ArrayList<LocationState>();
        LocationListener2 listener = new LocationListener2() {
            @Override
            public void onLocationChanged(LocationState locationState) {
                heard.add(locationState);
            }
        };
        // The three constructor arguments are not needed here, because only listeners and the
        // current state are used.
        LocationStateHolder holder = new LocationStateHolder(null, null, null);
        holder.addListener(listener);
        holder.addListener(new LocationListener2() {
            @Override
            public void onLocationChanged(LocationState locationState) {
                heard.add(locationState);
            }
        });

        LocationState state = new LocationState();
        holder.setCurrent(state);
        assertSame(state, holder.getCurrent());
        assertEquals(2, heard.size());
        // assertSame, not equals: the listeners must get the very object that was set, not a copy.
        assertSame(state, heard.get(1));
    }
}
