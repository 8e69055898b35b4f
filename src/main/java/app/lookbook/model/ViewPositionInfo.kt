/*
 * A view's integer position and size, as passed to onViewDrawDone.
 */
package app.lookbook.model

data class ViewPositionInfo(val x: Int, val y: Int, val width: Int, val height: Int)
