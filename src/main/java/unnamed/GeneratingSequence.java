/*
 * A lazy sequence whose first element comes from the seed function and whose later elements come
 * from applying the next function to the previous one; a null from either function ends it. Each
 * iterator() call returns a new iterator, so both functions run again on every pass. hasNext
 * computes one value ahead and keeps it until next hands it out.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class GeneratingSequence implements CharSequenceSequence {

   public final Function0 seedFunction;

   public final Function1 nextFunction;

   public GeneratingSequence(Function0 seedFunction, Function1 nextFunction) {
      this.seedFunction = seedFunction;
      this.nextFunction = nextFunction;
   }

   public static final Function0 getSeedFunction(GeneratingSequence sequence) {
      return sequence.seedFunction;
   }

   public static final Function1 getNextFunction(GeneratingSequence sequence) {
      return sequence.nextFunction;
   }

   @Override
   public Iterator iterator() {

      // state: -2 before the first value, -1 when the next value is still to be computed,
      // 0 when the sequence has ended, 1 when nextValue holds the next element
      final class SequenceIterator implements Iterator, IteratorMarker {
          public int state = -2;
          public Object nextValue;

          @Override
          public boolean hasNext() {
              // A negative state means no value is held, so one is computed; repeated hasNext
              // calls without next compute nothing more.
              if (this.state < 0) {
                  this.computeNext();
              }

              return this.state == 1;
          }

          @Override
          public Object next() {
              if (this.state < 0) {
                  this.computeNext();
              }

              Object result;
              // State 0 means a function returned null; from here every call reaches
              // IterationErrors.noSuchElement.
              if (this.state == 0) {
                  IterationErrors.noSuchElement();
                  return null;
              } else {
                  result = this.nextValue;
                  // Setting -1 rather than -2 makes the next computeNext apply nextFunction to the
                  // value just returned instead of calling the seed again.
                  this.state = -1;
                  return result;
              }
          }

          @Override
          public void remove() {
              throw new UnsupportedOperationException("Operation is not supported for read-only collection");
          }

          private final void computeNext() {
              Object value;
              // Example: the seed returns 1 and next maps n to n + 1 while n < 3, else null; the
              // iterator yields 1, 2, 3, and then state becomes 0.
              if (this.state == -2) {
                  value = GeneratingSequence.getSeedFunction(GeneratingSequence.this).invoke();
              } else {
                  Function1 next = GeneratingSequence.getNextFunction(GeneratingSequence.this);
                  Object current = this.nextValue;
                  value = next.invoke(current);
              }

              this.nextValue = value;
              // State 0 is never left, so once null appears the sequence stays ended.
              this.state = this.nextValue == null ? 0 : 1;
          }
      }

      return new SequenceIterator();
   }
}
