/*
 * Forwards each overridden ce0 callback, unchanged, to whatever object getDelegate() returns, so a
 * subclass only supplies the delegate and overrides the calls it wants to alter.
 */
package unnamed;

import com.google.common.base.MoreObjects;

public abstract class DelegatingListener extends ce0 {
  /**
   * This is called afresh on every forwarded call, so a subclass may return a different delegate
   * over time; a null return makes each forwarding method throw NullPointerException.
   */
  public abstract ce0 getDelegate();

  @Override
  public void a(int i) {
    getDelegate().a(i);
  }

  @Override
  public void b(int i, long l, long l1) {
    getDelegate().b(i, l, l1);
  }

  @Override
  public void c(long l) {
    getDelegate().c(l);
  }

  @Override
  public void d(long l) {
    getDelegate().d(l);
  }

  @Override
  public void e(int i) {
    getDelegate().e(i);
  }

  @Override
  public void f(int i, long l, long l1) {
    getDelegate().f(i, l, l1);
  }

  @Override
  public void g(long l) {
    getDelegate().g(l);
  }

  @Override
  public void h(long l) {
    getDelegate().h(l);
  }

  @Override
  public void j() {
    getDelegate().j();
  }

  @Override
  public void k() {
    getDelegate().k();
  }

  @Override
  public void l(aw4 metadata) {
    getDelegate().l(metadata);
  }

  @Override
  public void m() {
    getDelegate().m();
  }

  @Override
  public void n(gm transportAttrs, aw4 metadata) {
    getDelegate().n(transportAttrs, metadata);
  }

  @Override
  public String toString() {
    // The output is the runtime subclass's simple name followed by {delegate=...}, using the
    // delegate's own toString.
    return MoreObjects.toStringHelper(this).add("delegate", getDelegate()).toString();
  }
}
