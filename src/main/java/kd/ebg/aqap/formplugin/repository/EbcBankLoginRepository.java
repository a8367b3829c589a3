package kd.ebg.aqap.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.springframework.stereotype.Repository;

/** Bank logins (front machines, aqap_bank_login). */
@Repository
public class EbcBankLoginRepository {

    /** The bank login with this number, or null. */
    public DynamicObject getBankLoginByBankLoginID(String number) {
        return BusinessDataServiceHelper.loadSingle("aqap_bank_login", new QFilter[]{new QFilter("number", "=", number)});
    }
}
