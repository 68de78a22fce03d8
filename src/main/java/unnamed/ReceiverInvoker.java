package unnamed;

import kotlin.jvm.functions.Function2;

/**
 * Utility to invoke a two-argument function with a receiver.
 */
public abstract class ReceiverInvoker
{
	/**
	 * Invokes <code>function</code> with the receiver <code>rcv</code> and the value 1.
	 */
	public static final void invokeOn(ComposeContext rcv, Function2 function)
	{
		// checkArity confirms a two-argument function before the cast; the second argument is
		// always 1.
		Function2 operation = (Function2)FunctionTypes.checkArity(function, 2);
        operation.invoke(rcv, 1);
	}
}
