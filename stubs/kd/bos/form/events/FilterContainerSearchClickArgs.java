// Stand-in for the host platform (kd.bos): event of a search in a list's filter panel.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs {
    private final Map<String, List<Map<String, List<Object>>>> filterValues;
    private final List<Map<String, List<Object>>> fastFilterValues;

    /**
     * @param filterValues key "customfilter": rows with "FieldName" and "Value" lists
     * @param fastFilterValues quick-search rows with "FieldName" and "Value" lists
     */
    public FilterContainerSearchClickArgs(Map<String, List<Map<String, List<Object>>>> filterValues,
                                          List<Map<String, List<Object>>> fastFilterValues) {
        this.filterValues = filterValues == null ? new HashMap<>() : filterValues;
        this.fastFilterValues = fastFilterValues == null ? new ArrayList<>() : fastFilterValues;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() { return filterValues; }
    public List<Map<String, List<Object>>> getFastFilterValues() { return fastFilterValues; }

    /** The first value of the field in the custom filter, null when absent. */
    public Object getFilterValue(String field) {
        for (Map<String, List<Object>> row : filterValues.getOrDefault("customfilter", List.of())) {
            List<Object> names = row.get("FieldName");
            List<Object> values = row.get("Value");
            if (names != null && !names.isEmpty() && field.equals(names.get(0))) {
                return values == null || values.isEmpty() ? null : values.get(0);
            }
        }
        return null;
    }
}
