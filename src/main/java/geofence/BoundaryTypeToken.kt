/*
 * Captures the nullable Boundary type so Gson keeps it for geofence areas.
 */
package geofence

import com.ixtaren.api.types.geofence.Boundary
import com.google.gson.reflect.TypeToken

class BoundaryTypeToken : TypeToken<Boundary?>()
