package peldatix

class ToggleAddRowFlagAction(private val viewModel: PuzzleImagesViewerViewModel, private val flag: Boolean) {

    /**
     * Throws if the task has not yet been loaded by initialize. The flag is set on the shared task
     * object before it is written.
     */
    suspend operator fun invoke() {
        val snapshotTask = viewModel.snapshotTask

        // Assign the new value to the property
        snapshotTask.isCurrent = flag

        // Update database
        viewModel.snapshotTaskDao.update(snapshotTask)
        // Signalled only after the update returns, so a failing write never reports saved.
        viewModel.rowFlagSaved.postValue(true)
    }
}
