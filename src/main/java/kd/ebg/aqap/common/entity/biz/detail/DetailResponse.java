/*
 * Wraps one DetailResponseBody, fixed at construction and never replaced.
 */
package kd.ebg.aqap.common.entity.biz.detail;

/** Answer of a detail query. */
public class DetailResponse {

    private final DetailResponseBody body;

    public DetailResponse(DetailResponseBody body) {
        this.body = body;
    }

    public DetailResponseBody getBody() {
        return body;
    }
}
