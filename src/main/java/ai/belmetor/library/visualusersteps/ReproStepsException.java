/*
 * An unchecked exception that carries only a message.
 */
package ai.belmetor.library.visualusersteps;

public final class ReproStepsException extends RuntimeException {

	public ReproStepsException(String msg) {
		super(msg);
	}
}
