// Stand-in for the framework library (kd.ebg.egf): bank versions (aqap_bank rows).
package kd.ebg.egf.common.repository.bank;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.springframework.stereotype.Repository;

@Repository
public class BankVersionRepository {
    private static final String ENTITY = "aqap_bank";

    /** The bank version with this id, or null. */
    public DynamicObject loadDynamicObjectByID(Long id) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{new QFilter("id", "=", id)});
    }

    /** The bank version with this number (e.g. "BOCOM_CMP"), or null. */
    public DynamicObject loadDynamicObjectByBankVersionID(String number) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{new QFilter("number", "=", number)});
    }
}
