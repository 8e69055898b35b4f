/*
 * An Exception subclass that carries only a message describing a failed location fetch.
 */
package app.location.error

class LocationFetchException(message: String) : Exception(message)
