/*
 * Covers entering the app. The launcher opens LoginActivity, and a seeded phone logs in to
 * MainActivity, which opens on the map tab. Each of the five bottom tabs then loads its content
 * from the backend. A newly registered phone can log in afterwards, while a wrong captcha or an
 * unknown phone is refused with a toast, starts no activity and stores no user. The backend is
 * started and stopped around every test.
 */
package com.beltevex.mylife.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.home.JuHuiFragment;
import com.beltevex.mylife.home.TanSuoFragment;
import com.beltevex.mylife.home.TradingAreaFragment;
import com.beltevex.mylife.utils.MD5;
import com.chaychan.library.BottomBarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    @Test
    public void startLeadsThroughLoginToTheFiveTabs() throws Exception {
        // The launcher intent of the app's package must point at the login screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        Intent main = Backend.login(server, "13800000002");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The logged-in user is stored locally, and MD5.getUser reads it back.
        assertEquals("李小花", MD5.getUser(RuntimeEnvironment.getApplication()).get("nickname"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        final Activity activity = Backend.show(MainActivity.class, main);
        BottomBarLayout tabs = (BottomBarLayout) activity.findViewById(R.id.bbl);
        // The main screen opens on the middle of the five tabs, index 2, the map.
        assertEquals(2, tabs.getCurrentItem());
        await("shops near the map centre", () -> ((GridView) activity.findViewById(R.id.rc_gv)).getCount() > 0);

        // A tab's list may not have a view yet right after the click; listCount then answers 0 and
        // the wait keeps polling.
        tabs.getBottomItem(0).performClick();
        await("the product feed", () -> listCount(activity, JuHuiFragment.class) > 1);
        tabs.getBottomItem(1).performClick();
        await("the talk feed", () -> listCount(activity, TanSuoFragment.class) > 0);
        tabs.getBottomItem(3).performClick();
        await("the shop list", () -> listCount(activity, TradingAreaFragment.class) > 1);
        tabs.getBottomItem(4).performClick();
        await("the profile", () -> "李小花".equals(text(activity, R.id.user_name)));
    }

    /**
     * Answers the row count of the first fragment of the given class that has a view, or 0 when
     * none has one yet.
     */
    private static int listCount(Activity activity, Class<?> tab) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return ((ListView) fragment.getView().findViewById(R.id.pl_ts)).getCount();
            }
        }
        return 0;
    }

    /**
     * Null when the view does not exist yet, so the await above keeps polling instead of throwing.
     */
    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void registeredUserCanLogIn() throws Exception {
        Activity login = Backend.show(LoginActivity.class, null);
        login.findViewById(R.id.login_register).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        // The register screen is shown with the intent the login screen started.
        final Activity register = Backend.show(RegisterActivity.class, open);
        ((EditText) register.findViewById(R.id.reg_user)).setText("13911112222");
        ((EditText) register.findViewById(R.id.reg_pwd)).setText("pass1234");
        register.findViewById(R.id.reg_btn).performClick();
        // The register screen finishes itself once the backend accepts the account.
        await("the registration", register::isFinishing);

        Intent main = Backend.login(server, "13911112222");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The nickname is not typed at registration, so it comes from the backend.
        assertEquals("一只佩奇", MD5.getUser(RuntimeEnvironment.getApplication()).get("nickname"));
    }

    @Test
    public void wrongCaptchaAndUnknownPhoneAreRefused() throws Exception {
        final Activity login = Backend.show(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_user)).setText("13800000002");
        login.findViewById(R.id.login_valid).performClick();
        await("a captcha", () -> server.sentCaptcha("13800000002") != null);
        ((EditText) login.findViewById(R.id.login_password)).setText("000000".equals(server.sentCaptcha("13800000002")) ? "111111" : "000000");
        login.findViewById(R.id.login_btn).performClick();
        await("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.login_user)).setText("13700000000");
        login.findViewById(R.id.login_btn).performClick();
        await("the refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login stores no user.
        assertTrue(MD5.getUser(login) == null);
    }
}
