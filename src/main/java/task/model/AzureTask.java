package task.model;

/**
 * A photo or signature task result whose image files still have to go to the image storage.
 */
public class AzureTask {
    private final int routeId;
    private final int posId;
    private final int taskId;
    /** the image file names, joined by ImageConstants.IMAGE_FILENAMES_SEPARATOR */
    private final String imageNames;
    private final int productId;

    public AzureTask(int routeId, int posId, int taskId, String imageNames, int productId) {
        this.routeId = routeId;
        this.posId = posId;
        this.taskId = taskId;
        this.imageNames = imageNames;
        this.productId = productId;
    }

    public int getRouteId() {
        return routeId;
    }

    public int getPosId() {
        return posId;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getImageNames() {
        return imageNames;
    }

    public int getProductId() {
        return productId;
    }
}
