/*
 * Checks the main screen after a full admin login: the device tree in the main_tree list, online
 * and alarm states pushed by the server, the loading dialog and its timeout, error toasts, going
 * back, and being forced out by another login of the same account. treeRows renders every row
 * through the adapter and reads its text, so assertions compare the shown strings, where groups
 * carry a "+" when folded and a "-" when open. Some tests inject server messages into the local
 * service, or point the API's data system property at another file before logging in.
 */
package com.symetia.ceibaii;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ceiba.apis.CeibaAPIs;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaiilite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestSupport {

    static List<String> treeRows(MainActivity main) {
        // Builds each row's view with a null convertView so no recycled view is reused, and casts
        // it to TextView, so every row view must be one.
        ListView tree = (ListView) main.findViewById(R.id.main_tree);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getCount(); i++) {
            rows.add(((TextView) tree.getAdapter().getView(i, null, tree)).getText().toString());
        }
        return rows;
    }

    static void clickTreeRow(MainActivity main, String text) {
        // The text must match a row shown right now: "+ Night buses" appears only after "+ North
        // depot" is opened.
        shadowOf((ListView) main.findViewById(R.id.main_tree)).performItemClick(treeRows(main).indexOf(text));
    }

    @Test
    public void treeShowsGroupsThatExpandAndCollapse() throws Exception {
        MainActivity main = loginToMain();
        assertEquals("[+ North depot, + South depot]", treeRows(main).toString());
        clickTreeRow(main, "+ North depot");
        clickTreeRow(main, "+ Night buses");
        // Expanding North depot and then Night buses lists its buses beneath, with South depot
        // pushed below.
        assertEquals("[- North depot, - Night buses, Bus 1002 (online), Bus 1001 (online), + South depot]",
                treeRows(main).toString());
        clickTreeRow(main, "- North depot");
        // Folding the outer group also hides the nested group, leaving the two top rows.
        assertEquals("[+ North depot, + South depot]", treeRows(main).toString());
    }

    @Test
    public void onlineStateFollowsTheServer() throws Exception {
        MainActivity main = loginToMain();
        clickTreeRow(main, "+ South depot");
        assertTrue(treeRows(main).contains("Truck 2001 (offline)"));
        // The message gives device 2001 an s of 1, after which its row must read online instead of
        // offline.
        byte[] status = "[{\"d\":\"2001\",\"s\":1}]".getBytes();
        // Delivered through the service reached from a newly started login screen; the update
        // still has to reach the main screen's tree.
        startLogin().getmCeibaiiLocalService().receviceSessionInfo(11, status, status.length);
        waitFor(() -> treeRows(main).contains("Truck 2001 (online)"));
    }

    @Test
    public void alarmMarksItsVehicleWithinThreeSecondsAndIsListed() throws Exception {
        MainActivity main = loginToMain();
        List<AlarmEntity> alarms = CeibaiiApplication.getInstance().getAllAlarmInfoList();
        waitFor(() -> {
            // Each poll moves the looper clock three seconds, so an alarm raised on a timer is
            // reached; the wait ends once the application's alarm list has an entry.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            return !alarms.isEmpty();
        });
        assertEquals("1002", alarms.get(0).getDevId());
        assertEquals(114.0652, alarms.get(0).getLng(), 1e-9);
        clickTreeRow(main, "+ North depot");
        clickTreeRow(main, "+ Night buses");
        // The alarm replaces the online state in the vehicle's tree row.
        assertTrue(treeRows(main).contains("Bus 1002 (alarm)"));
    }

    @Test
    public void treeErrorToastsOnTheMainScreenAndEndsLoading() throws Exception {
        // The server data plus a treeerror entry of 305 goes to a temp file, so this login's tree
        // request fails; finally clears the property so later tests load the normal data.
        JSONObject data = CeibaAPIs.loadData().put("treeerror", 305);
        File file = File.createTempFile("server", ".json");
        Files.write(file.toPath(), data.toString().getBytes());
        System.setProperty(CeibaAPIs.DATA_PROPERTY, file.getPath());
        try {
            // handOverToMain rather than loginToMain, since the tree never fills and waiting for
            // rows would time out.
            MainActivity main = handOverToMain(Robolectric.buildActivity(LoginActivity.class).setup()).get();
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(ErrorCode.parseCode(305), ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
            assertNull(main.getFragmentManager().findFragmentByTag("Loading"));
            // Exactly one toast, no Loading fragment and an empty tree: the error both reports and
            // ends the loading state.
            assertEquals(0, treeRows(main).size());
        } finally {
            System.clearProperty(CeibaAPIs.DATA_PROPERTY);
        }
    }

    @Test
    public void treeThatNeverComesEndsLoadingAfterTwentySeconds() throws Exception {
        LoginActivity login = startLogin();
        submitLogin(login, "6605", "admin", "admin");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        CeibaiiApplication app = CeibaiiApplication.getInstance();
        // The server has dropped the session: the tree request gets no answer.
        app.getmAPIs().LogoutServer(app.getmAPIsHandle());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        // A rotation mid-load keeps one loading dialog.
        controller.recreate();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Counts over every fragment, since findFragmentByTag would hide a second dialog with the
        // same tag.
        assertEquals(1, main.getFragmentManager().getFragments().stream()
                .filter(f -> "Loading".equals(f.getTag())).count());
        // Twenty more seconds on the looper clock pass the loading limit: the timeout string is
        // toasted and the dialog removed.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.main_loading_timeout), ShadowToast.getTextOfLatestToast());
        assertNull(main.getFragmentManager().findFragmentByTag("Loading"));
    }

    @Test
    public void backClearsTheSessionAndReturnsToLogin() throws Exception {
        MainActivity main = loginToMain();
        CeibaiiApplication app = CeibaiiApplication.getInstance();
        main.onBackPressed();
        // Back logs out: the app drops its API object and zeroes the handle, the screen finishes,
        // and no new activity is started.
        waitFor(() -> app.getmAPIs() == null);
        assertEquals(0, app.getmAPIsHandle());
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void sameAccountLoggingInElsewhereForcesThisSessionOutToAWorkingLoginScreen() throws Exception {
        // The login controller is kept so that it can be restarted after the main screen is forced
        // out.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ActivityController<MainActivity> main = handOverToMain(login);
        waitFor(() -> ((ListView) main.get().findViewById(R.id.main_tree)).getCount() > 0);
        // Home: the main screen goes to the background before the other device logs in.
        main.pause().saveInstanceState(new Bundle()).stop();
        CeibaiAPIsElsewhere.login();
        // The other device's login forces this session out: the main screen finishes and shows the
        // toast for code 210.
        waitFor(() -> main.get().isFinishing() && ShadowToast.shownToastCount() > 0);
        assertEquals(ErrorCode.parseCode(210), ShadowToast.getTextOfLatestToast());
        // The stopped login screen returns and the main screen is destroyed without starting
        // another login screen; the saved server and user lists still hold one entry each.
        login.restart().resume();
        main.destroy();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(1, ((ListView) login.get().findViewById(R.id.login_server_list)).getCount());
        assertEquals(1, ((ListView) login.get().findViewById(R.id.login_user_list)).getCount());
        // Once the old session's API object is gone, a fresh login starts MainActivity with no new
        // toast, so the count stays at the forced-out one.
        waitFor(() -> CeibaiiApplication.getInstance().getmAPIs() == null);
        submitLogin(login.get(), "6605", "admin", "admin");
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Another device's login of the same account. */
    static class CeibaiAPIsElsewhere {
        static void login() {
            // A separate API instance with its own session logs in the same admin account this
            // test already holds.
            CeibaAPIs other = new CeibaAPIs();
            other.LoginServer(other.CreateSession(), "127.0.0.1", 6605, "admin", "admin");
        }
    }
}
