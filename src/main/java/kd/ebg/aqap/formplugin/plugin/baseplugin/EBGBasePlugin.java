package kd.ebg.aqap.formplugin.plugin.baseplugin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * Base of the lists filtered by bank version, account, currency and transaction date. On every search it keeps the
 * chosen values in the page cache for the subclasses: selectedBankId (aqap_bank id) and bank_version (its number),
 * selectedAcntId (account id), bankCurrency (currency id), startDateTime and endDateTime (yyyy-MM-dd HH:mm:ss).
 * A field left empty clears its keys.
 */
public class EBGBasePlugin extends AbstractListPlugin {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Object>> values = filterValues(args);
        IPageCache cache = getPageCache();
        String bankId = first(values.get("bank_version.name"));
        DynamicObject bank = bankId == null ? null
                : BusinessDataServiceHelper.loadSingle("aqap_bank", "id,number", new QFilter[]{new QFilter("id", "=", bankId)});
        cache.put("selectedBankId", bankId);
        cache.put("bank_version", bank == null ? null : bank.getString("number"));
        cache.put("selectedAcntId", first(values.get("bank_acnt.number")));
        cache.put("bankCurrency", first(values.get("bank_currency.name")));
        List<String> range = new ArrayList<>(2);
        for (Object value : nonEmpty(values.get("trans_date"))) {
            range.add(dateTime(value));
        }
        cache.put("startDateTime", range.isEmpty() ? null : range.get(0));
        cache.put("endDateTime", range.isEmpty() ? null : range.get(range.size() - 1));
    }

    /** The Value list of each custom filter field, by lower-case field name. */
    private static Map<String, List<Object>> filterValues(FilterContainerSearchClickArgs args) {
        Map<String, List<Object>> byField = new HashMap<>();
        for (Map<String, List<Object>> row : args.getFilterValues().get("customfilter")) {
            byField.put(row.get("FieldName").get(0).toString().toLowerCase(Locale.ROOT), row.get("Value"));
        }
        return byField;
    }

    private static List<Object> nonEmpty(List<Object> values) {
        List<Object> result = new ArrayList<>();
        if (values != null) {
            for (Object value : values) {
                if (value != null && !value.toString().isBlank()) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    private static String first(List<Object> values) {
        List<Object> given = nonEmpty(values);
        return given.isEmpty() ? null : given.get(0).toString().trim();
    }

    /** A date value of the filter panel as yyyy-MM-dd HH:mm:ss; a day alone starts at midnight. */
    private static String dateTime(Object value) {
        if (value instanceof Date date) {
            return DateUtil.formatDate(date, DATE_TIME);
        }
        if (value instanceof LocalDate day) {
            return day + " 00:00:00";
        }
        if (value instanceof LocalDateTime time) {
            return time.format(DateTimeFormatter.ofPattern(DATE_TIME));
        }
        String text = value.toString().trim().replace('T', ' ');
        return text.length() == 10 ? text + " 00:00:00" : text.substring(0, Math.min(text.length(), 19));
    }
}
