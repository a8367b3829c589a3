// Stand-in for the framework library (kd.ebg.egf): the context of one bank call, bound to the current thread.
package kd.ebg.egf.common.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import org.slf4j.MDC;

public class EBContext {
    private static final ThreadLocal<EBContext> CURRENT = new ThreadLocal<>();

    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> parameters = new HashMap<>();

    public static EBContext getContext() {
        return CURRENT.get();
    }

    public static void setContext(EBContext context) {
        CURRENT.set(context);
    }

    /** Unbinds the thread's context and clears the thread's MDC. */
    public static void destroy() {
        CURRENT.remove();
        MDC.clear();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Loads the saved configuration values of the context's bank login and tenant into the context. */
    public static void initParameter() {
        EBContext context = getContext();
        if (context == null || context.getBankLoginID() == null) {
            return;
        }
        BankLoginConfigService.getInstance().getBankLoginConfigByBankLogin(context.getBankLoginID(), context.getCustomID())
                .forEach(c -> context.parameters.put(c.getBankConfigId(), c.getBankConfigValue()));
    }

    public void setFormId(String formId) {
        put("formId", formId);
    }

    public String getCustomID() {
        return values.get("customID");
    }

    public String getBankLoginID() {
        return values.get("bankLoginID");
    }

    /** The context's set values by name (customID, bankLoginID, loggerBatchNo, ...). */
    public Map<String, String> getValues() {
        return Collections.unmodifiableMap(values);
    }

    /** The saved configuration values loaded by initParameter, by config id. */
    public Map<String, String> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }

    private void put(String key, Object value) {
        if (value != null) {
            values.put(key, String.valueOf(value));
        }
    }

    public static class Builder {
        private final EBContext context = new EBContext();

        private Builder with(String key, Object value) {
            context.put(key, value);
            return this;
        }

        public Builder createTime(long createTime) {
            return with("createTime", createTime);
        }

        public Builder customID(String v) {
            return with("customID", v);
        }

        public Builder logRequestSeqID(String v) {
            return with("logRequestSeqID", v);
        }

        public Builder bizName(String v) {
            return with("bizName", v);
        }

        public Builder subBizName(String v) {
            return with("subBizName", v);
        }

        public Builder bankVersionID(String v) {
            return with("bankVersionID", v);
        }

        public Builder logBizSeqID(String v) {
            return with("logBizSeqID", v);
        }

        public Builder bizSeqID(String v) {
            return with("bizSeqID", v);
        }

        public Builder requestSeqID(String v) {
            return with("requestSeqID", v);
        }

        public Builder loggerBatchNo(String v) {
            return with("loggerBatchNo", v);
        }

        public Builder loggerDetailNo(String v) {
            return with("loggerDetailNo", v);
        }

        public Builder loggerBankNo(String v) {
            return with("loggerBankNo", v);
        }

        public Builder bankLoginID(String v) {
            return with("bankLoginID", v);
        }

        public EBContext build() {
            return context;
        }
    }
}
