package app.net;

import androidx.annotation.Keep;

/**
 * Marker interface.
 */
@Keep
public interface ServiceMarker {    
}
