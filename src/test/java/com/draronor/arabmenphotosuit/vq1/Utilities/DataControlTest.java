/*
 * Checks that DataControl.applyFilter returns a filter for every id below the size of
 * fetchFilterData's list, a GPUImageLookupFilter for id 8, and null for ids just past either end.
 */
package com.draronor.arabmenphotosuit.vq1.Utilities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

@RunWith(RobolectricTestRunner.class)
public class DataControlTest {

    @Test
    public void applyFilterGivesAFilterForEachListedId() {
        // The activity is built but never created, and is passed to applyFilter as its first
        // argument.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        int count = DataControl.fetchFilterData().size();
        for (int id = 0; id < count; id++) {
            assertNotNull("id " + id, DataControl.applyFilter(activity, id));
        }
        assertTrue(DataControl.applyFilter(activity, 8) instanceof GPUImageLookupFilter);
        // count is the first id past the listed filters.
        assertNull(DataControl.applyFilter(activity, count));
        assertNull(DataControl.applyFilter(activity, -1));
    }
}
