/*
 * Robolectric tests for event fan-out: each test starts the SDK with debug logging on, clears the
 * log, fires events through McEventTracking and compares the tracker lines logged under the yoyo
 * tag with an expected sequence. The ko-qualifier run expects three lines per event, while the run
 * with the manifest meta-data removed expects none.
 */
package com.vallaria.overseasdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.vallaria.overseasdk.entrance.McSdk;
import com.vallaria.overseasdk.statistics.McEventTracking;
import com.vallaria.support.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Each tracker logs its trackEvent call; the log tells which trackers an event reached. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {

    @Before
    public void setUp() {
        LogUtil.enableDebug(true);
        McSdk.getInstance().initApplication(RuntimeEnvironment.getApplication());
        // Cleared after init so only lines logged by the test's own events are compared.
        ShadowLog.clear();
    }

    private static List<String> trackerLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yoyo")) {
            // Keeps lines naming trackEvent plus those with the firebase prefix, dropping other
            // SDK log lines in between.
            if (item.msg.contains("trackEvent") || item.msg.startsWith("firebase 事件")) lines.add(item.msg);
        }
        return lines;
    }

    @Test
    @Config(qualifiers = "ko")
    public void eventsReachEachTrackerWhoseKeyIsSet() {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        McEventTracking.getInstance().trackEvent(RuntimeEnvironment.getApplication(), "tutorial_done", params);
        McEventTracking.getInstance().createRoleEvent(RuntimeEnvironment.getApplication(), "role-1", "Aria", "s1", "100042");
        // createRoleEvent appears as a trackEvent under the _create_role_ name, following the
        // three lines for tutorial_done.
        assertEquals("[AfEventTracking trackEvent = tutorial_done, FbEventTracking trackEvent..., firebase 事件上报...,"
                + " AfEventTracking trackEvent = _create_role_, FbEventTracking trackEvent..., firebase 事件上报...]",
                trackerLines().toString());
    }

    @Test
    public void withNoKeysNothingIsSent() {
        // nor in a game whose manifest has no meta-data at all
        Application app = RuntimeEnvironment.getApplication();
        // Null metaData leaves the re-run init with no tracker keys at all, and the expected empty
        // list shows that no tracker then logs the event.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        McSdk.getInstance().initApplication(app);
        McEventTracking.getInstance().trackEvent(app, "tutorial_done", new HashMap<>());
        assertEquals("[]", trackerLines().toString());
    }
}
