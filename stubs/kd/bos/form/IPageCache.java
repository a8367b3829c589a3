// Stand-in for the host platform (kd.bos): per-page string cache.
package kd.bos.form;

public interface IPageCache {
    /** The value of the key, null when missing. */
    String get(String key);

    void put(String key, String value);
}
