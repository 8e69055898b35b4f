/*
 * Declares two top-level float constants shared within the camera package.
 */
package com.melmetro.app.camera

const val fraction = 0.7f
const val thickness = 4f
