/*
 * Checks that an app start turns on the local datastore and, within waitFor's limit, gives the
 * current installation a server object id.
 */
package com.prinobex.NORushNOCrush;

import static org.junit.Assert.assertTrue;

import com.parse.ParseInstallation;
import com.parse.ParseTestReset;

import org.junit.Test;

public class AppTest extends ServerTest {
	@Test
	public void startSavesTheInstallationWithTheLocalDatastoreOn() throws Exception {
		assertTrue(ParseTestReset.localDatastoreEnabled());
		waitFor(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
	}
}
