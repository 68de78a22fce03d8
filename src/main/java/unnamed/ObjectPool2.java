/*
 * Interface with acquire, peek, recycle, flush, release and timestamp-setting methods over untyped
 * objects.
 */
package unnamed;

public interface ObjectPool2 {

  public void setTimestamp(long timeStamp);

  public Object peek();

  public void recycle(Object objectRef);

  public Object acquire();

  public void flush();

  public void release();

}
