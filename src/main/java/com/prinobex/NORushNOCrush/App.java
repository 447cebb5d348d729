/*
 * Sets up the Parse client once per process, with local storage, a server URL from resources and
 * Twitter login, then queues a save of this device's installation record.
 */
package com.prinobex.NORushNOCrush;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseTwitterUtils;

public class App extends Application{
	@Override
    public void onCreate() {
        // Runs before initialize so that the local datastore is on when the client starts.
        Parse.enableLocalDatastore(this);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY")
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        ParseTwitterUtils.initialize("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        ParseInstallation.getCurrentInstallation().saveEventually();
        super.onCreate();
    }
}
