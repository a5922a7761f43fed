/*
 * Checks that once MainActivity has been set up, an exception escaping any thread is written to a
 * "crash-" file on external storage and still reaches the default handler that was in place
 * before. The default handler is swapped for one that collects exceptions, and the finally block
 * restores the old one so later tests keep it.
 */
package com.selmetix.selmetixMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.selmetix.selmetixMsg.sdcardfile.FileService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class CrashHandlerTest extends AppTestBase {

	@Test
	public void anUncaughtExceptionIsWrittenToExternalStorageThenHandedOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crashing.start();
			crashing.join();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(1, handedOn.size());
		File[] logs = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("crash-"));
		assertEquals(1, logs.length);
		// FileService reads the log back by name, and the stack text must name the exception and
		// its message.
		assertTrue(new FileService().GetFileFromSdcard(logs[0].getName()).contains("IllegalStateException: boom"));
	}
}
