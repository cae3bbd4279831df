package zentatix.plugin.Intercom;

import java.util.HashMap;

import zentatix.plugin.utils.XML;
import zentatix.util.config.Configuration;

/**
 * Object data requests: the values the core shares with the plug-ins.
 */
public class ODR {

    private static final HashMap<String, Object> trees = new HashMap<>();

    /**
     * "$PLUGINDIR" gives the plug-ins' folder; "&lt;dir&gt;.&lt;file&gt;" gives the live root of
     * $PLUGINDIR/&lt;dir&gt;/&lt;file&gt;.xml, loaded once and the same object on every call.
     */
    public static synchronized Object getValue(String key) {
        if (key.equals("$PLUGINDIR")) {
            return Configuration.startDir + "plugins";
        }
        int dot = key.indexOf('.');
        if (!trees.containsKey(key)) {
            trees.put(key, XML.getRoot(key.substring(0, dot), key.substring(dot + 1)));
        }
        return trees.get(key);
    }
}
