package app.braze

/**
 * Represents a remote path with an associated [pathType]
 */
internal data class RemotePath(
    val pathType: PathType,
    val remoteUrl: String
)
