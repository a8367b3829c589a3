// Stand-in for the host platform (kd.bos): event when a list's filter panel is set up; it is its own init event.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns) {
        this.commonFilterColumns = commonFilterColumns;
    }

    public FilterContainerInitArgs getFilterContainerInitEvent() { return this; }
    public List<FilterColumn> getCommonFilterColumns() { return commonFilterColumns; }

    /** The column of the field, null when the panel has none. */
    public FilterColumn getFilterColumn(String fieldName) {
        return commonFilterColumns.stream().filter(c -> fieldName.equals(c.getFieldName())).findFirst().orElse(null);
    }
}
