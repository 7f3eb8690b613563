/*
 * Launches the app's launcher activity, then polls through waitFor for the SDK's session-start log
 * and its stored session end time, which must be 0 while resumed and positive after pause.
 */
package com.talrezo.site1253962285;

import static org.junit.Assert.*;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** 友盟 SDK 记住它见到的第一个 Context，所以这个测试单独一个类，在自己的 JVM 中运行 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void resumeAndPause_reachUmeng() throws Exception {
		// Debug mode makes the SDK log under the MobclickAgent tag, which the first check reads
		// from ShadowLog.
		MobclickAgent.setDebugMode(true);
		ActivityController<? extends Activity> controller = WebActivityTest.launcher();
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(item -> item.msg.startsWith("Start new session"))));
		assertTrue(waitFor(() -> sessionEnd(controller.get()) == 0));
		controller.pause();
		assertTrue(waitFor(() -> sessionEnd(controller.get()) > 0));
	}

	/** SDK 在自己的线程上记录，最多等 10 秒 */
	private boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		// Checked once more after the loop so the final state counts; returning false lets
		// assertTrue report the timeout.
		return done.getAsBoolean();
	}

	/** SDK 在 onPause 时记下会话结束时间 */
	private long sessionEnd(Activity activity) {
		return activity.getSharedPreferences("umeng_general_config", 0).getLong("session_end_time", -1);
	}
}
