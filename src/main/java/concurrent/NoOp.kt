package concurrent

/**
 * Can be used where a no-op function is needed
 */
inline fun noOp() {
}
