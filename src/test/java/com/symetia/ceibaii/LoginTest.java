/*
 * Drives the login screen end to end under Robolectric with the helpers of AppTestSupport. Each
 * test starts LoginActivity, fills and submits the form, then runs the main looper until the
 * server's answer shows up as a started activity, a toast or a change in the "LOGIN" dialog
 * fragment. Some tests push session messages straight into the bound local service through
 * receviceSessionInfo, which reaches cases a form submit alone cannot, such as an answer that
 * arrives after the screen is gone. Toast texts are compared with ErrorCode.parseCode, so they
 * follow whatever that mapping returns.
 */
package com.symetia.ceibaii;

import android.widget.EditText;
import android.widget.ListView;

import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaiilite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestSupport {

    @Test
    public void startBindsTheServiceAndShowsTheLoginForm() {
        LoginActivity activity = startLogin();
        // The service bound during setup must point back at this exact activity instance.
        assertSame(activity, activity.getmCeibaiiLocalService().getmLoginActivity());
        assertNotNull(SharedPreferencesUtil.getInstance());
        assertTrue(activity.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void rightLoginOpensTheMainScreenAndStoresThePorts() throws Exception {
        LoginActivity activity = startLogin();
        submitLogin(activity, "6605", "admin", "admin");
        // Waits on getGtPort turning nonzero rather than on the started activity, so the stored
        // ports asserted below are already in place when they are checked.
        waitFor(() -> CeibaiiApplication.getInstance().getGtPort() != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(6606, CeibaiiApplication.getInstance().getMsgPort());
        assertEquals(6607, CeibaiiApplication.getInstance().getGtPort());
        // No "LOGIN" fragment after success means the dialog shown for the attempt was removed.
        assertNull(activity.getFragmentManager().findFragmentByTag("LOGIN"));
    }

    @Test
    public void wrongPasswordToastsOnceUntilTheNextAttempt() throws Exception {
        LoginActivity activity = startLogin();
        submitLogin(activity, "6605", "admin", "nope");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(ErrorCode.parseCode(202), ShadowToast.getTextOfLatestToast());
        byte[] again = "{\"errorcode\":201}".getBytes();
        // A second failure message is fed straight to the service with no new submit.
        activity.getmCeibaiiLocalService().receviceSessionInfo(3, again, again.length);
        ShadowLooper.idleMainLooper();
        // The count stays at 1 after the looper drains, so an answer without a new attempt raises
        // no toast.
        assertEquals(1, ShadowToast.shownToastCount());
        // A fresh submit re-arms the toast: its failure shows as the second toast, with the text
        // for the new code.
        submitLogin(activity, "6605", "nobody", "x");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(ErrorCode.parseCode(201), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerThatComesWhileNoLoginScreenIsAttachedOpensTheMainScreenFromTheNextOne() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        submitLogin(controller.get(), "6605", "admin", "nope");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        controller.recreate();
        // Recreating the screen must not replay the earlier failed attempt as a start of the main
        // screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The server's yes comes while the login screen is being recreated.
        submitLogin(controller.get(), "7000", "admin", "admin");
        // Kept before teardown so an answer can still be delivered once no login screen is
        // attached.
        CeibaiiLocalService service = controller.get().getmCeibaiiLocalService();
        controller.pause().stop().destroy();
        // Nothing answers on port 7000 (see the timeout test), so this injected message is the
        // only answer to the submit above, and it arrives while no login screen exists.
        service.receviceSessionInfo(2, new byte[0], 0);
        LoginActivity next = startLogin();
        ShadowLooper.idleMainLooper();
        // The next login screen picks up the held answer and starts MainActivity once the looper
        // runs.
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverThatIsNotThereTimesOutAfterTwentySecondsAndKeepsTheDialogMeanwhile() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        submitLogin(controller.get(), "7000", "admin", "admin");
        controller.recreate();
        // The pending-login dialog fragment survives recreation.
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("LOGIN"));
        // idleMainLooper advances the looper clock, so after 19 seconds no timeout toast may show
        // yet.
        ShadowLooper.idleMainLooper(19, TimeUnit.SECONDS);
        assertNull(ShadowToast.getTextOfLatestToast());
        // One more second reaches 20 seconds from the submit: the timeout toast appears and the
        // dialog goes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ErrorCode.parseCode(206), ShadowToast.getTextOfLatestToast());
        assertNull(controller.get().getFragmentManager().findFragmentByTag("LOGIN"));
    }

    @Test
    public void savedServerAndUserFillTheFormAndGoWhenDeleted() throws Exception {
        // A full admin login first, so the server and user are saved into the lists the next login
        // screen shows.
        loginToMain();
        LoginActivity activity = startLogin();
        ListView servers = (ListView) activity.findViewById(R.id.login_server_list);
        ListView users = (ListView) activity.findViewById(R.id.login_user_list);
        assertEquals(1, servers.getCount());
        // Tapping the saved server row and then the saved user row fills the form's four fields.
        shadowOf(servers).performItemClick(0);
        shadowOf(users).performItemClick(0);
        assertEquals("127.0.0.1", ((EditText) activity.findViewById(R.id.login_server)).getText().toString());
        assertEquals("6605", ((EditText) activity.findViewById(R.id.login_port)).getText().toString());
        assertEquals("admin", ((EditText) activity.findViewById(R.id.login_user)).getText().toString());
        // Deleting the server row empties the list and the stored server list but keeps the saved
        // user, which has its own list.
        servers.getChildAt(0).findViewById(R.id.login_delete_record).performClick();
        assertEquals(0, servers.getCount());
        assertEquals(0, SharedPreferencesUtil.getInstance().getServerList().size());
        assertEquals(1, SharedPreferencesUtil.getInstance().getUserList().size());
    }
}
