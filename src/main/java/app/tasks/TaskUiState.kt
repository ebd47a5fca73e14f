/*
 * Declares two boolean queries: busy and read-only.
 */
package app.tasks

interface TaskUiState {
    fun isBusy(): Boolean
    fun isReadOnly(): Boolean
}
