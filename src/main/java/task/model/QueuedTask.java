/*
 * An immutable value for one queued task result: every field is final, set once by the constructor
 * and exposed by a getter, with no setters.
 */
package task.model;

/**
 * One task result of a route position waiting in the tasks_queue table to be sent to the service.
 */
public class QueuedTask {
    private final int routeId;
    private final int posId;
    private final int compId;
    private final int taskId;
    private final int taskTypeId;
    private final int statusId;
    /**
     * The task value is held as text whatever the task type, and oper is passed through unchanged.
     */
    private final String taskValue;
    private final int productId;
    private final String oper;

    /**
     * Arguments follow field order, and routeId through statusId are six ints in a row, so
     * swapping two of them still compiles.
     */
    public QueuedTask(int routeId, int posId, int compId, int taskId, int taskTypeId, int statusId,
                      String taskValue, int productId, String oper) {
        this.routeId = routeId;
        this.posId = posId;
        this.compId = compId;
        this.taskId = taskId;
        this.taskTypeId = taskTypeId;
        this.statusId = statusId;
        this.taskValue = taskValue;
        this.productId = productId;
        this.oper = oper;
    }

    public int getRouteId() {
        return routeId;
    }

    public int getPosId() {
        return posId;
    }

    public int getCompId() {
        return compId;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTaskTypeId() {
        return taskTypeId;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getTaskValue() {
        return taskValue;
    }

    public int getProductId() {
        return productId;
    }

    public String getOper() {
        return oper;
    }
}
