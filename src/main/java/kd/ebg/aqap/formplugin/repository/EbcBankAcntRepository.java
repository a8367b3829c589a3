package kd.ebg.aqap.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import org.springframework.stereotype.Repository;

/** Bank accounts: rows of aqap_bank_acnt (number, name, group -> aqap_bank, bank_login, custom_id). */
@Repository
public class EbcBankAcntRepository {

    private static final String ENTITY = "aqap_bank_acnt";

    /** The account with that id; an unknown id is an error. */
    public DynamicObject getAcntByID(Long id) {
        DynamicObject acnt = BankAcntRepository.getInstance().findById(id);
        if (acnt == null) {
            throw new IllegalArgumentException(String.format(
                    ResManager.loadKDString("银行账号不存在：%s。", "EbcBankAcntRepository_0", "ebg-aqap-formplugin"), id));
        }
        return acnt;
    }

    /** True when some account is attached to the bank login (front machine) with that number. */
    public boolean exitsAcntByBankLogin(String bankLoginNumber) {
        return bankLoginNumber != null && !bankLoginNumber.isEmpty()
                && !QueryServiceHelper.query(ENTITY, "id", new QFilter[]{new QFilter("bank_login", "=", bankLoginNumber)}).isEmpty();
    }
}
