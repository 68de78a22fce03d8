/*
 * Exception type that takes only a detail message and hands it to BaseApiCheckerException.
 */
package ai.belmetor.library.apichecker;

public class ApiCheckerException extends BaseApiCheckerException {
    public ApiCheckerException(String detailMessage) {
        super(detailMessage);
    }
}
