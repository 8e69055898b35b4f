package matrix

import android.opengl.Matrix

/**
 * In-place operations on a 4x4 column-major matrix of 16 floats, done by android.opengl.Matrix.
 */
object MatrixOps {
    fun setIdentity(m: FloatArray) = Matrix.setIdentityM(m, 0)

    fun rotate(m: FloatArray, angle: Float, x: Float, y: Float, z: Float) = Matrix.rotateM(m, 0, angle, x, y, z)

    fun scale(m: FloatArray, x: Float, y: Float, z: Float) = Matrix.scaleM(m, 0, x, y, z)

    fun translate(m: FloatArray, x: Float, y: Float, z: Float) = Matrix.translateM(m, 0, x, y, z)
}
