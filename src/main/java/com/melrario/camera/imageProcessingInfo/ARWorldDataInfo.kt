package com.melrario.camera.imageProcessingInfo

/**
 * The AR world data info the scene SDK keeps in its preferences (stored as JSON by SceneSettings);
 * nothing reads single fields yet.
 */
class ARWorldDataInfo
