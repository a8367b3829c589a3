package kd.ebg.aqap.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import org.springframework.stereotype.Repository;

/** Bank accounts: rows of aqap_bank_acnt (number, name, group -> aqap_bank, bank_login, custom_id). */
@Repository
public class EbcBankAcntRepository {

    private static final String ENTITY = "aqap_bank_acnt";

    /** The account with that id, null when there is none. */
    public DynamicObject getAcntByID(Long id) {
        return BankAcntRepository.getInstance().findById(id);
    }

    /** True when some account is attached to the bank login (front machine) with that number. */
    public boolean exitsAcntByBankLogin(String bankLoginNumber) {
        return bankLoginNumber != null && !bankLoginNumber.isEmpty()
                && !QueryServiceHelper.query(ENTITY, "id", new QFilter[]{new QFilter("bank_login", "=", bankLoginNumber)}).isEmpty();
    }
}
