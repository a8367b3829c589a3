// Stand-in for the framework library (kd.ebg.egf): factory of service exceptions.
package kd.ebg.egf.common.exception;

public final class EBExceiptionUtil {

    private EBExceiptionUtil() {
    }

    public static ServiceException serviceException(String message, Throwable cause) {
        return new ServiceException(message, cause);
    }

    /** Unchecked exception of a failed service call. */
    public static class ServiceException extends RuntimeException {
        public ServiceException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
