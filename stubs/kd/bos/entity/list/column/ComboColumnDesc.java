// Stand-in for the host platform (kd.bos): descriptor of a drop-down list column.
package kd.bos.entity.list.column;

public class ComboColumnDesc extends ColumnDesc {
    public ComboColumnDesc(String key) { super(key); }
}
