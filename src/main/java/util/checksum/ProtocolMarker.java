package util.checksum;

import markers.InheritedMarker;

/**
 * Method-less marker type; it carries only the InheritedMarker annotation.
 */
@InheritedMarker
public interface ProtocolMarker {

}
