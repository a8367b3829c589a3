package kd.ebg.aqap.common.entity.biz.detail;

import java.util.List;

/** One page of details and the total number of details matching the query. */
public class DetailResponseBody {

    private List<Detail> details;
    private int totalCount;

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
