/*
 * Holds one ParseUser instance in a static field shared across the process.
 */
package com.prinobex.NORushNOCrush;

import com.parse.ParseUser;

public class Sender {
	public static ParseUser parseUser = new ParseUser();
}
