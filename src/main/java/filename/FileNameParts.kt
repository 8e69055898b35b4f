package filename

/** The parts of a scene image file name `IMG_<time>_<position>_<uid><suffix>` (files.ImageFileNames) that the viewer needs. */
data class FileNameParts(
    val prefix: String,
    val time: String,
    val imageUid: String
)
