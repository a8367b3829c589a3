package kd.ebg.aqap.formplugin.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Display order of the configuration item groups. */
public final class ConfigTypeMapUtil {

    private ConfigTypeMapUtil() {
    }

    /** The map's group keys, "default" first and the others by name. */
    public static List<String> sort(Map<String, ?> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        keys.sort(Comparator.comparing((String k) -> !"default".equals(k)).thenComparing(Comparator.naturalOrder()));
        return keys;
    }
}
