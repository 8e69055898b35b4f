package peldatix

import com.melrario.camera.db.SnapshotProbe
import com.melrario.camera.delegate.ImageResource

/** The probe a host-supplied image stands for in the viewer (shown, not stored). */
fun ImageResource.toSnapshotProbe(): SnapshotProbe = SnapshotProbe(
    imageUid = imageInfo.uid,
    imagePath = croppedImageFilePath,
    thumbnailPath = thumbnailImageFilePath,
    timeStamp = imageInfo.timestamp,
    position = imageInfo.position,
    orientation = orientation,
    angle = levelerAngle,
    posmTags = posmTags
)
