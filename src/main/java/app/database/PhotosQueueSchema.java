/*
 * Defines the PhotosQueue table and an ascending index on its Sent column. Each row carries a file
 * name, a created integer, two sent integers and an Oper text.
 */
package app.database;

public class PhotosQueueSchema {
    public static final String photosQueueTableName = "PhotosQueue";

    public static final String DataAreaIdColumn = "DataArea_Id";
    public static final String CompIdColumn = "Comp_id";
    public static final String PosIdColumn = "Pos_id";
    public static final String fileNameColumn = "filename";
    public static final String createdColumn = "created";
    public static final String SentColumn = "Sent";
    public static final String ImageSentColumn = "ImageSent";
    public static final String OperColumn = "Oper";

    /**
     * Rows are keyed by DataArea_Id, Comp_id and Pos_id, so each combination holds one file name.
     * When an insert omits them, Sent and ImageSent start at 0 and Oper starts at 'add'.
     */
    public static final String createPhotosQueueSql = String.format("CREATE TABLE `%s` ( " +
                    "`%s` INTEGER NOT NULL, " +
                    "`%s` INTEGER NOT NULL,  " +
                    "`%s` INTEGER NOT NULL,  " +
                    "`%s` TEXT NOT NULL,  " +
                    "`%s` INTEGER NOT NULL,  " +
                    "`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "`%s` INTEGER NOT NULL DEFAULT 0, " +
                    "`%s` TEXT NOT NULL DEFAULT 'add', PRIMARY KEY(%s, %s, %s)); ",
            photosQueueTableName,

            DataAreaIdColumn,
            CompIdColumn,
            PosIdColumn,
            fileNameColumn,
            createdColumn,
            SentColumn,
            ImageSentColumn,
            OperColumn,
            DataAreaIdColumn,
            CompIdColumn,
            PosIdColumn);

    /**
     * The index name joins the table and column names, giving PhotosQueue_Sent. Without IF NOT
     * EXISTS, running this statement a second time fails.
     */
    public static final String createPhotosQueueSentIndexSql = String.format("CREATE INDEX `%s_%s` ON `%s` (`%s` ASC)",
            photosQueueTableName,
            SentColumn,
            photosQueueTableName,
            SentColumn);
}
