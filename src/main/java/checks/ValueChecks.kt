package checks

/** True for a value that is present (not null). */
fun Int?.isSet(): Boolean = this != null
