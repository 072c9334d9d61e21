/*
 * Checks JsonParse.mapToJson. The map goes under params next to an hmac field, whose value in this
 * build is "test". Every entry is kept, and slashes are not written escaped. The note value holds
 * a backslash and quotes, so parsing the output with org.json proves that both come back
 * unchanged.
 */
package com.calriria.mall.net;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class JsonParseTest {

    @Test
    public void mapToJsonWrapsParamsUnderHmacAndKeepsEveryValue() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("phone_no", "13800000001");
        map.put("url", "http://host/a");
        map.put("note", "a\\b \"c\"");
        String json = JsonParse.mapToJson(map);
        assertFalse(json.contains("\\/"));
        JSONObject o = new JSONObject(json);
        assertEquals("test", o.getString("hmac"));
        JSONObject params = o.getJSONObject("params");
        // Exactly three keys: nothing is added to or dropped from params.
        assertEquals(3, params.length());
        assertEquals("13800000001", params.getString("phone_no"));
        assertEquals("http://host/a", params.getString("url"));
        assertEquals("a\\b \"c\"", params.getString("note"));
    }
}
