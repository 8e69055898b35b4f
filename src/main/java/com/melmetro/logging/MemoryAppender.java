package com.melmetro.logging;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This is an implementation of {@link LogFilter} that stores the {@link LogMessage}
 * instances it should log in memory, keeping at most the latest {@link #MAX_SIZE}.
 */
public class MemoryAppender extends BaseLogFilter {

    public static final String LOGGER_NAME = "com.melmetro.logging.n";

    public static final int MAX_SIZE = 1000;

    /**
     * The skip-list map orders messages by sequence number, so firstKey is always the oldest
     * message kept.
     */
    public ConcurrentSkipListMap<Long, LogMessage> messages;
    public AtomicLong sequence;

    public MemoryAppender() {
        this.messages = new ConcurrentSkipListMap<Long, LogMessage>();
        this.sequence = new AtomicLong();
    }

    @Override
    public void log(LogMessage message, ConfigurationProvider provider) {
        if (message == null) {
            throw new IllegalArgumentException("'message' cannot be null");
        }

        Level level = message.getTypedParam(LogMessage.LEVEL_KEY, Level.class);
        AppenderConfig config = getSettings(provider);

        // Keep the message in memory only when it is enabled for its level and area.
        if (isEnabled2(provider)
                && (level != null)
                && config.isLevelActive(level)
                && isAreaActive2(message.getArea(), provider)
                && shouldLog2(message, provider)) {
            // Restart the sequence before it can overflow.
            if (this.sequence.get() == Long.MAX_VALUE - 100) {
                reset();
            }
            // getAndIncrement gives each message a unique key even when several threads log at
            // once.
            this.messages.put(this.sequence.getAndIncrement(), message);

            // Make sure that the stale logs are removed.
            while (this.messages.size() > MAX_SIZE) {
                this.messages.remove(this.messages.firstKey());
            }
        }
    }

    @Override
    public AppenderConfig getSettings(ConfigurationProvider provider) {
        return provider.getAppenderConfig(LOGGER_NAME);
    }

    public void reset() {
        this.sequence.set(0);
        this.messages.clear();
    }

    public Collection<LogMessage> getMessages() {
        // The returned view cannot be changed by the caller, but it reflects later adds and
        // removals.
        return Collections.unmodifiableCollection(this.messages.values());
    }
}
