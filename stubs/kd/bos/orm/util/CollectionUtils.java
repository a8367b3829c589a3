// Stand-in for the host platform (kd.bos): collection helpers.
package kd.bos.orm.util;

import java.util.Map;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
