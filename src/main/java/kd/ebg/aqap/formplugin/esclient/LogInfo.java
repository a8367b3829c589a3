package kd.ebg.aqap.formplugin.esclient;

/** One logged message: its kind (opdesc, e.g. "request" or "response") and its text. */
public class LogInfo {

    private final String opdesc;
    private final String message;

    public LogInfo(String opdesc, String message) {
        this.opdesc = opdesc;
        this.message = message;
    }

    public String getOpdesc() {
        return opdesc;
    }

    public String getMessage() {
        return message;
    }
}
