/*
 * Holds the ALTER statements that add route, position and work-schedule columns to the CompsQueue
 * table.
 */
package app.database;

public class CompsQueueMigrations {
    /**
     * SQLite adds one column per ALTER statement, so each element runs on its own; existing rows
     * get NULL in the new column, and repeating an element fails on the duplicate column.
     */
    public static final String[] addRoutePosColumnsSql = {
            "ALTER TABLE CompsQueue ADD COLUMN routeId INTEGER;\n",
            "ALTER TABLE CompsQueue ADD COLUMN posId INTEGER;\n"
    };

    public static final String[] addWorkColumnsSql = {
            "ALTER TABLE CompsQueue ADD COLUMN work_begin TEXT;\n",
            "ALTER TABLE CompsQueue ADD COLUMN work_end TEXT;\n",
            "ALTER TABLE CompsQueue ADD COLUMN unload_time TEXT;\n",
            "ALTER TABLE CompsQueue ADD COLUMN break_time TEXT;\n",
            "ALTER TABLE CompsQueue ADD COLUMN person TEXT;\n",
            "ALTER TABLE CompsQueue ADD COLUMN phone TEXT;\n",
            "ALTER TABLE CompsQueue ADD COLUMN add_info TEXT;\n"
    };

}
