/*
 * Flattens a Tasks record and its parent ResponseDeliveryComps into one value with getters only,
 * so nothing changes after construction except through the shared values list. The mode argument
 * sets two flags: 1 means single mode, and any value above -1 marks the index valid.
 */
package app.tasks.model;

import com.mirabex.al_classes.types.Position_TaskValue;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.Tasks;

import java.util.List;

public class TaskItem {
	private String taskCategoryName;
	private int taskId;
	private String taskName;
	private String taskDesc;
	private int taskTypeId;
	private String taskTypeName;

	private int routeId;
	private int posIdent;
	private int compId;
	private String compName;

	private int detailId;
	private String productFilters;
	private int priorityId;
	private List<Position_TaskValue> values;
	private String tag;
	private boolean indexValid;
	private boolean singleMode;

	/**
	 * Convenience form with no tag; getTag then returns null.
	 */
	public TaskItem(ResponseDeliveryComps parent, Tasks task, int mode) {
		this(parent, task, mode, null);
	}

	/**
	 * Both parent and task are dereferenced at once, so neither may be null.
	 */
	public TaskItem(ResponseDeliveryComps parent, Tasks task, int mode, String tag) {
		this.taskId = task.Task_Id;
		this.taskName = task.Task_Name;
		this.taskDesc = task.Task_Desc;
		this.taskTypeId = task.TaskType_Id;
		this.taskTypeName = task.TaskType_Name;
		this.taskCategoryName = task.TaskCategory_Name;

		this.routeId = parent.Route_Id;
		this.posIdent = parent.Pos_Ident;
		this.compId = parent.Comp_Id;
		this.compName = parent.Comp_Name;

		this.detailId = task.TaskDetail_Id;
		this.productFilters = task.ProductFilters;
		this.priorityId = task.TaskPriority_Id;
		// Keeps the task's list itself, not a copy; edits made through getValues show up in the
		// source task and back.
		this.values = task.values;

		// mode 1 gives singleMode true and indexValid true; mode 0 gives false and true; mode -1
		// or lower gives both false.
		this.singleMode = mode == 1;
        this.indexValid = mode > -1;
		this.tag = tag;
	}

	public String getTaskCategoryName() {
	    return taskCategoryName;
    }
	public int getCompId() { return compId; }
	public String getCompName() { return compName; }
	public String getTaskDesc() { return taskDesc; }
	public int getTaskDetailId() { return detailId; }
	public String getProductFilters() { return productFilters; }
	public String getTaskName() { return taskName; }
	public int getPosIdent() { return posIdent; }
	public List<Position_TaskValue> getValues() { return values; }
	public int getPriorityId() { return priorityId; }
	public int getRouteId() { return routeId; }
	public int getTaskId() { return taskId; }
	public String getTag() {
		return tag;
	}
	public int getTaskTypeId() {
		return taskTypeId;
	}
    public String getTaskTypeName() {
	    return taskTypeName;
    }
    public boolean isIndexValid() { return indexValid; }
}
