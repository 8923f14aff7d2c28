package com.symetia.ceibaii;

import android.widget.EditText;
import android.widget.ListView;

import com.symetia.ceibaiilite.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its start under Robolectric: the manifest's Application, then the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** Ends the stand-in server's session, so that no later test's login forces it out. */
    @After
    public void endSession() {
        CeibaiiApplication app = CeibaiiApplication.getInstance();
        if (app.getmAPIs() != null) {
            app.getmAPIs().LogoutServer(app.getmAPIsHandle());
        }
    }

    /** Runs the main looper until done holds; answers come on the stand-ins' own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void submitLogin(LoginActivity activity, String port, String user, String password) {
        ((EditText) activity.findViewById(R.id.login_server)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.login_port)).setText(port);
        ((EditText) activity.findViewById(R.id.login_user)).setText(user);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    /**
     * Logs in as admin and hands over to the main screen as Android does: the login screen is
     * paused and stopped, and destroyed if it finishes.
     */
    static ActivityController<MainActivity> handOverToMain(ActivityController<LoginActivity> login)
            throws InterruptedException {
        submitLogin(login.get(), "6605", "admin", "admin");
        waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        login.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup();
        login.stop();
        if (login.get().isFinishing()) {
            login.destroy();
        }
        return main;
    }

    /** Logs in as admin and opens the main screen once its device tree shows. */
    static ActivityController<MainActivity> loginToMainController() throws InterruptedException {
        ActivityController<MainActivity> main = handOverToMain(Robolectric.buildActivity(LoginActivity.class).setup());
        waitFor(() -> ((ListView) main.get().findViewById(R.id.main_tree)).getCount() > 0);
        return main;
    }

    static MainActivity loginToMain() throws InterruptedException {
        return loginToMainController().get();
    }
}
