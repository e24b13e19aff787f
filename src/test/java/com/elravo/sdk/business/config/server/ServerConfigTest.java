package com.elravo.sdk.business.config.server;

import com.elravo.sdk.business.config.server.listener.ConfigChangeListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    @Test
    public void slotLookupFallsBackToGlobalThenDefault() throws Exception {
        ServerConfig config = new ServerConfig();
        // A null slot writes the global values that every slot falls back to.
        config.update(null, new JSONObject("{\"a\":1,\"b\":\"2\",\"c\":\"x\",\"s\":\"global\"}"));
        config.update("slot", new JSONObject("{\"a\":5,\"s\":\"slot\"}"));

        assertEquals(5, config.getInt("slot", "a", 0));
        // The global string "2" is read as the number 2.
        assertEquals(2, config.getInt("slot", "b", 0));
        // A global value that is not a number gives the default, even though the key exists.
        assertEquals(9, config.getInt("slot", "c", 9));
        assertEquals(9, config.getInt("slot", "missing", 9));
        assertEquals(1, config.getInt("a", 0));
        assertEquals(2L, config.getLong("b", 0L));
        assertEquals("slot", config.getString("slot", "s", ""));
        // A slot with no values of its own reads the global ones.
        assertEquals("global", config.getString("other", "s", ""));
        assertEquals("", config.getString("slot", "missing", ""));
    }

    @Test
    public void updateTellsListenersOfTheirChangedKeys() throws Exception {
        ServerConfig config = new ServerConfig();
        List<String> notices = new ArrayList<>();
        config.addChangeListener(new ConfigChangeListener("a", "b") {
            @Override
            public void onConfigChanged(String key, Object value) {
                // Reading the config back in the callback shows the new value is stored before
                // listeners run.
                notices.add(key + "=" + value + "/" + config.getInt(key, -1));
            }
        });
        // Only keys the listener named are reported, so c is ignored.
        config.update(null, new JSONObject("{\"a\":1,\"c\":3}"));
        // a keeps the value 1, so only b is reported this time.
        config.update(null, new JSONObject("{\"a\":1,\"b\":2}"));
        assertEquals(Arrays.asList("a=1/1", "b=2/2"), notices);
    }
}
