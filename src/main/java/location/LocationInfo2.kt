package location

/**
 * Where the network layer reads the device's current location from, for the X-Geo-Location
 * header. Implementations decide when a location may be sent at all (the provider then yields
 * null).
 */
interface LocationInfo2 {
    fun locationProvider(): LocationUtils.LocationProvider

    /**
     * The current location state; reading getLocation on it asks the provider again.
     */
    fun getLocationState(): LocationUtils.LocationProvider = locationProvider()
}
