// Stand-in for the host platform (kd.bos): descriptor of a list column, by key.
package kd.bos.entity.list.column;

public class ColumnDesc {
    private final String key;

    public ColumnDesc(String key) { this.key = key; }

    public String getKey() { return key; }
}
