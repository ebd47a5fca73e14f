package app.task;

/**
 * Which task of which route position a per-product task screen works on, and how: sourceType 1
 * lists all products, 2 the products of the position; valueType is the task type (3 date, 6
 * choice...).
 */
public class TaskIdentifier {
    private final int routeId;
    private final int positionId;
    private final int companyId;
    private final int taskId;
    private final int valueType;
    private final int sourceType;

    public TaskIdentifier(int routeId, int positionId, int companyId, int taskId, int valueType, int sourceType) {
        this.routeId = routeId;
        this.positionId = positionId;
        this.companyId = companyId;
        this.taskId = taskId;
        this.valueType = valueType;
        this.sourceType = sourceType;
    }

    public int getRouteId() {
        return routeId;
    }

    public int getPositionId() {
        return positionId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getValueType() {
        return valueType;
    }

    public int getSourceType() {
        return sourceType;
    }
}
