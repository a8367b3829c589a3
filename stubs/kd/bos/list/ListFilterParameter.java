// Stand-in for the host platform (kd.bos): filters and order of a shown list.
package kd.bos.list;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private final List<QFilter> filters;

    public ListFilterParameter(List<QFilter> filters, String orderBy) {
        this.filters = filters;
    }

    public List<QFilter> getFilters() { return filters; }
}
