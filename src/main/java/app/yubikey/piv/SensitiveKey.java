package app.yubikey.piv;

import app.annotation.InheritedMarker;

/**
 * Marker interface with no members. Implementing it adds no methods to a type.
 */
@InheritedMarker
public interface SensitiveKey {
}
