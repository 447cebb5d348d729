/*
 * Under Robolectric, SystemClock.sleep becomes a real Thread.sleep, so each countdown tick waits
 * in wall time. An interrupt ends the wait early and sets the flag again, so the interrupt stays
 * visible to the caller.
 */
package com.prinobex.NORushNOCrush;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's part: on Android SystemClock.sleep blocks the calling thread, where Robolectric's
 * paused clock only moves its time on, which turns the screens' countdown threads into busy loops.
 */
@Implements(SystemClock.class)
public class SleepingSystemClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
