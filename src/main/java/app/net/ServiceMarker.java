package app.net;

import marker.InheritedMarker;

/**
 * Marker interface.
 */
@InheritedMarker
public interface ServiceMarker {    
}
