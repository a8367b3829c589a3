// Stand-in for the framework library (kd.ebg.egf): one page of query results.
package kd.ebg.egf.common.model.data;

import java.util.ArrayList;
import java.util.List;

public class Page<T> {
    private final List<T> content;
    private final long totalElements;

    public Page(List<T> content, long totalElements) {
        this.content = content == null ? new ArrayList<>() : content;
        this.totalElements = totalElements;
    }

    /** The rows of this page, never null. */
    public List<T> getContent() {
        return content;
    }

    /** Row count over all pages. */
    public long getTotalElements() {
        return totalElements;
    }
}
