// Stand-in for the framework library (kd.ebg.egf): fills the slf4j MDC from a bank-call context.
package kd.ebg.egf.common.log;

import kd.ebg.egf.common.context.EBContext;
import org.slf4j.MDC;

public final class MDCUtil {

    private MDCUtil() {
    }

    /** Puts every value of the context into the thread's MDC under its own name. */
    public static void initMDC(EBContext context) {
        if (context != null) {
            context.getValues().forEach(MDC::put);
        }
    }
}
