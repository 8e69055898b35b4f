package app.discover

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One cached widget of the discover tab, keyed by its widget id; its tiles are stored as one text
 * column through the database's type converters.
 */
@Entity
data class DiscoverListing(
    @PrimaryKey val widgetId: String,
    val headerType: Int,
    val title: String,
    val contentType: Int,
    val tiles: List<DiscoverTile>,
    val refreshTimestamp: Long?
)
