// Stand-in for the host platform (kd.bos): one entry of the operation log.
package kd.bos.log.api;

public class OpLogAppInfo {
    private String bizAppID;
    private String opDescription;

    public String getBizAppID() {
        return bizAppID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public String getOpDescription() {
        return opDescription;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }
}
