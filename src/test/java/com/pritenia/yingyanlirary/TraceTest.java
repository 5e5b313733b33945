/*
 * Tests track gathering and its keep-alive parts: YingYanUtil and the YingYanMethod JS module
 * start and stop the trace, AliveServiceA runs in the foreground, and WorkThread checks timestamps
 * and reports status to the server at appApi. State passes through the entitySetting preferences
 * and through static flags on YingYanClient, which setUp clears because all tests run in one
 * process. WorkThread.run() is called on the test thread, but its HTTP report and the
 * reportingTime update that follows it come later, so tests wait on MockWebServer and poll the
 * preference.
 */
package com.pritenia.yingyanlirary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pritenia.RnHost;
import com.pritenia.rnmethod.YingYanMethod;
import com.pritenia.yingyanlirary.service.AliveServiceA;
import com.pritenia.yingyanlirary.utils.WorkThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    /** One status server for the class: RetrofitUtil keeps the first address it reports to. */
    private static final MockWebServer server = new MockWebServer();
    /**
     * The Robolectric application whose preferences the trace code reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds everything the trace code and these tests share: appApi, token, bill data, timestamps
     * and trace settings.
     */
    private final SharedPreferences settings = app.getSharedPreferences("entitySetting", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        YingYanClient.mTrace = null; // a new process; the tests of this class share one
        YingYanClient.isTraceStarted = false;
        YingYanClient.isGatherStarted = false;
    }

    @Test
    public void traceGathersAndKeepAliveRunsInTheForeground() {
        settings.edit().putString("appApi", "https://api.example").commit(); // as getConstants stores it
        YingYanUtil util = new YingYanUtil(app);
        // The first two texts become the AliveServiceA notification title and text; 30 is stored
        // as pack_interval.
        util.startService(1, "川A12345", 5, 30, false, "运单跟踪", "正在记录轨迹", "鹰眼", "鹰眼运行中");
        assertTrue(YingYanClient.isTraceStarted && YingYanClient.isGatherStarted);
        // Idling five seconds lets the first gather run, which sets gatherTime to about now; the
        // check allows up to a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(System.currentTimeMillis() - settings.getLong("gatherTime", 0) < 60000);
        assertEquals("川A12345", settings.getString("entity_name", null));
        assertEquals(30, settings.getInt("pack_interval", 0));

        // startService also asked for AliveServiceA; Robolectric only records the intent, so the
        // test builds the service from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AliveServiceA.class.getName(), started.getComponent().getClassName());
        ServiceController<AliveServiceA> service = Robolectric.buildService(AliveServiceA.class, started).create();
        // create() runs onCreate, which already moved the service to the foreground with the
        // passed notification.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("运单跟踪", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在记录轨迹", notification.extras.getString(Notification.EXTRA_TEXT));
        service.destroy();

        // Stopping clears both flags, sets is_service_stop and stops AliveServiceA.
        util.stopService();
        assertFalse(YingYanClient.isTraceStarted || YingYanClient.isGatherStarted);
        assertTrue(settings.getBoolean("is_service_stop", false));
        assertEquals(AliveServiceA.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void jsSavesTheReportInfoAndStartsAndStopsTheTrace() throws Exception {
        // One empty JSON answer for the single report expected here.
        server.enqueue(new MockResponse().setBody("{}"));
        // appApi points at the mock server, so the report lands there.
        settings.edit().putString("appApi", server.url("/").toString()).putLong("validReportingTime", 0).commit();
        try (RnHost host = new RnHost()) {
            YingYanMethod js = host.module(YingYanMethod.class);
            // The token, bill code and phone stored here come back below as the Bearer header and
            // the JSON body.
            js.saveReportInfo("tk", "YD002", "13900000000");
            js.startService(1, "川A12345", 5, 30, "运单跟踪", "正在记录轨迹", "鹰眼", "鹰眼运行中");
            assertTrue(YingYanClient.isTraceStarted && YingYanClient.isGatherStarted);
            assertEquals(AliveServiceA.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(5);

            // With trace and gather both running, this WorkThread reports isOk true.
            WorkThread work = new WorkThread();
            work.setWorkContext(app);
            work.run();
            // Waits up to five seconds because the report is not sent on the test thread.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("Bearer tk", request.getHeader("Authorization"));
            assertEquals("{\"billCode\":\"YD002\",\"carrierTel\":\"13900000000\",\"isOk\":true}", request.getBody().readUtf8());

            js.stopService();
            assertFalse(YingYanClient.isTraceStarted || YingYanClient.isGatherStarted);
            assertEquals(AliveServiceA.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        }
    }

    @Test
    public void emptyNameReusesTheStoredOneAndZeroIntervalStartsNothing() {
        // A gather interval of 0 returns before the trace starts and before any service intent.
        new YingYanUtil(app).startService(1, "川A12345", 0, 30, false, "", "", "", "");
        assertFalse(YingYanClient.isTraceStarted);
        assertNull(shadowOf(app).getNextStartedService());

        settings.edit().putString("entity_name", "川A00001").commit();
        // An empty entity name falls back to the stored entity_name, which stays unchanged.
        new YingYanUtil(app).startService(1, "", 5, 30, false, "", "", "", "");
        assertTrue(YingYanClient.isTraceStarted);
        assertEquals("川A00001", settings.getString("entity_name", null));
    }

    /**
     * reportingAge and gatherAge are how many milliseconds ago the last report and last gather
     * happened, e.g. work(5 * 60000, 3 * 60000, "tk") means five and three minutes ago; a negative
     * reportingAge stores 0 instead.
     */
    private WorkThread work(long reportingAge, long gatherAge, String token) {
        long now = System.currentTimeMillis();
        settings.edit().putString("appApi", server.url("/").toString()).putString("token", token)
                .putString("billCode", "YD001").putString("carrierTel", "13800000000")
                .putLong("reportingTime", reportingAge < 0 ? 0 : now - reportingAge).putLong("gatherTime", now - gatherAge).commit();
        WorkThread work = new WorkThread();
        work.setWorkContext(app);
        return work;
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), because reportingTime is only rewritten after
     * the server answers.
     */
    private void reportedAfterTheAnswer(long before) throws InterruptedException {
        for (int i = 0; i < 500 && settings.getLong("reportingTime", 0) == before; i++) {
            Thread.sleep(10);
        }
        assertTrue(settings.getLong("reportingTime", 0) > before);
    }

    @Test
    public void lateGatheringIsReportedAndToldOffline() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        // Gathering flagged on but last stamped three minutes ago is the late case, so isOk is
        // false.
        YingYanClient.currentGatherState = true;
        WorkThread work = work(5 * 60000, 3 * 60000, "tk");
        long before = settings.getLong("reportingTime", 0);
        work.run();

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/services/Bill/Trajectory/ReportTrajectoryStatus", request.getPath());
        assertEquals("Bearer tk", request.getHeader("Authorization"));
        assertEquals("{\"billCode\":\"YD001\",\"carrierTel\":\"13800000000\",\"isOk\":false}", request.getBody().readUtf8());
        reportedAfterTheAnswer(before);
        // The toast is posted to the main looper, so it only shows after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服务已离线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportRules() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        // The last report is five minutes old and gathering is 30 s old, so a report is due and
        // isOk is true.
        WorkThread work = work(5 * 60000, 30000, "tk");
        long before = settings.getLong("reportingTime", 0);
        work.run();
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8().endsWith("\"isOk\":true}"));
        reportedAfterTheAnswer(before);

        // The three runs below must add no request.
        int requests = server.getRequestCount();
        // A report one minute old is too recent to send another.
        work(60000, 30000, "tk").run();
        // A reportingTime of 0 sends nothing.
        work(-1, 30000, "tk").run();
        // An empty token sends nothing, even though a report is due.
        work(5 * 60000, 30000, "").run();
        // Gives a stray request time to arrive before counting.
        Thread.sleep(200);
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void stoppedTraceIsStartedAgainFromTheSettings() {
        // The stored trace settings WorkThread restarts from.
        settings.edit().putString("entity_name", "川A12345").putInt("interval", 5).putInt("pack_interval", 30)
                .putString("bai_du_notification_title", "鹰眼").putString("bai_du_notification_content", "鹰眼运行中").commit();
        // Both flags are false after setUp, so this run restarts trace and gathering from the
        // settings and starts AliveServiceA again.
        work(-1, 0, "tk").run();

        assertTrue(YingYanClient.isTraceStarted && YingYanClient.isGatherStarted);
        assertEquals(AliveServiceA.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The stored notification content is left as it was.
        assertEquals("鹰眼运行中", settings.getString("bai_du_notification_content", null));
    }
}
