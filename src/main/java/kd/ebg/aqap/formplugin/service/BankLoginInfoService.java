/*
 * Reads a bank version's configuration items from aqap_bank_login_item through one shared query
 * that filters by version and, optionally, by item id. getBankLoginInfoList sorts the rows by
 * sort_num in memory and wraps each in BankLoginInfo. getBankLoginUploadConfig keeps the upload
 * items of that list. getBankLoginConfigSourceName turns a stored value into its caption through
 * the item's source option string.
 */
package kd.ebg.aqap.formplugin.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankLoginInfo;
import kd.ebg.egf.common.constant.ConfigInputType;
import org.springframework.stereotype.Service;

/** Configuration items of the bank versions (aqap_bank_login_item). */
@Service
public class BankLoginInfoService {
    /**
     * One field list serves every query: sort_num is read only for ordering and source only for
     * caption lookup.
     */
    private static final String FIELDS = "bank_config_id, name, bank_config_value, input_type, type, nullable, sort_num, source";

    /** The version's items ordered by sort_num, or null when it has none. */
    public List<BankLoginInfo> getBankLoginInfoList(String bankVersion) {
        // Sorting runs after the query; rows with equal sort_num keep their query order, since
        // sorting an ordered stream is stable.
        List<BankLoginInfo> items = query(bankVersion, null).stream()
                .sorted(Comparator.comparingInt((DynamicObject r) -> r.getInt("sort_num")))
                .map(BankLoginInfo::new).collect(Collectors.toList());
        // An empty result is turned into null, so callers must check for null.
        return items.isEmpty() ? null : items;
    }

    /** The version's upload items, never null. */
    public List<BankLoginInfo> getBankLoginUploadConfig(String bankVersion) {
        List<BankLoginInfo> items = getBankLoginInfoList(bankVersion);
        // Turns the null of an empty version into an empty list, so this method never returns
        // null.
        return items == null ? new ArrayList<>(0) : items.stream()
                .filter(i -> ConfigInputType.UPLOAD.getInputType().equals(i.getInputType())).collect(Collectors.toList());
    }

    /**
     * The caption of a select item's value from the item's source options (comma-separated value:caption pairs,
     * e.g. "1:是,0:否"), else the value itself.
     */
    public String getBankLoginConfigSourceName(String bankVersion, String configId, String value) {
        for (DynamicObject item : query(bankVersion, configId)) {
            String source = item.getString("source");
            if (source != null && value != null) {
                for (String option : source.split(",")) {
                    // The colon is part of the prefix, so value "1" against "1:Yes,10:Ten" matches
                    // only the first option and returns "Yes". When several rows come back, the
                    // first match found wins.
                    if (option.startsWith(value + ":")) {
                        return option.substring(value.length() + 1);
                    }
                }
            }
        }
        // A null source, a null value or no matching option returns the value unchanged; a null
        // value stays null.
        return value;
    }

    private List<DynamicObject> query(String bankVersion, String configId) {
        QFilter filter = new QFilter("bank_version_id", "=", bankVersion);
        // With a null configId the filter stays on the version alone and returns all its items.
        if (configId != null) {
            filter.and(new QFilter("bank_config_id", "=", configId));
        }
        return QueryServiceHelper.query("aqap_bank_login_item", FIELDS, filter.toArray());
    }
}
