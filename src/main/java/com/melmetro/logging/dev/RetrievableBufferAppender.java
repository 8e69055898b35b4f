/*
 * Keeps the most recent 1000 accepted log messages in memory, keyed by an increasing sequence
 * number so iteration follows arrival order, and hands them out through getAll.
 */
package com.melmetro.logging.dev;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

class RetrievableBufferAppender extends AppenderBase {
  public static final int MaxMessageHistory = 1000;
  private ConcurrentSkipListMap<Long, Message> logBuffer = new ConcurrentSkipListMap<Long, Message>();
  private AtomicLong bufferSize = new AtomicLong();

  public RetrievableBufferAppender(boolean enabled, Level level, long areas) {
    super(enabled, level, areas);
  }

  @Override
  public void log(Message message) {
    if (message == null) {
      throw new IllegalArgumentException("'message' cannot be null");
    }
    if (isEnabled() && shouldLog(message.getLevel(), message.getAreas())) {
      // Before the counter can overflow, the buffer and counter are reset to zero, dropping all
      // history.
      if (bufferSize.get() == (Long.MAX_VALUE - 100)) {
        clear();
      }
      logBuffer.put(bufferSize.getAndIncrement(), message);
      // Trims oldest keys first: the 1001st message, key 1000, evicts key 0.
      while (logBuffer.size() > MaxMessageHistory) {
        logBuffer.remove(logBuffer.firstKey());
      }
    }
  }

  public Collection<Message> getAll() {
    // A read-only view backed by the live map, so later log calls show through it.
    return Collections.unmodifiableCollection(logBuffer.values());
  }

  public void clear() {
    bufferSize.set(0);
    logBuffer.clear();
  }
}
