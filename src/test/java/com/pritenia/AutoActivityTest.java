/*
 * Drives the update page end to end with Robolectric: the JS module opens it, a local
 * MockWebServer serves the download, and the tests check the installer intent, the error texts and
 * the force-update rules. The server answers in the order responses are enqueued, one per click.
 */
package com.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pritenia.rnmethod.RNGlobalMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AutoActivityTest {
    private static final String APK = "new version of the app";
    /**
     * Passed as md5Sum where the test expects the install to start.
     */
    private static final String APK_MD5 = "85F6A3481D587F3384AD1FFD75C88F19";
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The update page as jump2autoUpdatePage opens it from JS. */
    private AutoActivity open(String md5Sum, boolean forceUpdate) {
        // The intent is taken from MainActivity, which the module uses to start the page, and the
        // activity is built from it so its extras are exactly what the module set. The host closes
        // once the intent is out.
        try (RnHost host = new RnHost()) {
            host.module(RNGlobalMethod.class).jump2autoUpdatePage(server.url("/app/").toString(), "files/driver.apk",
                    "修复问题", md5Sum, "2.0.0", forceUpdate);
            Intent intent = shadowOf(host.activity).getNextStartedActivity();
            assertEquals(AutoActivity.class.getName(), intent.getComponent().getClassName());
            return Robolectric.buildActivity(AutoActivity.class, intent).setup().get();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls of 10 ms, about five seconds in all; each idles the main looper so
        // results posted with runOnUiThread get run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(AutoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rightMd5EndsInTheInstaller() throws Exception {
        server.enqueue(new MockResponse().setBody(APK));
        AutoActivity page = open(APK_MD5, false);
        assertEquals("新版本：2.0.0", text(page, R.id.auto_version));
        assertEquals("修复问题", text(page, R.id.auto_info));

        page.findViewById(R.id.auto_update).performClick();
        // The install intent only appears after the download, the MD5 check and the posted install
        // call.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);

        // The path shows that baseUrl and downloadUrl were resolved together.
        assertEquals("/app/files/driver.apk", server.takeRequest().getPath());
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The authority is the package name plus .fileprovider.
        assertEquals("content://com.pritenia.fileprovider/cache/update.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void wrongMd5OrFailedDownloadShowsTheErrorAndInstallsNothing() throws Exception {
        server.enqueue(new MockResponse().setBody(APK));
        server.enqueue(new MockResponse().setResponseCode(404));
        // This sum is expected not to match, so the first click ends in the MD5 message.
        AutoActivity page = open("00000000000000000000000000000000", false);
        View update = page.findViewById(R.id.auto_update);

        update.performClick();
        // Still disabled, because the outcome is posted to the main looper, which only runs when
        // idled.
        assertFalse(update.isEnabled());
        waitFor(update::isEnabled);
        assertEquals("安装包校验失败，请重试", text(page, R.id.auto_status));

        // The second click gets the enqueued 404 and so the download message.
        update.performClick();
        waitFor(update::isEnabled);
        assertEquals("下载失败，请重试", text(page, R.id.auto_status));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void forceUpdateLeavesNoWayOut() {
        AutoActivity page = open(APK_MD5, true);
        assertEquals(View.GONE, page.findViewById(R.id.auto_cancel).getVisibility());
        page.onBackPressed();
        assertFalse(page.isFinishing());

        AutoActivity optional = open(APK_MD5, false);
        optional.findViewById(R.id.auto_cancel).performClick();
        assertTrue(optional.isFinishing());
    }
}
