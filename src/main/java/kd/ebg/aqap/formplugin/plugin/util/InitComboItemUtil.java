/*
 * Builds drop-down option lists from enabled base data. Each public method only names an entity.
 * queryBaseData loads that entity's enabled rows from cache, sorted by sort_num, and turns each
 * row into a ComboItem with the name as caption and the id as value.
 */
package kd.ebg.aqap.formplugin.plugin.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 初始化下拉工具类
 *
 */
public class InitComboItemUtil {
    /**
     * 构建银行版本组合列表
     * 从BOS基础资料中获取银行版本
     *
     * @return 银行版本组合列表
     */
    public static List<ComboItem> initBankVersionList() {
        return queryBaseData("aqap_bank");
    }

    /**
     * 构建业务类型组合列表
     *
     * @return 业务类型组合列表
     */
    public static List<ComboItem> initBizNameList() {
        return queryBaseData("aqap_business_type");
    }

    /**
     * 基础资料查询
     *
     * @param entityKey 查询对象
     * @return 返回结果集
     */
    private static List<ComboItem> queryBaseData(String entityKey) {
        List<ComboItem> items = new ArrayList<>(16);
        String selectProperties = "id, number, name";
        // Only the id, number and name fields are loaded, and only rows whose enable field equals
        // "1".
        Map<Object, DynamicObject> collection = BusinessDataServiceHelper.loadFromCache(entityKey, selectProperties,
                new QFilter[]{new QFilter("enable", "=", "1")}, "sort_num asc");
        // A null or empty result leaves the list empty, so callers always get a list and never
        // null.
        if (collection != null && collection.size() > 0) {
            for (DynamicObject dynamicObject : collection.values()) {
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(dynamicObject.getString("name")));
                // The option value is the record's id as a string, so a selected value has to be
                // matched against ids, not numbers.
                item.setValue(dynamicObject.getString("id"));
                items.add(item);
            }
        }

        return items;
    }

}
