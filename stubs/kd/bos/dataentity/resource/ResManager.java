// Stand-in for the host platform (kd.bos): the resource manager for user-facing texts.
package kd.bos.dataentity.resource;

public class ResManager {
    private ResManager() {
    }

    /** Returns the given text (one language only); {@code args} are left to the caller's own formatting. */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}
