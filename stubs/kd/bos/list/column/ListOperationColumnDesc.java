// Stand-in for the host platform (kd.bos): descriptor of a list's operation column.
package kd.bos.list.column;

import kd.bos.entity.list.column.ColumnDesc;

public class ListOperationColumnDesc extends ColumnDesc {
    public ListOperationColumnDesc(String key) { super(key); }
}
