/*
 * Declares a suspending emit and a plain deliver, each taking a nullable value.
 */
package app.results

interface ResultEmitter {
    suspend fun emit(value: Any?)
    fun deliver(value: Any?)
}
