/*
 * Marker annotation allowed only on methods; it declares no members.
 */
package com.melmetro.app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface GoogleApiClientConnected {
}
