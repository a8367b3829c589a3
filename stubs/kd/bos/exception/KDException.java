// Stand-in for the host platform (kd.bos): the platform's unchecked exception, carrying an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {
    /** The message is the error code's message. */
    public KDException(Throwable cause, ErrorCode errorCode) {
        super(errorCode == null ? null : errorCode.getMessage(), cause);
    }
}
