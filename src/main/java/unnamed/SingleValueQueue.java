/*
 * Delivers one value or an error to an observer, either directly or, after fusion is agreed,
 * through poll; all state lives in the inherited integer.
 */
package unnamed;

public class SingleValueQueue extends IntStateQueue {
    public final Observer2 downstream;
    public Object value;

    public SingleValueQueue(Observer2 observer) {
        this.downstream = observer;
    }

    @Override
    public final int requestFusion(int mode) {
        // Only a mode with bit 2 set is accepted; the state then becomes 8, so emit stores the
        // value for poll instead of passing it on.
        if ((mode & 2) == 0) {
            return 0;
        }
        lazySet(8);
        return 2;
    }
    public final void emit(Object obj) {
        int state = get();
        // 54 is 2 | 4 | 16 | 32, the states set after delivery, disposal, storing and taking, so
        // once any is reached later emits are dropped.
        if ((state & 54) == 0) {
            Observer2 observer2 = this.downstream;
            if (state == 8) {
                this.value = obj;
                lazySet(16);
                observer2.onNext(null);
            } else {
                lazySet(2);
                observer2.onNext(obj);
            }
            // Completion is skipped if onNext disposed the queue, leaving state 4.
            if (get() != 4) {
                observer2.onComplete();
            }
        }
    }
    public final void error(Throwable th) {
        if ((get() & 54) != 0) {
            GlobalErrorHandler.onError(th);
            return;
        }
        lazySet(2);
        this.downstream.onError(th);
    }
    @Override
    public final void clear() {
        lazySet(32);
        this.value = null;
    }
    @Override
    public void dispose() {
        set(4);
        this.value = null;
    }
    @Override
    public final boolean isDisposed() {
        return get() == 4;
    }
    @Override
    public final boolean isEmpty() {
        return get() != 16;
    }
    @Override
    public final Object poll() {
        // Hands out the stored value once: the state moves from 16 to 32, so a second poll returns
        // null and isEmpty becomes true.
        if (get() != 16) {
            return null;
        }
        Object obj = this.value;
        this.value = null;
        lazySet(32);
        return obj;
    }
}
