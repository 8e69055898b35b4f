/*
 * Captures the nullable Map<String, String> type Gson needs for geofence properties.
 */
package geofence

import com.google.gson.reflect.TypeToken

class PropertiesTypeToken : TypeToken<Map<String, String>?>()
