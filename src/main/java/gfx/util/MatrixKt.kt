/*
 * Treats a FloatArray as a 16-value matrix and changes it in place through MatrixOps. Each
 * operation checks the size first and returns the same array, so calls chain.
 */
package gfx.util

import matrix.MatrixOps

fun FloatArray.checkMatrixSize() {
    // Any other length, empty included, throws before MatrixOps sees the array.
    if (size != 16) throw RuntimeException("Need a 16 values matrix.")
}

fun FloatArray.identity() = setIdentity()

fun FloatArray.setIdentity() = this.apply {
    checkMatrixSize()
    MatrixOps.setIdentity(this)
}

fun FloatArray.rotate(angle: Float, x: Float, y: Float, z: Float) = this.apply {
    checkMatrixSize()
    MatrixOps.rotate(this, angle, x, y, z)
}

fun FloatArray.rotateX(angle: Float) = rotate(angle, 1F, 0F, 0F)
fun FloatArray.rotateY(angle: Float) = rotate(angle, 0F, 1F, 0F)
fun FloatArray.rotateZ(angle: Float) = rotate(angle, 0F, 0F, 1F)

fun FloatArray.scale(x: Float = 1F, y: Float = 1F, z: Float = 1F) = this.apply {
    checkMatrixSize()
    MatrixOps.scale(this, x, y, z)
}

/**
 * Passes y = 1 and z = 1 alongside the given x.
 */
fun FloatArray.scaleX(scale: Float) = scale(x = scale)
fun FloatArray.scaleY(scale: Float) = scale(y = scale)
fun FloatArray.scaleZ(scale: Float) = scale(z = scale)

fun FloatArray.translate(x: Float = 0F, y: Float = 0F, z: Float = 0F) = this.apply {
    checkMatrixSize()
    MatrixOps.translate(this, x, y, z)
}

fun FloatArray.translateX(translation: Float) = translate(x = translation)
fun FloatArray.translateY(translation: Float) = translate(y = translation)
fun FloatArray.translateZ(translation: Float) = translate(z = translation)
