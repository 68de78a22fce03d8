/*
 * Holds one CredentialContext, fixed at construction and exposed publicly.
 */
package unnamed;

public final class ConfigHolder2 {
    public final CredentialContext context;

    public ConfigHolder2(CredentialContext context) {
        this.context = context;
    }

}
