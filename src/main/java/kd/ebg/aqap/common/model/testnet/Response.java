/*
 * Holds the outcome of a connection test, whether it succeeded and an error message, both fixed at
 * construction.
 */
package kd.ebg.aqap.common.model.testnet;

/** Result of a connection test. */
public class Response {
    private final boolean success;
    private final String errMsg;

    public Response(boolean success, String errMsg) {
        this.success = success;
        this.errMsg = errMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
