/*
 * Finds bank connection records by id, or checks whether a bank version has any, matching on the
 * number of the record's group.
 */
package kd.ebg.aqap.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import org.springframework.stereotype.Repository;

/** Bank connection records (aqap_connections_info) of the bank versions. */
@Repository
public class ConnectionsInfoRepository {
    private static final String ENTITY = "aqap_connections_info";

    /**
     * True when at least one record's group number equals bankVersion; only ids are fetched
     * because just emptiness matters.
     */
    public boolean exitsByGroupNumber(String bankVersion) {
        return !QueryServiceHelper.query(ENTITY, "id", new QFilter[]{new QFilter("group.number", "=", bankVersion)}).isEmpty();
    }

    /**
     * Loads the whole record with that id.
     */
    public DynamicObject getById(Long id) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{new QFilter("id", "=", id)});
    }
}
