/*
 * Prepares each app start the way a new process would begin. It resets Parse's state so that App
 * can set Parse up again, then grants every permission the manifest requests before App.onCreate
 * runs. If the package info cannot be found, the start fails with an IllegalStateException.
 */
package com.prinobex.NORushNOCrush;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.parse.ParseTestReset;

/**
 * The host's part of an app start: Android grants the manifest's permissions at install and
 * starts each process with fresh Parse state. App.onCreate then runs unchanged.
 */
public class TestApp extends App {
	@Override
	public void onCreate() {
		ParseTestReset.reset();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			shadowOf(this).grantPermissions(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
