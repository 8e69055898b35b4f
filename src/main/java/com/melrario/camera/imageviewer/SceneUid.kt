package com.melrario.camera.imageviewer

/** The id of a scene (one capture session), as the SDK's database stores it. */
typealias SceneUid = String

/** The id of one image within a scene. */
typealias SceneImageUid = String
