/*
 * Generic factory contract: create builds a T from one parameter of type P.
 */
package ai.belmetor.library.factory;

public interface ParameterizedFactory<T, P> {

    T create(final P p);
}
