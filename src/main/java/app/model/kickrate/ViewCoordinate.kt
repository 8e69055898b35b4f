package app.model.kickrate

/**
 * Data class representing the coordinates of a KickRate view.
 * This class provides a simple way to store and manage the
 * x and y coordinates of a view in a graphical user interface.
 */
data class ViewCoordinate(
    val x: Int,  // The x-coordinate of the view
    val y: Int   // The y-coordinate of the view
)
