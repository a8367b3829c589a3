// Stand-in for the framework library (kd.ebg.egf): currencies (bd_currency rows).
package kd.ebg.egf.common.repository.currency;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.springframework.stereotype.Repository;

@Repository
public class BankCurrencyRepository {

    /** The currency with this id, or null. */
    public DynamicObject findByID(long id) {
        return BusinessDataServiceHelper.loadSingle("bd_currency", new QFilter[]{new QFilter("id", "=", id)});
    }
}
