/*
 * Captures the nullable List<String> type Gson needs for chain id lists.
 */
package geofence

import com.google.gson.reflect.TypeToken

class ChainIdsTypeToken : TypeToken<List<String>?>()
