package app.database;

/**
 * Класс, который инкапсулирует в себе SQL для создания таблицы
 */
public class TaskValueTable
{

    /**
     * Генерация SQL для создания таблицы
     *
     * @param tableName Имя создаваемой таблицы
     * @return SQL для создания таблицы
     */
    public static String createTable(String tableName)
    {
        // There is no IF NOT EXISTS here, so calling this for an existing table name fails.
        return String.format("CREATE TABLE `%s` ( " +
                "`id` TEXT, " +
                "`product_id` TEXT, " +
                "`Task_value` TEXT )", tableName);

    }
}
