package numbers

/** True for a value that is present and greater than zero. */
fun Int?.isPositive(): Boolean = this != null && this > 0
