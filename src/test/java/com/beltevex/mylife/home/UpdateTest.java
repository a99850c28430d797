/*
 * Checks the update prompt MainActivity shows at start, by seeding the backend with a release
 * version above or equal to the app's own 1.0. startWithVersion writes an edited copy of the seed
 * data and points Backend.start at it through the mylife.data property. Accepting the prompt must
 * download the package into the external cache and start a view intent for it through the app's
 * file provider. Cancelling must start nothing, and an equal version must show no prompt.
 */
package com.beltevex.mylife.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.beltevex.mylife.Backend;
import com.beltevex.mylife.MainActivity;
import com.beltevex.mylife.R;
import com.beltevex.mylife.utils.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.BackendServer;

import static com.beltevex.mylife.Backend.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start: System.GetUpdate against the app's versionName, then InstallUtils. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private BackendServer server;

    @After
    public void stopBackend() {
        // In the cancel test this stops the second backend; the first one is stopped inside the
        // test.
        server.stop();
    }

    /** Starts the backend from a copy of its seed whose release version is the given one. */
    private void startWithVersion(String version) throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        // Only the exact text "version": "1.0" is replaced, so the seed must keep that spacing for
        // the edit to take effect.
        Files.write(data.toPath(), seed.replace("\"version\": \"1.0\"", "\"version\": \"" + version + "\"")
                .getBytes(StandardCharsets.UTF_8));
        // The property is read while Backend.start runs and is cleared in finally, so later starts
        // use the normal seed even when this one throws.
        System.setProperty("mylife.data", data.getPath());
        try {
            server = Backend.start();
        } finally {
            System.clearProperty("mylife.data");
        }
    }

    private Activity startMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Intent main = Backend.login(server, "13800000002");
        return Backend.show(MainActivity.class, main);
    }

    @Test
    public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // "2.0" is above the app's 1.0, so the prompt appears.
        startWithVersion("2.0");
        final Activity activity = startMain();
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件升级", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting sets the application's download flag; cancelling leaves it false.
        assertTrue(MyApplication.getInstance().getIs_upload());
        // Waits until the next started intent is a view intent.
        await("the installer", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("com.beltevex.mylife.fileprovider", uri.getAuthority());
        File apk = new File(activity.getExternalCacheDir(), "钉铛快租.apk");
        // The downloaded file must match the package the backend serves byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/download/mylife.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void cancelClosesAndTheSameVersionAsksNothing() throws Exception {
        startWithVersion("2.0");
        Activity activity = startMain();
        await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(MyApplication.getInstance().getIs_upload());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Stopped early so a backend with the other seed can start in the same test.
        server.stop();

        // The seed's version is the app's own (1.0): no dialog, once the map's later answers are in.
        startWithVersion("1.0");
        // Forgets the dialog from the first half, so the null check below sees only dialogs from
        // this start.
        ShadowAlertDialog.reset();
        final Activity again = Backend.show(MainActivity.class, null);
        await("shops near the map centre", () -> ((GridView) again.findViewById(R.id.rc_gv)).getCount() > 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
