/*
 * Exercises the main screen's tab bar. Each tab is a child fragment of the "fragmentoptions"
 * fragment, found by tag, and the tests check which one is visible, the tab's text color and
 * selected state, the warning bubble, the drawer holding the device tree, the jump from an alarm
 * to the map, and the settings tab. open clicks a tab and advances the looper one second so the
 * fragment transaction and delayed work settle. swipeOpensTree sends a rightward swipe and reports
 * whether the start drawer became visible.
 */
package com.symetia.ceibaii;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaiilite.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTestSupport {
    /**
     * Text color a selected tab's label must have, compared as the int from getCurrentTextColor.
     */
    private static final int GREEN = 0xFF43A047;

    static Fragment tab(MainActivity main, String tag) {
        // If the options fragment is absent, getChildFragmentManager is called on null and throws;
        // a missing tab gives null.
        return main.getSupportFragmentManager().findFragmentByTag("fragmentoptions")
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    static void open(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static boolean swipeOpensTree(MainActivity main) {
        // Down at (100, 200) at time 0 and up at (250, 210) at 100 ms: a 150 pixel move to the
        // right within 100 ms.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 250, 210, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
        // The slide goes on as the screen is drawn, which no frame does here.
        drawer.computeScroll();
        return drawer.isDrawerVisible(GravityCompat.START);
    }

    @Test
    public void eachTabOpensFromTheBarAndComesBackAfterRecreation() throws Exception {
        ActivityController<MainActivity> controller = loginToMainController();
        MainActivity main = controller.get();
        // The map tab is the one shown first.
        assertTrue(tab(main, "fragmentmap").isVisible());
        open(main, R.id.tab_realtimevideo_relativelayout);
        assertTrue(tab(main, "fragmentvideo").isVisible());
        assertFalse(tab(main, "fragmentmap").isVisible());
        assertEquals(GREEN, ((TextView) main.findViewById(R.id.tab_realtimevideo_tv)).getCurrentTextColor());
        open(main, R.id.tab_warning_relativelayout);
        assertTrue(tab(main, "fragmentwarning").isVisible());
        // The warning bubble hides while the warning tab is open.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_warning_bubble).getVisibility());
        open(main, R.id.tab_realtimeset_relativelayout);
        assertTrue(tab(main, "fragmentsetting").isVisible());
        // Leaving the warning tab for settings shows the bubble again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_warning_bubble).getVisibility());
        assertTrue(main.findViewById(R.id.tab_realtimeset).isSelected());

        controller.recreate();
        main = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After recreation the settings tab is still shown and its label keeps the selected color,
        // so the chosen tab is not reset to the map.
        assertTrue(tab(main, "fragmentsetting").isVisible());
        assertEquals(GREEN, ((TextView) main.findViewById(R.id.tab_realtimeset_tv)).getCurrentTextColor());
        open(main, R.id.tab_realtimemap_relativelayout);
        assertTrue(tab(main, "fragmentmap").isVisible());
    }

    @Test
    public void treePanelOpensAsTheTabSays() throws Exception {
        MainActivity main = loginToMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer);
        // On the map tab the drawer is unlocked, yet the swipe still leaves it closed.
        assertFalse(swipeOpensTree(main));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        open(main, R.id.tab_realtimeset_relativelayout);
        // The settings tab locks the drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(swipeOpensTree(main));
        open(main, R.id.tab_realtimevideo_relativelayout);
        // The video tab is where the same swipe opens the tree.
        assertTrue(swipeOpensTree(main));
    }

    @Test
    public void tappedAlarmOpensTheMapWithItsMarker() throws Exception {
        MainActivity main = loginToMain();
        CeibaiiApplication app = CeibaiiApplication.getInstance();
        waitFor(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return !app.getAllAlarmInfoList().isEmpty();
        });
        open(main, R.id.tab_warning_relativelayout);
        // The warning fragment's root view is the alarm list; its first row starts with the
        // vehicle name of device 1002.
        ListView alarms = (ListView) tab(main, "fragmentwarning").getView();
        assertTrue(((TextView) alarms.getAdapter().getView(0, null, alarms)).getText().toString().startsWith("Bus 1002"));
        shadowOf(alarms).performItemClick(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping the alarm switches to the map tab and selects its icon.
        assertTrue(tab(main, "fragmentmap").isVisible());
        assertTrue(main.findViewById(R.id.tab_realtimemap).isSelected());
        // The map marker is keyed by device id and sits at the alarm's latitude, titled with the
        // vehicle name.
        Marker marker = app.getGoogleMap().get("1002");
        assertEquals(22.5501, marker.getPosition().latitude, 1e-9);
        assertEquals("Bus 1002", marker.getTitle());
    }

    @Test
    public void settingsKeepAutoCloseAndLogOut() throws Exception {
        MainActivity main = loginToMain();
        open(main, R.id.tab_realtimeset_relativelayout);
        ((CheckBox) main.findViewById(R.id.setting_close_video)).performClick();
        ((EditText) main.findViewById(R.id.setting_close_video_time)).setText("2");
        // Ticking the box and typing 2 are stored in SharedPreferencesUtil at once, with no save
        // step.
        assertTrue(SharedPreferencesUtil.getInstance().isCloseVideo());
        assertEquals(2, SharedPreferencesUtil.getInstance().getCloseVideoTime());
        main.findViewById(R.id.setting_logout).performClick();
        ShadowLooper.idleMainLooper();
        // Logging out from settings finishes the main screen once the looper runs.
        assertTrue(main.isFinishing());
    }
}
