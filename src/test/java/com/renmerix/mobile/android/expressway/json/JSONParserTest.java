/*
 * Checks that JSONParser.convertJson2HashMap adds res-code "200", keeps JSON null as null, and
 * turns nested arrays into lists of HashMaps whose numbers and booleans come back as strings. A
 * truncated array and HTML must both throw JSONException.
 */
package com.renmerix.mobile.android.expressway.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies a working org.json in place of the android.jar stubs.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	@Test
	public void nestedArraysBecomeListsOfMapsAndBadJsonThrows() throws Exception {
		HashMap<String, Object> map = new JSONParser("{\"datajson\":[{\"linkdataasc\":[{\"speedasc\":80,\"ok\":true}]}],\"n\":null}").convertJson2HashMap();
		assertEquals("200", map.get("res-code"));
		assertNull(map.get("n"));
		HashMap<?, ?> link = (HashMap<?, ?>) ((List<?>) ((HashMap<?, ?>) ((List<?>) map.get("datajson")).get(0)).get("linkdataasc")).get(0);
		assertEquals(Arrays.asList("80", "true"), Arrays.asList(link.get("speedasc"), link.get("ok")));
		// AssertionError is thrown only when parsing succeeds; it is not a JSONException, so it
		// escapes the catch and fails the test.
		for (String bad : new String[] { "{\"a\":[1,}", "<html>" }) {
			try {
				new JSONParser(bad).convertJson2HashMap();
				throw new AssertionError(bad);
			} catch (JSONException expected) {
			}
		}
	}
}
