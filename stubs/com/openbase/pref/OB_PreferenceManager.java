// Stand-in for the OpenBase preferences reader: the preferences file is a property list,
// read with dd-plist.
package com.openbase.pref;

import com.dd.plist.PropertyListParser;
import java.io.File;
import java.util.Map;

public class OB_PreferenceManager {

	private final Map<?, ?> preferences;

	// Throws when the file can't be read or is not a dictionary.
	public OB_PreferenceManager(String fileName) throws Exception {
		preferences = (Map<?, ?>) PropertyListParser.parse(new File(fileName)).toJavaObject();
	}

	// A <string> gives a String, an <integer> an Integer; a missing key gives null.
	public Object get(String key) {
		return preferences.get(key);
	}
}
