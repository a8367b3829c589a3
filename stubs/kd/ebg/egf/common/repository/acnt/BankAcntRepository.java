// Stand-in for the framework library (kd.ebg.egf): bank accounts (aqap_bank_acnt rows).
package kd.ebg.egf.common.repository.acnt;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class BankAcntRepository {
    private static final BankAcntRepository INSTANCE = new BankAcntRepository();

    private BankAcntRepository() {
    }

    public static BankAcntRepository getInstance() {
        return INSTANCE;
    }

    /** The account row with this id, or null. */
    public DynamicObject findById(Long id) {
        return BusinessDataServiceHelper.loadSingle("aqap_bank_acnt", new QFilter[]{new QFilter("id", "=", id)});
    }
}
