package concurrent

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * Acquires a read lock, runs the given function, then releases the read lock (upon completion or failure)
 */
inline fun <T> ReentrantReadWriteLock.readLocked(func: () -> T): T {
    val lock = readLock()
    lock.lock()
    try {
        return func()
    } finally {
        lock.unlock()
    }
}

inline fun <T> Lock.locked(func: () -> T): T {
    lock()
    try {
        return func()
    } finally {
        unlock()
    }
}

/**
 * Gives one a write lock from a read lock, runs the given function, then downgrades to a read lock.
 */
inline fun <T> ReentrantReadWriteLock.upgradeToWriteLocked(block: () -> T): T {
    val lock = readLock()

    val holdCount = writeHoldCount
    // Read holds are counted only when no write lock is held; a write holder can lock write again
    // without releasing reads.
    val readCount = if (holdCount == 0) readHoldCount else 0

    // Every read hold must be released first, or taking the write lock would deadlock this thread.
    for (i in 1..readCount) {
        lock.unlock()
    }

    val writeLock = writeLock()
    writeLock.lock()
    try {
        return block()
    } finally {
        // Reads are reacquired before the write unlock, so the lock downgrades without another
        // writer getting in.
        for (i in 1..readCount) {
            lock.lock()
        }
        writeLock.unlock()
    }
}
