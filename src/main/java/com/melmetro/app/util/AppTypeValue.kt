/*
 * Lists the build types that AppType maps its build-name string onto.
 */
package com.melmetro.app.util

enum class AppTypeValue { DEBUG, RC, RELEASE }
