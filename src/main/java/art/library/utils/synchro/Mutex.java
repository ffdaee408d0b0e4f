/*
 * Wraps a reentrant read/write lock so callers lock and release by role, with an optional bounded
 * wait when locking for writing.
 */
package art.library.utils.synchro;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A read/write lock; a release without the lock held does nothing.
 */
public class Mutex
{
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  public void lockRead()
  {
    lock.readLock().lock();
  }

  public void releaseRead()
  {
    if (lock.getReadHoldCount() > 0) lock.readLock().unlock();
  }

  public void lockWrite()
  {
    lock.writeLock().lock();
  }

  public void lockWrite(long timeout) throws Exception
  {
    // Waits at most timeout ms for the write lock, then throws without holding it.
    if (!lock.writeLock().tryLock(timeout, TimeUnit.MILLISECONDS)) throw new Exception("Timeout");
  }

  public void releaseWrite()
  {
    if (lock.isWriteLockedByCurrentThread()) lock.writeLock().unlock();
  }
}
