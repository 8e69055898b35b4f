package androidx.core.app;

/**
 * A JobIntentService that survives the SecurityException some devices throw when a finished job's
 * work is dequeued after the job was already stopped: that work is taken as "none left". It lives
 * in JobIntentService's package because dequeueWork is package-private.
 */
public abstract class SafeJobIntentService extends JobIntentService {

    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            return null;
        }
    }
}
