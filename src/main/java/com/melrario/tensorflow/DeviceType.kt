/*
 * The two device kinds that can be chosen: CPU or GPU.
 */
package com.melrario.tensorflow

enum class DeviceType { CPU, GPU }
