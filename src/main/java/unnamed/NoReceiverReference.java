/*
 * Abstract callable reference base that always passes CallableReferences.NO_RECEIVER as the
 * receiver.
 */
package unnamed;

public abstract class NoReceiverReference extends ReferenceBase
{
    public NoReceiverReference(Class owner, String name, String signature, int flags)
    {
        super(CallableReferences.NO_RECEIVER, owner, name, signature, flags);
    }
}
