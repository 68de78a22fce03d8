/*
 * Checks scope, then passes predicate, cast to FunctionScope.Element, to invokeFunction with null
 * first.
 */
package unnamed;

public final class ScopedInvokeFunction implements TwoArgFunction {
  @Override
  public final Object invoke(Object scope, Object predicate) {
    ArgumentChecks.check(scope);
    FunctionScope.Element p = (FunctionScope.Element) predicate;
    return unnamed.FunctionRunnerKt.invokeFunction(null, p);
  }
}
