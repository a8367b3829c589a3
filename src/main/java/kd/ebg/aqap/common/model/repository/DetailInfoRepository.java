package kd.ebg.aqap.common.model.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.springframework.stereotype.Repository;

/** Stored transaction details (aqap_detail_info). */
@Repository
public class DetailInfoRepository {

    /** The stored detail with that id, or null. */
    public DynamicObject findById(Long id) {
        return BusinessDataServiceHelper.loadSingle("aqap_detail_info", new QFilter[]{new QFilter("id", "=", id)});
    }
}
