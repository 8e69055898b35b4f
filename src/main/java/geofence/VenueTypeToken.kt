/*
 * Captures the nullable Venue type so Gson keeps it for venue JSON.
 */
package geofence

import com.ixtaren.api.types.Venue
import com.google.gson.reflect.TypeToken

class VenueTypeToken : TypeToken<Venue?>()
