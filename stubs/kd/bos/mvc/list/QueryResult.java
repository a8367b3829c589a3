// Stand-in for the host platform (kd.bos): result of a list query (rows of a page and total count).
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
    private DynamicObjectCollection collection;
    private int dataCount;

    public void setCollection(DynamicObjectCollection collection) { this.collection = collection; }
    public int getDataCount() { return dataCount; }
    public void setDataCount(int dataCount) { this.dataCount = dataCount; }
}
