/*
 * Robolectric tests for screens that show fixed content: the farewell screen's timed close, and
 * that three other screens put a layout into their content frame. Each test starts a fresh ApiStub
 * so the app's start-up requests are answered, and makes paused AsyncTasks run on the calling
 * thread, so only the main looper's clock decides when delayed work runs.
 */
package com.evnevio.finish;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evnevio.explore.AcceptPolicyActivity;
import com.evnevio.explore.ExploreSubListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.telegram.messenger.R;

import java.time.Duration;

import start.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {
    /**
     * Created before each test and stopped after it, so no stub outlives the test that made it.
     */
    private ApiStub api;

    @Before
    public void setUp() throws Exception {
        api = new ApiStub(); // the app's start-up requests go to it
        // With the paused looper, AsyncTasks would otherwise wait on a background executor;
        // Runnable::run executes them synchronously on submission.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run inline
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void farewellIgnoresBackAndClosesAfterTwoSeconds() {
        ByebyeActivity activity = Robolectric.buildActivity(ByebyeActivity.class).setup().get();
        assertEquals("See you again.", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        activity.onBackPressed();
        // idleFor moves the paused main looper's clock forward and runs only the tasks due by
        // then; 1.9 s is short of the two-second close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.isFinishing());
        // 1900 + 200 = 2100 ms is past two seconds, so the delayed finish has now run even though
        // back was pressed earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staticScreensShowTheirLayouts() {
        for (Class<? extends Activity> screen : new Class[]{FinishActivity.class, AcceptPolicyActivity.class, ExploreSubListActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertNotNull(activity.findViewById(android.R.id.content));
            // A child count above zero shows that a layout was set into the content frame, not
            // just that the frame exists.
            assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }
}
