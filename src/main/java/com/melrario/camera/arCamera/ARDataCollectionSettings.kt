package com.melrario.camera.arCamera

/**
 * The AR data collection settings the scene SDK keeps in its preferences (stored as JSON by
 * SceneSettings); nothing reads single settings yet.
 */
class ARDataCollectionSettings
