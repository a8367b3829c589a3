// Stand-in for the host platform (kd.bos): descriptor of a text list column.
package kd.bos.entity.list.column;

public class TextColumnDesc extends ColumnDesc {
    public TextColumnDesc(String key) { super(key); }
}
