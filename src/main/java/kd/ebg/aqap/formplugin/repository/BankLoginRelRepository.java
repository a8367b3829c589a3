package kd.ebg.aqap.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.springframework.stereotype.Repository;

/** Relations of exclusive bank logins to their masters per business type (aqap_bank_login_rel). */
@Repository
public class BankLoginRelRepository {
    private static final String ENTITY = "aqap_bank_login_rel";

    /** A relation naming this master, or null. */
    public DynamicObject findByMasterNumber(String masterNumber) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{new QFilter("master_number", "=", masterNumber)});
    }

    /** The relation naming this master for this business type, or null. */
    public DynamicObject findByConfigTypeAndMasterNumber(String configType, String masterNumber) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{new QFilter("config_type", "=", configType),
                new QFilter("master_number", "=", masterNumber)});
    }
}
