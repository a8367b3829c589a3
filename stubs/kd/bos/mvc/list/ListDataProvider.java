// Stand-in for the host platform (kd.bos): data provider of a list, querying its entity in the store.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider {
    private String entity;
    private List<QFilter> qfilters = new ArrayList<>();
    private final QueryResult queryResult = new QueryResult();

    public void setEntityName(String entityName) { this.entity = entityName; }
    public void setFilters(List<QFilter> filters) { this.qfilters = filters == null ? new ArrayList<>() : filters; }
    public QueryResult getQueryResult() { return queryResult; }

    /** Rows start..start+limit-1 of the entity matching the filters; also fills the query result. */
    public DynamicObjectCollection getData(int start, int limit) {
        QFilter[] f = qfilters.toArray(new QFilter[0]);
        DynamicObject[] page = BusinessDataServiceHelper.load(entity, "*", f, null, start / limit, limit);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(page));
        queryResult.setCollection(rows);
        queryResult.setDataCount(QueryServiceHelper.query(entity, "count(1) as n", f).get(0).getInt("n"));
        return rows;
    }
}
