/*
 * Copies the id and name of a Position_TaskValue and adds an isChecked flag.
 */
package app.tasks.select

import com.mirabex.al_classes.types.Position_TaskValue

class CheckedPositionTaskValue(source: Position_TaskValue) : Position_TaskValue() {
    var isChecked = false

    init {
        this.TaskValue_Id = source.TaskValue_Id
        this.TaskValue_Name = source.TaskValue_Name
    }

}
