// Stand-in for the framework library (kd.ebg.egf): logger writing through slf4j.
package kd.ebg.egf.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBGLogger {
    private static final EBGLogger INSTANCE = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(LoggerFactory.getLogger(clazz));
    }

    /** Records that a feature was used. */
    public void monitorFeature(String featureCode, String entityNumber, String operateKey, String pluginName) {
        logger.info("[monitor] feature={} entity={} operate={} plugin={}", featureCode, entityNumber, operateKey, pluginName);
    }

    public void monitorInfo(String msg) {
        logger.info("[monitor] {}", msg);
    }

    /** An info entry tagged with an index key. */
    public void infoIndex(String key, String msg) {
        logger.info("[index:{}] {}", key, msg);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }
}
