/*
 * Field problems that validate collects into the formErrors set.
 */
package app.addcomp

enum class FormError {
    OK,
    COMP_NAME_EMPTY,
    COMP_ADDRESS_EMPTY,
    WORK_TIME_START_EMPTY,
    WORK_TIME_END_EMPTY,
    BREAK_TIME_START_EMPTY,
    BREAK_TIME_END_EMPTY
}
