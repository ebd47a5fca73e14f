package app.tasks

/**
 * Both flags are read-only here; implementers decide how they change.
 */
interface TaskUiState {
    val isBusy: Boolean
    val isReadOnly: Boolean
}
