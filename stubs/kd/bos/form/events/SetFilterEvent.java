// Stand-in for the host platform (kd.bos): event letting a list plug-in change the list's filters.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final List<QFilter> qFilters;

    public SetFilterEvent(List<QFilter> qFilters) {
        this.qFilters = qFilters == null ? new ArrayList<>() : new ArrayList<>(qFilters);
    }

    /** The live list: the filters the list queries with after the event. */
    public List<QFilter> getQFilters() { return qFilters; }
}
