/*
 * Converts a dimension by the ratio from two overridable getters (16 by 32 by default), with
 * integer division; e.g. scaleWidth(100) = 100*16/32 = 50.
 */
package com.melmetro.app.tileViewHolderConfigurators

abstract class AspectRatioTileConfigurator : TileViewHolderConfigurator() {
    private val ratioWidth: Int = 16
    private val ratioHeight: Int = 32

    open fun getRatioWidth() = ratioWidth

    open fun getRatioHeight() = ratioHeight
    fun scaleWidth(width: Int) = ((width * this.getRatioWidth()) / this.getRatioHeight())

    fun scaleHeight(height: Int) = ((height * this.getRatioHeight()) / this.getRatioWidth())
}
