package com.beltevex.mylife;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.beltevex.mylife.login.LoginActivity;
import com.beltevex.mylife.network.OkHttpRequest;
import com.beltevex.mylife.utils.WebUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import stubs.server.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend replacement on a free port, and waiting for its answers on the main looper. */
public final class Backend {

    public static BackendServer start() throws Exception {
        BackendServer server = BackendServer.start(0);
        WebUtil.DefaultUrl = "http://127.0.0.1:" + server.port() + "/api";
        return server;
    }

    /** The app's calls (OkHttpRequest's client): an answer is posted to the main looper before its call ends. */
    private static final Dispatcher CALLS = ReflectionHelpers.<OkHttpClient>getStaticField(OkHttpRequest.class, "CLIENT").dispatcher();

    /** No call of the app is on its way and the main looper has nothing to run now. */
    private static boolean quiet() {
        return CALLS.runningCallsCount() + CALLS.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Runs the main looper, where the app's network callbacks arrive, until every answer the app asked for has
     * been handled and done holds.
     */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!(quiet() && done.call())) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the toast, then forgets it so that the next wait needs a new one. */
    public static void awaitToast(final String text) throws Exception {
        await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Waits until the answers the app asked for, e.g. a new screen's first load, have all been handled. */
    public static void settle() throws Exception {
        await("the app's answers", () -> true);
    }

    /** Starts the activity through its lifecycle, as Android does, and waits for its first answers. */
    public static <T extends Activity> T show(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Asks for a captcha and logs in on the login screen as a user would; returns the intent it started. */
    public static Intent login(final BackendServer server, final String tel) throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText(tel);
        login.findViewById(R.id.login_valid).performClick();
        await("a captcha for " + tel, () -> server.sentCaptcha(tel) != null);
        ((EditText) login.findViewById(R.id.login_password)).setText(server.sentCaptcha(tel));
        login.findViewById(R.id.login_btn).performClick();
        await("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
