package app.database;

/**
 * Класс, который инкапсулирует в себе SQL для создания таблицы
 */
public class TaskTable
{

    /**
     * Генерация SQL для создания таблицы
     *
     * @param tableName Имя создаваемой таблицы
     * @return SQL для создания таблицы
     */
    public static String createTable(String tableName)
    {
        // There is no IF NOT EXISTS, so an existing name fails. There is no primary key, so
        // duplicate rows are accepted. Both sent flags default to 0 and reject NULL. oper defaults
        // to 'edit'.
        return String.format("CREATE TABLE `%s` ( " +
                "`id` TEXT, " +
                "`Task_Id` TEXT, " +
                "`Task_Desc` TEXT, " +
                "`TaskType_Id` TEXT, " +
                "`TaskType_Name` TEXT, " +
                "`TaskCategory_Name` TEXT, " +
                "`Comp_Id` INTEGER, " +
                "`Route_Id` INTEGER, " +
                "`Pos_ID` INTEGER, " +
                "`Task_value` TEXT, " +
                "`Task_excuted_date` TEXT, " +
                "`Task_sended` INTEGER NOT NULL DEFAULT 0, " +
                "`Task_cloud_image_name` TEXT, " +
                "`Task_sended_azure` INTEGER NOT NULL DEFAULT 0," +
                "`product_id` TEXT, " +
                "`TaskStatus_Id` INTEGER DEFAULT 0, " +
                "`oper` TEXT DEFAULT 'edit' )", tableName);
    }
}
