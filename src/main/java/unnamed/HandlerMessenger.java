/*
 * Puts an Android Handler behind the MessageDispatcher interface: sends, posts and removals go
 * straight to the handler, and messages are handed out as PooledMessage wrappers. obtainMessage
 * takes a wrapper from a static pool shared by every instance, capped at 50, and binds it to a
 * Message from the handler. The wrapper returns itself to the pool as soon as it is sent, so a
 * caller must not touch it after send or sendAtFrontOfQueue, because another caller may already
 * hold it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public final class HandlerMessenger implements MessageDispatcher {
    /**
     * Guarded by synchronizing on the list itself; wrappers recycled while it already holds 50 are
     * dropped for the garbage collector.
     */
    public static final List pool = new ArrayList(50);
    public final Handler handler;

    public HandlerMessenger(Handler handler) {
        this.handler = handler;
    }

    public static void addToPool(PooledMessage pooledMessage) {
        List list = pool;
        synchronized (list) {
            if (list.size() < 50) {
                list.add(pooledMessage);
            }
        }
    }

    /**
     * Takes the most recently recycled wrapper, or makes a new one when the pool is empty.
     */
    public static PooledMessage obtain() {
        PooledMessage pooledMessage;
        List list = pool;
        synchronized (list) {
            if (list.isEmpty()) {
                pooledMessage = new PooledMessage();
            } else {
                pooledMessage = (PooledMessage) list.remove(list.size() - 1);
            }
        }
        return pooledMessage;
    }

    public static void recycle(PooledMessage pooledMessage) {
        addToPool(pooledMessage);
    }

    @Override
    public boolean hasMessages(int i) {
        boolean nonZero;
        // Message code 0 is rejected with IllegalArgumentException from checkArgument;
        // removeMessages applies the same rule.
        if (i != 0) {
            nonZero = true;
        } else {
            nonZero = false;
        }
        Preconditions.checkArgument(nonZero);
        return this.handler.hasMessages(i);
    }

    @Override
    public PendingMessage obtainMessage(int i) {
        return obtain().init(this.handler.obtainMessage(i), this);
    }

    @Override
    public void removeCallbacksAndMessages(Object obj) {
        this.handler.removeCallbacksAndMessages(obj);
    }

    @Override
    public boolean sendEmptyMessage(int i) {
        return this.handler.sendEmptyMessage(i);
    }

    @Override
    public boolean sendEmptyMessageAtTime(int i, long uptimeMillis) {
        return this.handler.sendEmptyMessageAtTime(i, uptimeMillis);
    }

    @Override
    public boolean sendEmptyMessageDelayed(int i, int delayMillis) {
        return this.handler.sendEmptyMessageDelayed(i, delayMillis);
    }

    @Override
    public void removeMessages(int i) {
        boolean nonZero;
        if (i != 0) {
            nonZero = true;
        } else {
            nonZero = false;
        }
        Preconditions.checkArgument(nonZero);
        this.handler.removeMessages(i);
    }

    @Override
    public boolean post(Runnable runnable) {
        return this.handler.post(runnable);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return this.handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public PendingMessage obtainMessage(int i, int arg1, int arg2) {
        return obtain().init(this.handler.obtainMessage(i, arg1, arg2), this);
    }

    @Override
    public boolean sendAtFrontOfQueue(PendingMessage pendingMessage) {
        // Only wrappers from this class's obtainMessage can be passed; any other PendingMessage
        // type fails the cast.
        return ((PooledMessage) pendingMessage).sendAtFrontOfQueue(this.handler);
    }

    @Override
    public Looper getLooper() {
        return this.handler.getLooper();
    }

    @Override
    public PendingMessage obtainMessage(int i, Object obj) {
        return obtain().init(this.handler.obtainMessage(i, obj), this);
    }

    @Override
    public PendingMessage obtainMessage(int i, int arg1, int arg2, Object obj) {
        return obtain().init(this.handler.obtainMessage(i, arg1, arg2, obj), this);
    }

    public static final class PooledMessage implements PendingMessage {
        public Message message;
        public HandlerMessenger owner;

        @Override
        public void send() {
            // checkNotNull throws if this wrapper was already sent and recycled, since recycling
            // clears message.
            Preconditions.checkNotNull(this.message).sendToTarget();
            recycle();
        }

        public boolean sendAtFrontOfQueue(Handler handler) {
            boolean sendMessageAtFrontOfQueue = handler.sendMessageAtFrontOfQueue(Preconditions.checkNotNull(this.message));
            recycle();
            return sendMessageAtFrontOfQueue;
        }

        public final void recycle() {
            // Fields are cleared before pooling so a pooled wrapper keeps no Message or dispatcher
            // reachable.
            this.message = null;
            this.owner = null;
            HandlerMessenger.recycle(this);
        }

        public PooledMessage init(Message message, HandlerMessenger handlerMessenger) {
            this.message = message;
            this.owner = handlerMessenger;
            return this;
        }
    }
}
