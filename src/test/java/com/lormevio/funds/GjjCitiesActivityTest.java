/*
 * Tests the two-level city picker. Its list first shows provinces from the backend; a province tap
 * swaps in that province's cities, and a city tap finishes with the pick as the result. The tests
 * tell the levels apart by which adapter is attached to the one list.
 */
package com.lormevio.funds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GjjCitiesActivityTest extends AppTestBase {

    /**
     * The province list stays empty until the backend answers, so the test waits for rows.
     */
    static GjjCitiesActivity picker(Intent intent) throws InterruptedException {
        GjjCitiesActivity picker = Robolectric.buildActivity(GjjCitiesActivity.class, intent).setup().get();
        waitUntil(() -> picker.provinceAdapter.getItemCount() > 0);
        return picker;
    }

    /**
     * Rows are reached through the list's first child, whose children are the rows; row is the
     * position within it.
     */
    static void tapRow(GjjCitiesActivity picker, int row) {
        ((ViewGroup) picker.cityList.getChildAt(0)).getChildAt(row).performClick();
    }

    static void showCitiesOfZhejiang(GjjCitiesActivity picker) throws InterruptedException {
        tapRow(picker, 0);
        // The cities load after the tap, so the test waits for their adapter to be attached.
        waitUntil(() -> picker.cityList.getAdapter() == picker.cityAdapter);
    }

    /** Jobs 4 and 11: from the home screen's title, a province, then a city, to the new title. */
    @Test
    public void pickedCityBecomesTheTitleAndStaysForTheNextStart() throws Exception {
        FundMainActivity home = FundMainActivityTest.loaded();
        Intent pick = tap(home, R.id.home_title);
        GjjCitiesActivity picker = picker(pick);
        showCitiesOfZhejiang(picker);
        tapRow(picker, 1);
        assertTrue(picker.isFinishing());
        // Robolectric does not hand results between activities, so the picker's result is
        // delivered by hand. The home screen then empties its news, refreshes, and keeps 宁波 for a
        // fresh start.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("宁波", text(home, R.id.home_title));
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.gjj_location_list)).getChildCount());
        assertTrue(home.refreshLayout.isRefreshing());
        assertEquals("宁波", text(Robolectric.buildActivity(FundMainActivity.class).create().get(), R.id.home_title));
    }

    /** Back and home go from the cities to the provinces, and only from there leave. */
    @Test
    public void backAndHomeReturnToProvincesBeforeLeaving() throws Exception {
        GjjCitiesActivity picker = picker(GjjCitiesActivity.createIntent(RuntimeEnvironment.getApplication()));
        showCitiesOfZhejiang(picker);
        // Back and home both return from cities to provinces; home finishes only when tapped at
        // the province level.
        picker.onBackPressed();
        assertSame(picker.provinceAdapter, picker.cityList.getAdapter());
        showCitiesOfZhejiang(picker);
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertSame(picker.provinceAdapter, picker.cityList.getAdapter());
        assertFalse(picker.isFinishing());
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void withoutNetworkNothingIsRequested() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the picker toasts and requests nothing. The sleep and idle give
        // any stray answer time, so an empty adapter means nothing was loaded.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        GjjCitiesActivity picker = Robolectric.buildActivity(GjjCitiesActivity.class).setup().get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, picker.provinceAdapter.getItemCount());
    }
}
