// Stand-in for the framework library (kd.ebg.egf): single-row queries.
package kd.ebg.egf.common.utils.db;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class QueryCacheUtil {

    private QueryCacheUtil() {
    }

    /** The first row matching the filters with the selected fields, or null. */
    public static DynamicObject getSingleDynamicObject(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
