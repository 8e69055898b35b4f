package util.checksum;

import androidx.annotation.Keep;

/**
 * Method-less marker type; it carries only the Keep annotation.
 */
@Keep
public interface ProtocolMarker {

}
