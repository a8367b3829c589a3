// Stand-in for the host platform (kd.bos): the context of the current request (tenant, account, user).
package kd.bos.context;

public class RequestContext {
    private static volatile RequestContext current = new RequestContext();

    private String tenantId = "100";
    private String accountId = "200";
    private String userName = "admin";

    /** The current context, never null. */
    public static RequestContext get() {
        return current;
    }

    /** Makes the context current for the whole process; null puts back a default one. */
    public static void set(RequestContext context) {
        current = context == null ? new RequestContext() : context;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
