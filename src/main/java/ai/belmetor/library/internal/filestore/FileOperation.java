/*
 * A single-step operation: invoke maps an input to an output, and chains and scopes compose these
 * steps.
 */
package ai.belmetor.library.internal.filestore;

public interface FileOperation<Input, Output> {
    Output invoke(Input input);
}
