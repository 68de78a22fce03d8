package unnamed;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Each lock call must be paired with the matching unlock on the same thread. Taking the write lock
 * while holding the read lock blocks forever.
 */
public class ReadWriteLocker {

    public ReentrantReadWriteLock readWriteLock;

    public ReadWriteLocker() {
        this.readWriteLock = new ReentrantReadWriteLock();
    }

    public void lockRead() {
        this.readWriteLock.readLock().lock();
    }

    public void lockWrite() {
        this.readWriteLock.writeLock().lock();
    }

    public void unlockRead() {
        this.readWriteLock.readLock().unlock();
    }

    public void unlockWrite() {
        this.readWriteLock.writeLock().unlock();
    }

}
