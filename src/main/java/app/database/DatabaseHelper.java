/*
 * Builds and migrates the app's local SQLite schema through Android's SQLiteOpenHelper, which
 * calls onCreate for a fresh file, onUpgrade when the stored version is below 68 and onDowngrade
 * when it is above. onCreate issues the full current schema in one pass and then copies tasks from
 * a legacy database file. onUpgrade enters a fall-through switch at the step after the stored
 * version and runs every later step in source order inside one transaction. The private helpers
 * each hold one migration step; many of them guard column additions with columnExists so that a
 * step can run against a table that already has the column.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppLogger;

/**
 * A database that acts as the container for all SQLite tables
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Tag passed to AppLogger when a product JSON array in an order cannot be parsed during
	 * migration.
	 */
	public static final String logTag = DatabaseHelper.class.getSimpleName();

	/**
	 * Static, so the most recently constructed helper sets it for every instance;
	 * importLegacyTasks reads it to locate the legacy file.
	 */
	public static String databaseName;

	/**
	 * Directory on external storage where the legacy database file is looked for, ending in a
	 * slash so that databaseName can be appended directly.
	 */
	public static String databasePath;

	/**
	 * Passes schema version 68 to the helper, and that number must equal the last case in
	 * onUpgrade or the final steps will not run. The name given here is used both for the current
	 * database and for the legacy file.
	 */
	public DatabaseHelper(Context context, String name) {
		super(context, name, null, 68);
		File path = Environment.getExternalStorageDirectory();
		DatabaseHelper.databaseName = name;
		// Built from the external storage root plus a fixed subfolder; importLegacyTasks
		// concatenates databaseName to this string, with no separator added.
		DatabaseHelper.databasePath = String.format(path.getAbsolutePath() + "/Ant-logistics/Database/", DatabaseHelper.databaseName);
	}

	/**
	 * Uses plain CREATE TABLE, so it fails if comps already exists; recreateComps drops the table
	 * first for that reason. Comp_Id is the primary key, so each company id can hold only one row.
	 */
	private void createComps(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE `comps` ( `Comp_Id` INTEGER, `Comp_Name` TEXT, `Address` TEXT, `Is_Bound` INTEGER, `lat` REAL, `lng` REAL, `TimeWork_Beg` TEXT, `TimeWork_End` TEXT, `Unload_Time` INTEGER, `Ext_Code` INTEGER, `ExtStr_Code` TEXT, `Additional_Info` TEXT, `Contact_Person` TEXT, `Phone` TEXT, `UserField_1` TEXT, `UserField_2` TEXT, `UserField_3` TEXT, `UserField_4` TEXT, `UserField_5` TEXT, `Schedule` TEXT, `ComDirections` TEXT, `RadiusVisit` REAL, PRIMARY KEY(Comp_Id));");
	}

	private void createExchangeLogTable(SQLiteDatabase database) {
		database.execSQL(ExchangeLogSchema.createExchangeLogSql);
	}

	/**
	 * INNER JOINs to comps and com_directions leave out any order whose company or direction row
	 * is missing. The LEFT JOIN to order_products combined with COUNT(d.prod_id) gives 0 for an
	 * order with no product rows. For example, an order with three order_products rows gets
	 * Prods_Qty 3.
	 */
	private void createOrdersListView(SQLiteDatabase database) {
		database.execSQL("CREATE VIEW IF NOT EXISTS `ordersList` AS \n" +
				"SELECT o.Order_id, o.OrderDate, o.OrderType_id, \n" +
				"o.Comp_id, c.Comp_Name, c.Address, \n" +
				"o.ComDirection_id, cd.name, \n" +
				"o.Status, o.Created_datetime, \n" +
				"COUNT(d.prod_id) as Prods_Qty\n" +
				"FROM orders o INNER JOIN comps c ON c.Comp_Id =o.Comp_id\n" +
				"INNER JOIN com_directions cd ON cd.id = o.ComDirection_id\n" +
				"LEFT JOIN order_products d on d.order_id=o.Order_id\n" +
				"GROUP BY o.Order_id, o.OrderDate, o.OrderType_id, \n" +
				"o.Comp_id, c.Comp_Name, c.Address, \n" +
				"o.ComDirection_id, cd.name, \n" +
				"o.Status, o.Created_datetime\n");
	}

	private void createTasksProgressTable(SQLiteDatabase database) {
		database.execSQL(TaskValueTable.createTable("tasks_progress"));
	}

	private void createRequestDeliveryTable(SQLiteDatabase database) {
		database.execSQL(RequestDeliveryTable.createSql);
	}

	/**
	 * Drops the index before the table and then recreates both from VisitedQueueTable, so any
	 * queued rows are discarded.
	 */
	private void replaceVisitedQueue(SQLiteDatabase database) {
		database.execSQL("DROP INDEX IF EXISTS VisitedQueue_Sent");
		database.execSQL("DROP TABLE IF EXISTS VisitedQueue");
		database.execSQL(VisitedQueueTable.createTableSql);
		database.execSQL(VisitedQueueTable.createIndexSql);
	}

	/**
	 * Adds product_id to tasks, copies the widened table into a fresh tasks_NEW built from
	 * TaskTable, swaps it in under the name tasks, and then creates products. SELECT * copies
	 * columns by position, so TaskTable's column list must match the old tasks columns plus
	 * product_id in the same order. The products CREATE TABLE has no IF NOT EXISTS, so this step
	 * requires that no products table exists yet.
	 */
	private void addTasksProductIdColumn(SQLiteDatabase database) {
		// add column
		database.execSQL("ALTER TABLE tasks ADD COLUMN product_id TEXT;");
		//create and fill temp table
		String createQueryNew = TaskTable.createTable("tasks_NEW");
		database.execSQL(createQueryNew);
		String insertQuery = "INSERT INTO tasks_NEW SELECT * FROM tasks;";
		database.execSQL(insertQuery);
		//delete old table and rename new
		String dropOldQuery = "DROP TABLE tasks;";
		database.execSQL(dropOldQuery);
		String renameNewQuery = "ALTER TABLE tasks_NEW RENAME TO tasks;";
		database.execSQL(renameNewQuery);
		//create products table
		database.execSQL("CREATE TABLE `products` ( `Product_id` INTEGER, `Product_Name` TEXT, `Ext_code` INTEGER, `Extstr_code` TEXT, `UM` TEXT, `Price_sale` REAL NOT NULL DEFAULT 0, `Price_sale1` REAL NOT NULL DEFAULT 0, `Price_Sale2` REAL NOT NULL DEFAULT 0, `Price_Sale4` REAL NOT NULL DEFAULT 0, `Price_Sale5` REAL NOT NULL DEFAULT 0, `Package_Qty` REAL NOT NULL DEFAULT 0, `ProdUserField_1` TEXT, `ProdUserField_2` TEXT, `ProdUserField_3` TEXT, `ProdUserField_4` TEXT, `ProdUserField_5` TEXT, `ProductGroup_Id` INTEGER, `ProductGroup_Name` TEXT, `ProductFilters` TEXT, `ComDirections` TEXT,PRIMARY KEY(`Product_id`));");
    }

	/**
	 * Same drop-and-recreate of VisitedQueue and its Sent index; existing rows are lost.
	 */
	private void recreateVisitedQueue(SQLiteDatabase database) {
		database.execSQL("DROP INDEX IF EXISTS VisitedQueue_Sent");
		database.execSQL("DROP TABLE IF EXISTS VisitedQueue");
		database.execSQL(VisitedQueueTable.createTableSql);
		database.execSQL(VisitedQueueTable.createIndexSql);
	}

	/**
	 * Each array entry is run only when its column is missing. For example, if routeId exists but
	 * posId does not, only entry 1 runs, so the array order must stay aligned with the names
	 * checked here.
	 */
	private void addCompsQueueRouteColumns(SQLiteDatabase database) {
		if (!columnExists(database, "CompsQueue", "routeId")) {
			database.execSQL(CompsQueueMigrations.addRoutePosColumnsSql[0]);
		}

		if (!columnExists(database, "CompsQueue", "posId")) {
			database.execSQL(CompsQueueMigrations.addRoutePosColumnsSql[1]);
		}
	}

	private static boolean columnExists(SQLiteDatabase database, String table, String name) {
		try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null)) {
			int indexOfName = cursor.getColumnIndexOrThrow("name");
			while (cursor.moveToNext()) {
				// String.equals is case-sensitive, so "posid" would not match a column declared as
				// posId.
				if (cursor.getString(indexOfName).equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Existing debts rows receive Currency_Id 0 from the column default. After this step they join
	 * only payments whose CurrencyId is 0 and the currency row with Currency_Id 0.
	 */
	private void addDebtsCurrency(SQLiteDatabase database) {
		if (!columnExists(database, "debts", "Currency_Id")) {
			String addColumnQuery = "ALTER TABLE debts ADD COLUMN Currency_Id INTEGER NOT NULL DEFAULT 0 ";
			database.execSQL(addColumnQuery);
		}
		// The drop is required because CREATE VIEW IF NOT EXISTS would otherwise leave the old
		// definition in place.
		String dropViewQuery = "DROP VIEW IF EXISTS DebtsWithPaid";
		database.execSQL(dropViewQuery);
		// Paid sums the matching payment amounts per debt, with COALESCE turning a debt that has
		// no payments into 0. For example, payments of 30 and 20 on the same company, direction,
		// date, number and currency give Paid 50.
		String createViewQuery = "CREATE VIEW IF NOT EXISTS DebtsWithPaid AS SELECT m.*, c.Comp_Name as Comp_Name, SUM(COALESCE(p.Amount,0)) as Paid,\n" +
				"d.name as ComDirection_Name,\n" +
				"cur.Currency_Short_Name as Currency_Short_Name\n" +
				"FROM debts m LEFT JOIN comps c ON c.Comp_Id = m.Comp_Id\n" +
				"LEFT JOIN com_directions d ON d.id = m.ComDirection_Id\n" +
				"LEFT JOIN payments p ON p.Comp_Id = m.Comp_Id AND p.ComDirection_Id = m.ComDirection_Id AND p.Date_Doc = m.Date_Doc AND p.DocNumber = m.DocNumber AND p.CurrencyId = m.Currency_Id\n" +
				" LEFT JOIN currencies cur ON cur.Currency_Id = m.Currency_Id\n" +
				"GROUP BY m.Comp_Id, m.ComDirection_Id, m.Date_Doc, m.DocNumber, c.Comp_Name, d.name, cur.Currency_Short_Name";
		database.execSQL(createViewQuery);
	}

	/**
	 * Drop-then-create, so the view always ends up with this definition whatever existed before.
	 */
	private void recreateDebtsView(SQLiteDatabase database) {
		database.execSQL("DROP VIEW IF EXISTS DebtsWithPaid");
		database.execSQL("CREATE VIEW IF NOT EXISTS DebtsWithPaid AS SELECT m.*, c.Comp_Name as Comp_Name, SUM(COALESCE(p.Amount,0)) as Paid,\n" +
				"d.name as ComDirection_Name,\n" +
				"cur.Currency_Short_Name as Currency_Short_Name\n" +
				"FROM debts m LEFT JOIN comps c ON c.Comp_Id = m.Comp_Id\n" +
				"LEFT JOIN com_directions d ON d.id = m.ComDirection_Id\n" +
				"LEFT JOIN payments p ON p.Comp_Id = m.Comp_Id AND p.ComDirection_Id = m.ComDirection_Id AND p.Date_Doc = m.Date_Doc AND p.DocNumber = m.DocNumber AND p.CurrencyId = m.Currency_Id\n LEFT JOIN currencies cur ON cur.Currency_Id = m.Currency_Id\n" +
				"GROUP BY m.Comp_Id, m.ComDirection_Id, m.Date_Doc, m.DocNumber, c.Comp_Name, d.name, cur.Currency_Short_Name");
	}

	/**
	 * The order matters: order_products must exist before migrateOrderProducts inserts into it,
	 * and orders gains PriceList_Id, defaulting to -1 for existing rows.
	 */
	private void upgradeToPriceLists(SQLiteDatabase database) {
		String createPriceListsQuery = PriceListsSchema.createPriceListsSql;
		database.execSQL(createPriceListsQuery);
		if (!columnExists(database, "orders", "PriceList_Id")) {
			String alterOrdersQuery = "ALTER TABLE orders ADD COLUMN PriceList_Id INT NOT NULL DEFAULT -1;";
			database.execSQL(alterOrdersQuery);
		}
		String createOrderProductsQuery = OrderProductsSchema.createOrderProductsSql;
		database.execSQL(createOrderProductsQuery);
		migrateOrderProducts(database);
	}

	/**
	 * Moves each order's Products JSON array into separate order_products rows, one row per array
	 * element. Any exception other than a JSON parse error ends the whole loop without reporting
	 * it, and rows already inserted are kept.
	 */
	private void migrateOrderProducts(SQLiteDatabase database) {

		Cursor cursor = null;
		try {
			cursor = database.query("orders", null, null, null, null, null, null);

			while (cursor.moveToNext()) {

				// Products holds a JSON array of product objects. A null or empty value skips the
				// order without error.
				String json = cursor.getString(cursor.getColumnIndex("Products"));
				String orderId = cursor.getString(cursor.getColumnIndex("Order_id"));
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONArray productsArray = new JSONArray(json);

						for (int i = 0; i < productsArray.length(); i++) {
							JSONObject productObj = productsArray.getJSONObject(i);

							ContentValues values = new ContentValues();

							values.put("order_id", orderId);
							// getInt throws JSONException when Product_Id is missing or not
							// numeric. That error ends the current order's array, but elements of
							// that order inserted before it stay.
							values.put("prod_id", productObj.getInt("Product_Id"));
							// optDouble returns NaN for a missing or non-numeric key, so those
							// quantity columns are left out of the insert rather than written as
							// NaN.
							double orderQty = productObj.optDouble("Order_Qty");
							if (!Double.isNaN(orderQty)) {
								values.put("order_qty", orderQty);
							}
							double returnQty = productObj.optDouble("Return_Qty");
							if (!Double.isNaN(returnQty)) {
								values.put("return_qty", returnQty);
							}
							double restQty = productObj.optDouble("Rest_Qty");
							if (!Double.isNaN(restQty)) {
								values.put("rest_qty", restQty);
							}
							// A missing key yields null instead of the usual empty-string fallback
							// of optString, so the column stores NULL.
							values.put("order_user_field1", productObj.optString("OrderUserField_1", null));
							values.put("order_user_field2", productObj.optString("OrderUserField_2", null));
							values.put("order_user_field3", productObj.optString("OrderUserField_3", null));
							// A missing OrderTypeValue_Id is stored as -1.
							values.put("order_typevalue_id", productObj.optInt("OrderTypeValue_Id", -1));

							// REPLACE overwrites a row that conflicts on the table's keys. A
							// repeated product in one array, or a rerun of the migration, leaves
							// one row rather than failing.
							database.insertWithOnConflict("order_products", null, values, SQLiteDatabase.CONFLICT_REPLACE);
						}
					} catch (JSONException e) {
						// Only the failing order is skipped; the loop continues with the next
						// order.
						AppLogger.logError(logTag, e);
					}
				}
			}
		} catch (Exception ignored) {
			//ignore
		} finally {
			// The cursor is closed here on every path, including when the outer catch has
			// swallowed an error.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Another drop-and-recreate of VisitedQueue and its index; it discards queued rows.
	 */
	private void renewVisitedQueue(SQLiteDatabase database) {
		database.execSQL("DROP INDEX IF EXISTS VisitedQueue_Sent");
		database.execSQL("DROP TABLE IF EXISTS VisitedQueue");
		database.execSQL(VisitedQueueTable.createTableSql);
		database.execSQL(VisitedQueueTable.createIndexSql);
	}

	/**
	 * Any queued delivery rows are discarded when the table is rebuilt from
	 * DeliveryProductsQueueSchema.
	 */
	private void recreateDeliveryQueue(SQLiteDatabase database) {
		database.execSQL("drop table if exists DeliveryProductsQueue");
		database.execSQL(DeliveryProductsQueueSchema.createDeliveryProductsQueueSql);
	}

	/**
	 * The table must be created before its Sent index.
	 */
	private void createPhotosQueueTables(SQLiteDatabase database) {
		database.execSQL(PhotosQueueSchema.createPhotosQueueSql);
		database.execSQL(PhotosQueueSchema.createPhotosQueueSentIndexSql);
	}

	/**
	 * Existing orders get Payment 0 from the NOT NULL default.
	 */
	private void addOrdersPayment(SQLiteDatabase database) {
		if (!columnExists(database, "orders", "Payment")) {
			database.execSQL("ALTER TABLE orders ADD COLUMN Payment REAL NOT NULL DEFAULT 0;");
		}
	}

	/**
	 * The index is dropped before its table and recreated after it, and queued photos are lost.
	 */
	private void recreatePhotosQueue(SQLiteDatabase database) {
		database.execSQL("DROP INDEX IF EXISTS PhotosQueue_Sent");
		database.execSQL("DROP TABLE IF EXISTS PhotosQueue");
		database.execSQL(PhotosQueueSchema.createPhotosQueueSql);
		database.execSQL(PhotosQueueSchema.createPhotosQueueSentIndexSql);
	}

	/**
	 * Existing task rows are assigned oper 'edit' by the column default.
	 */
	private void addTasksOper(SQLiteDatabase database) {

		if (!columnExists(database, "tasks", "oper")) {
			String query = "ALTER TABLE tasks ADD COLUMN oper TEXT DEFAULT 'edit';\n";
			database.execSQL(query);
		}
	}

	/**
	 * Because of IF NOT EXISTS, this does nothing when DebtsWithPaid already exists, for instance
	 * right after recreateViews in the switch.
	 */
	private void createDebtsWithPaidView(SQLiteDatabase database) {
		database.execSQL("CREATE VIEW IF NOT EXISTS DebtsWithPaid AS SELECT m.*, c.Comp_Name as Comp_Name, SUM(COALESCE(p.Amount,0)) as Paid,\n" +
				"d.name as ComDirection_Name,\n" +
				"cur.Currency_Short_Name as Currency_Short_Name\n" +
				"FROM debts m LEFT JOIN comps c ON c.Comp_Id = m.Comp_Id\n" +
				"LEFT JOIN com_directions d ON d.id = m.ComDirection_Id\n" +
				"LEFT JOIN payments p ON p.Comp_Id = m.Comp_Id AND p.ComDirection_Id = m.ComDirection_Id AND p.Date_Doc = m.Date_Doc AND p.DocNumber = m.DocNumber AND p.CurrencyId = m.Currency_Id\n" +
				" LEFT JOIN currencies cur ON cur.Currency_Id = m.Currency_Id\n" +
				"GROUP BY m.Comp_Id, m.ComDirection_Id, m.Date_Doc, m.DocNumber, c.Comp_Name, d.name, cur.Currency_Short_Name");
	}

	/**
	 * Runs the table SQL before the view SQL.
	 */
	private void createValriVoTables(SQLiteDatabase database) {
		database.execSQL(ValriVoSchema.createValriVoSql);
		database.execSQL(ValriVoViewSchema.createValriVoViewSql);
	}

	/**
	 * Skips the ALTER when products already has the column, for example when products was created
	 * with it in an earlier step.
	 */
	private void addProductsExtstrCode(SQLiteDatabase database) {
		if (!columnExists(database, "products", "Extstr_code")) {
			String addColumnSql = "ALTER TABLE products ADD COLUMN Extstr_code TEXT;\n";
			database.execSQL(addColumnSql);
		}
	}

	/**
	 * Wipes all product rows. loading_sheet_view is dropped before the ValriVo view SQL is run
	 * again.
	 */
	private void recreateProductsAndValriVoView(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS products");
		String createProductsSql = "CREATE TABLE `products` ( `Product_id` INTEGER, `Product_Name` TEXT, `Ext_code` INTEGER, `Extstr_code` TEXT, `UM` TEXT, `Price_sale` REAL NOT NULL DEFAULT 0, `Price_sale1` REAL NOT NULL DEFAULT 0, `Price_Sale2` REAL NOT NULL DEFAULT 0, `Price_Sale4` REAL NOT NULL DEFAULT 0, `Price_Sale5` REAL NOT NULL DEFAULT 0, `Package_Qty` REAL NOT NULL DEFAULT 0, `ProdUserField_1` TEXT, `ProdUserField_2` TEXT, `ProdUserField_3` TEXT, `ProdUserField_4` TEXT, `ProdUserField_5` TEXT, `ProductGroup_Id` INTEGER, `ProductGroup_Name` TEXT, `ProductFilters` TEXT, `ComDirections` TEXT,PRIMARY KEY(`Product_id`));";
		database.execSQL(createProductsSql);
		database.execSQL("DROP VIEW IF EXISTS loading_sheet_view");
		database.execSQL(ValriVoViewSchema.createValriVoViewSql);
	}

	/**
	 * All exchange log history is lost.
	 */
	private void recreateExchangeLog(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS exchange_log");
		database.execSQL(ExchangeLogSchema.createExchangeLogSql);
	}

	/**
	 * The ProductsPhotos table is created before its PosOrder index.
	 */
	private void createIndexedTables(SQLiteDatabase database) {
		database.execSQL(ProductsPhotosSchema.createProductsPhotosSql);
		database.execSQL(ProductsPhotosSchema.createProductsPhotosPosOrderIndexSql);
	}

	/**
	 * Existing delivery queue rows get NULL in issued, since no default is given.
	 */
	private void addDeliveryIssued(SQLiteDatabase database) {
		if (!columnExists(database, "DeliveryProductsQueue", "issued")) {
			database.execSQL("ALTER TABLE DeliveryProductsQueue ADD COLUMN issued INTEGER;");
		}
	}

	/**
	 * The rename frees the name appsettings_toolbox so the new definition can be created. Rows are
	 * then copied back with target forced to 1, and the renamed copy is dropped last. If the copy
	 * fails, the surrounding transaction in onUpgrade rolls back the rename.
	 */
	private void rebuildAppSettingsToolbox(SQLiteDatabase database) {
		database.execSQL("ALTER TABLE appsettings_toolbox RENAME TO appsettings_toolbox_NEW;");
		database.execSQL(AppSettingsToolboxTable.createTableSql);
		// copy the old rows, all of them with target 1
		database.execSQL("INSERT INTO appsettings_toolbox(id,target,type,pos,visible) SELECT id, 1 as target, type,pos,visible FROM appsettings_toolbox_NEW;");
		database.execSQL("DROP TABLE appsettings_toolbox_NEW;");
	}

	/**
	 * Runs the first two statements of each of the three migration arrays without any existence
	 * check. The order follows the arrays: price lists, then products, then order products.
	 */
	private void createSecondaryTables(SQLiteDatabase database) {
		String[] productPriceListsMigrations = ProductPriceListsSchema.productPriceListsMigrations;
		database.execSQL(productPriceListsMigrations[0]);
		database.execSQL(productPriceListsMigrations[1]);
		String[] productsMigrations = ProductsSchema.productsMigrations;
		database.execSQL(productsMigrations[0]);
		database.execSQL(productsMigrations[1]);
		String[] orderProductsMigrations = OrderProductsSchema.orderProductsMigrations;
		database.execSQL(orderProductsMigrations[0]);
		database.execSQL(orderProductsMigrations[1]);
	}

	/**
	 * Seven guarded additions; each array index must stay paired with the column name checked just
	 * before it.
	 */
	private void addCompsQueueColumns(SQLiteDatabase database) {
		if (!columnExists(database, "CompsQueue", "work_begin")) {
			database.execSQL(CompsQueueMigrations.addWorkColumnsSql[0]);
		}
		if (!columnExists(database, "CompsQueue", "work_end")) {
			database.execSQL(CompsQueueMigrations.addWorkColumnsSql[1]);
		}
		if (!columnExists(database, "CompsQueue", "unload_time")) {
			database.execSQL(CompsQueueMigrations.addWorkColumnsSql[2]);
		}
		if (!columnExists(database, "CompsQueue", "break_time")) {
			database.execSQL(CompsQueueMigrations.addWorkColumnsSql[3]);
		}
		if (!columnExists(database, "CompsQueue", "person")) {
			database.execSQL(CompsQueueMigrations.addWorkColumnsSql[4]);
		}
		if (!columnExists(database, "CompsQueue", "phone")) {
			database.execSQL(CompsQueueMigrations.addWorkColumnsSql[5]);
		}
		if (!columnExists(database, "CompsQueue", "add_info")) {
			database.execSQL(CompsQueueMigrations.addWorkColumnsSql[6]);
		}
	}

	private void createProductsFilters(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE `products_filters` ( `productId` INTEGER, `filterId` INTEGER, PRIMARY KEY(productId, filterId));");
	}

	/**
	 * Index 0 is run for PaymentTypeId and index 1 for PaymentInfo, each only when that column is
	 * missing.
	 */
	private void addPaymentsColumns(SQLiteDatabase database) {

		if (!columnExists(database, "payments", "PaymentTypeId")) {
			database.execSQL(PaymentsSchema.paymentsMigrations[0]);
		}
		if (!columnExists(database, "payments", "PaymentInfo")) {
			database.execSQL(PaymentsSchema.paymentsMigrations[1]);
		}
	}

	private void addPhotosQueueOper(SQLiteDatabase database) {
		if (!columnExists(database, "PhotosQueue", "Oper")) {
			// Existing queued photos get Oper 'add' from the NOT NULL default.
			String query = String.format("ALTER TABLE %s ADD COLUMN `%s` TEXT NOT NULL DEFAULT 'add'", "PhotosQueue", "Oper");
			database.execSQL(query);
		}
	}

	private void createMideRex(SQLiteDatabase database) {
		database.execSQL(MideRex.createSql);
	}

	private void createCompsDirectionsTable(SQLiteDatabase database) {
		database.execSQL(CompsDirectionsTable.createTableSql);
	}

	private void createProductPriceListsTable(SQLiteDatabase database) {
		database.execSQL(ProductPriceListsSchema.createProductPriceListsSql);
	}

	private void createSecurityBansTable(SQLiteDatabase database) {
		database.execSQL(MideRexBans.createSql);
	}

	private void createAppSettingsToolbox(SQLiteDatabase database) {
		database.execSQL(AppSettingsToolboxTable.createTableSql);
	}

	/**
	 * Dropping first lets this step run whether or not products exists, but every product row is
	 * discarded.
	 */
	private void createProductsTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS products");
		database.execSQL("CREATE TABLE `products` ( `Product_id` INTEGER, `Product_Name` TEXT, `Ext_code` INTEGER, `Extstr_code` TEXT, `UM` TEXT, `Price_sale` REAL NOT NULL DEFAULT 0, `Price_sale1` REAL NOT NULL DEFAULT 0, `Price_Sale2` REAL NOT NULL DEFAULT 0, `Price_Sale4` REAL NOT NULL DEFAULT 0, `Price_Sale5` REAL NOT NULL DEFAULT 0, `Package_Qty` REAL NOT NULL DEFAULT 0, `ProdUserField_1` TEXT, `ProdUserField_2` TEXT, `ProdUserField_3` TEXT, `ProdUserField_4` TEXT, `ProdUserField_5` TEXT, `ProductGroup_Id` INTEGER, `ProductGroup_Name` TEXT, `ProductFilters` TEXT, `ComDirections` TEXT,PRIMARY KEY(`Product_id`));");
	}

	/**
	 * Index i of ordersPropertyMigrations must add the column named Property(i+1) for the guards
	 * to work.
	 */
	private void addOrdersProperties(SQLiteDatabase database) {
		if (!columnExists(database, "orders", "Property1")) {
			String addColumnQuery = OrdersSchema.ordersPropertyMigrations[0];
			database.execSQL(addColumnQuery);
		}
		if (!columnExists(database, "orders", "Property2")) {
			String addColumnQuery = OrdersSchema.ordersPropertyMigrations[1];
			database.execSQL(addColumnQuery);
		}
		if (!columnExists(database, "orders", "Property3")) {
			String addColumnQuery = OrdersSchema.ordersPropertyMigrations[2];
			database.execSQL(addColumnQuery);
		}
	}

	/**
	 * The six guards map indexes 0 to 5 of ordersMigrations to Created_datetime, Created_latitude,
	 * Created_longitude, Notes, Debt1 and Debt2, in that order.
	 */
	private void addOrdersFields(SQLiteDatabase database) {
		if (!columnExists(database, "orders", "Created_datetime")) {
			String addColumnSql = OrdersSchema.ordersMigrations[0];
			database.execSQL(addColumnSql);
		}
		if (!columnExists(database, "orders", "Created_latitude")) {
			String addColumnQuery = OrdersSchema.ordersMigrations[1];
			database.execSQL(addColumnQuery);
		}
		if (!columnExists(database, "orders", "Created_longitude")) {
			String addColumnQuery = OrdersSchema.ordersMigrations[2];
			database.execSQL(addColumnQuery);
		}
		if (!columnExists(database, "orders", "Notes")) {
			String addColumnQuery = OrdersSchema.ordersMigrations[3];
			database.execSQL(addColumnQuery);
		}
		if (!columnExists(database, "orders", "Debt1")) {
			String addColumnQuery = OrdersSchema.ordersMigrations[4];
			database.execSQL(addColumnQuery);
		}
		if (!columnExists(database, "orders", "Debt2")) {
			String addColumnQuery = OrdersSchema.ordersMigrations[5];
			database.execSQL(addColumnQuery);
		}
	}

	/**
	 * Already includes routeId, posId and the work, contact and info columns. On an upgrade
	 * through this step, the columnExists guards in the later CompsQueue steps therefore add
	 * nothing.
	 */
	private void addCompsQueueTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE `CompsQueue` ( `id` INTEGER PRIMARY KEY, `compid` INTEGER,  `oper` TEXT, `comp_name` TEXT, `address` TEXT, `note` TEXT, `bound` INTEGER, `lat` REAL, `lng` REAL, `sent` INTEGER, `routeId` INTEGER, `posId` INTEGER, `work_begin` TEXT, `work_end` TEXT, `unload_time` TEXT, `break_time` TEXT, `person` TEXT, `phone` TEXT, `add_info` TEXT )");
	}

	private void addCompsQueuePhotosTable(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE `CompsQueuePhotos` ( `id` INTEGER PRIMARY KEY, `parentid` INTEGER,  `filename` TEXT,  `uri` TEXT  )");
	}

	private void createCurrenciesTable(SQLiteDatabase database) {
		database.execSQL(CurrenciesTable.createTableSql);
	}

	/**
	 * Drops and recreates com_directions with id as the primary key; every direction row is lost.
	 */
	private void recreateComDirections(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS com_directions");
		database.execSQL("CREATE TABLE `com_directions` ( `id` INTEGER, `name` TEXT, PRIMARY KEY(`id`));");
	}

	private void recreatePayments(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS payments");
		database.execSQL(PaymentsSchema.createPaymentsSql);
	}

	/**
	 * The drop has to come first because createComps uses plain CREATE TABLE.
	 */
	private void recreateComps(SQLiteDatabase database) {
		database.execSQL("drop table if exists comps;");
		createComps(database);
	}

	/**
	 * Rebuilds CompsQueue with all of its current columns, discarding queued rows.
	 */
	private void recreateCompsQueue(SQLiteDatabase database) {
		database.execSQL("drop table if exists CompsQueue");

		database.execSQL("CREATE TABLE `CompsQueue` ( `id` INTEGER PRIMARY KEY, `compid` INTEGER,  `oper` TEXT, `comp_name` TEXT, `address` TEXT, `note` TEXT, `bound` INTEGER, `lat` REAL, `lng` REAL, `sent` INTEGER, `routeId` INTEGER, `posId` INTEGER, `work_begin` TEXT, `work_end` TEXT, `unload_time` TEXT, `break_time` TEXT, `person` TEXT, `phone` TEXT, `add_info` TEXT )");
		// Not dropped first, so this fails if CompsQueuePhotos already exists; on the upgrade path
		// it is first created in this step.
		database.execSQL("CREATE TABLE `CompsQueuePhotos` ( `id` INTEGER PRIMARY KEY, `parentid` INTEGER,  `filename` TEXT,  `uri` TEXT  )");
	}

	/**
	 * All order rows are discarded and the table is rebuilt from OrdersSchema.
	 */
	private void recreateOrders(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS `orders`");
		database.execSQL(OrdersSchema.createOrdersSql);
	}

	private void createProductsDirectionsTable(SQLiteDatabase database) {
		database.execSQL(ProductsDirectionsSchema.createProductsDirectionsSql);
	}

	private void createPayments(SQLiteDatabase database) {
		database.execSQL(PaymentsSchema.createPaymentsSql);
	}

	/**
	 * No primary key, so repeated direction and product pairs can coexist.
	 */
	private void createRestStock(SQLiteDatabase database) {
		String createRestStockSql = "CREATE TABLE `rest_stock` ( `com_direction_id` INTEGER, `product_id` INTEGER, `qty` REAL NOT NULL DEFAULT 0 )";
		database.execSQL(createRestStockSql);
	}

	/**
	 * Only DebtsWithPaid is dropped. v_payments keeps any existing definition because its CREATE
	 * uses IF NOT EXISTS.
	 */
	private void recreateViews(SQLiteDatabase database) {
		database.execSQL("DROP VIEW IF EXISTS DebtsWithPaid");
		String createDebtsViewSql = "CREATE VIEW IF NOT EXISTS DebtsWithPaid AS SELECT m.*, c.Comp_Name as Comp_Name, SUM(COALESCE(p.Amount,0)) as Paid,\n" +
				"d.name as ComDirection_Name,\n" +
				"cur.Currency_Short_Name as Currency_Short_Name\n" +
				"FROM debts m LEFT JOIN comps c ON c.Comp_Id = m.Comp_Id\n" +
				"LEFT JOIN com_directions d ON d.id = m.ComDirection_Id\n" +
				"LEFT JOIN payments p ON p.Comp_Id = m.Comp_Id AND p.ComDirection_Id = m.ComDirection_Id AND p.Date_Doc = m.Date_Doc AND p.DocNumber = m.DocNumber AND p.CurrencyId = m.Currency_Id\n" +
				" LEFT JOIN currencies cur ON cur.Currency_Id = m.Currency_Id\n" +
				"GROUP BY m.Comp_Id, m.ComDirection_Id, m.Date_Doc, m.DocNumber, c.Comp_Name, d.name, cur.Currency_Short_Name";
		database.execSQL(createDebtsViewSql);

		// Every join is a LEFT JOIN, so each payment row appears once, with NULL names when its
		// company, currency or direction is missing.
		String createPaymentsViewSql = "CREATE VIEW IF NOT EXISTS v_payments AS SELECT m.*, c.Comp_Name, d.name as ComDirection_Name,\n" +
				"cur.Currency_Short_Name as Currency_Short_Name\n" +
				"FROM payments m LEFT JOIN comps c ON c.Comp_Id = m.Comp_Id\n" +
				"LEFT JOIN currencies cur ON m.CurrencyId = cur.Currency_Id\n" +
				"LEFT JOIN com_directions d ON d.id = m.ComDirection_Id";
		database.execSQL(createPaymentsViewSql);
	}

	/**
	 * The payments migration runs before the view is dropped and rebuilt, so the new v_payments is
	 * defined over the migrated table.
	 */
	private void recreateVPaymentsView(SQLiteDatabase database) {
		database.execSQL(PaymentsSchema.currencyIdMigration);
		database.execSQL("DROP VIEW IF EXISTS v_payments");
		String createPaymentsViewSql = "CREATE VIEW IF NOT EXISTS v_payments AS SELECT m.*, c.Comp_Name, d.name as ComDirection_Name,\n" +
				"cur.Currency_Short_Name as Currency_Short_Name\n" +
				"FROM payments m LEFT JOIN comps c ON c.Comp_Id = m.Comp_Id\n" +
				"LEFT JOIN currencies cur ON m.CurrencyId = cur.Currency_Id\n" +
				"LEFT JOIN com_directions d ON d.id = m.ComDirection_Id";
		database.execSQL(createPaymentsViewSql);
	}

	/**
	 * The three CREATE TABLE statements have no IF NOT EXISTS, so they fail if any of these tables
	 * already exists. The column addition is guarded.
	 */
	private void createProductDirectoryTables(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE `com_directions` ( `id` INTEGER, `name` TEXT, PRIMARY KEY(`id`));");
		database.execSQL("CREATE TABLE `product_filters` ( `id` INTEGER, `name` TEXT )");
		database.execSQL("CREATE TABLE `product_groups` ( `id` INTEGER, `name` TEXT )");

		if (!columnExists(database, "products", "ProductGroup_Id")) {
			String addColumnSql = "ALTER TABLE products ADD COLUMN ProductGroup_Id INTEGER;";
			database.execSQL(addColumnSql);
		}
	}

	/**
	 * Drop-and-recreate of VisitedQueue, the same as the other VisitedQueue steps.
	 */
	private void rebuildVisitedQueue(SQLiteDatabase database) {
		database.execSQL("DROP INDEX IF EXISTS VisitedQueue_Sent");
		database.execSQL("DROP TABLE IF EXISTS VisitedQueue");
		database.execSQL(VisitedQueueTable.createTableSql);
		database.execSQL(VisitedQueueTable.createIndexSql);
	}

	private void createCompsCoordsQueueTable(SQLiteDatabase database) {
		database.execSQL(CompsCoordsQueueTable.createTableSql);

	}

	/**
	 * Drops the index, then the table, then recreates both, which clears the queue.
	 */
	private void resetVisitedQueueTable(SQLiteDatabase database) {
		database.execSQL("DROP INDEX IF EXISTS VisitedQueue_Sent");
		database.execSQL("DROP TABLE IF EXISTS VisitedQueue");
		database.execSQL(VisitedQueueTable.createTableSql);
		database.execSQL(VisitedQueueTable.createIndexSql);
	}

	private void createSaleAnalyticsTable(SQLiteDatabase database) {
		database.execSQL(SaleAnalyticsTable.createSql);
	}

	private void createDebtsTable(SQLiteDatabase database) {
		database.execSQL(DebtsSchema.createDebtsSql);
	}

	/**
	 * Copies every tasks row into the new tasks_queue table; tasks itself is left unchanged.
	 */
	private void migrateTasksToQueue(SQLiteDatabase database) {
		String createQueueTable = TasksQueueTable.createTableSql;
		database.execSQL(createQueueTable);
		// INSERT without a column list fills by position, so this SELECT must follow tasks_queue's
		// column order. Product ids that are NULL become -1, and the constant 1 fills the seventh
		// column.
		String fillQueueTable = "insert into tasks_queue\n" +
			"select Route_Id, Pos_ID, Comp_Id, IFNULL(product_id, -1) product_id, Task_Id, TaskType_Id, 1, Task_value, oper, Task_sended, Task_sended_azure, Task_Desc, TaskType_Name, TaskCategory_Name, Task_excuted_date\n" +
				"from tasks";
		database.execSQL(fillQueueTable);
	}

	/**
	 * Creating a database if it is not created and getting the last version of the database
	 *
	 * @return returns an instance of the database
	 */
	public SQLiteDatabase openWritableDatabase() {
		return getWritableDatabase();
	}

	private void createGadgetsTable(SQLiteDatabase database) {
		database.execSQL(GadgetStateSchema.createGadgetStateSql);
	}

	/**
	 * Importing old tasks from the legacy database file, which is deleted afterwards
	 */
	@SuppressLint("Range")
	public void importLegacyTasks(SQLiteDatabase database) {
		// Plain concatenation, so databasePath must end with a separator.
		String dbPath = DatabaseHelper.databasePath + DatabaseHelper.databaseName;
		File fileDB = new File(dbPath);
		// A missing file, or a directory with that name, skips the import entirely.
		if (fileDB.exists() && fileDB.isFile()) {

			SQLiteDatabase oldDataBase = null;
			Cursor cursor = null;
			try {
				// Opened read-only, because rows are only read and the file is deleted afterwards.
				oldDataBase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
				cursor = oldDataBase.query("tasks", null, null, null, null, null, null);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ContentValues data = new ContentValues();
						data.put("id", cursor.getString(cursor.getColumnIndex("id")));
						data.put("Task_Id", cursor.getString(cursor.getColumnIndex("Task_Id")));
						data.put("Task_Desc", cursor.getString(cursor.getColumnIndex("Task_Desc")));
						data.put("TaskType_Id", cursor.getString(cursor.getColumnIndex("TaskType_Id")));
						data.put("TaskType_Name", cursor.getString(cursor.getColumnIndex("TaskType_Name")));
						data.put("TaskCategory_Name", cursor.getString(cursor.getColumnIndex("TaskCategory_Name")));
						data.put("Comp_Id", cursor.getString(cursor.getColumnIndex("Comp_Id")));
						data.put("Route_Id", cursor.getInt(cursor.getColumnIndex("Route_Id")));
						data.put("Pos_ID", cursor.getInt(cursor.getColumnIndex("Pos_ID")));
						data.put("Task_value", cursor.getString(cursor.getColumnIndex("Task_value")));
						data.put("Task_excuted_date", cursor.getString(cursor.getColumnIndex("Task_excuted_date")));
						data.put("Task_sended", cursor.getInt(cursor.getColumnIndex("Task_sended")));
						data.put("Task_cloud_image_name", cursor.getString(cursor.getColumnIndex("Task_cloud_image_name")));
						data.put("Task_sended_azure", cursor.getInt(cursor.getColumnIndex("Task_sended_azure")));
						// The legacy rows are written to tasks in the database that is being
						// created.
						database.insert("tasks", null, data);
					}
				}
			} catch (SQLException ex) {
				// Only SQLException is caught here; any other exception propagates to onCreate
				// after the finally block.
				Log.e(this.getClass().toString(), "\u0411\u0430\u0437\u0430 \u0434\u0430\u043d\u043d\u044b\u0445 \u043d\u0435 \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430");
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
				// the old file is only removed when it could be opened
				if (null != oldDataBase) {
					// The file is closed before it is deleted so that the delete acts on a file no
					// longer held open.
					oldDataBase.close();
					File fileOldDB = new File(dbPath);
					fileOldDB.delete();
				}
			}
		}
	}

	/**
	 * Creates every table, index and view of schema version 68 in a single pass, and then imports
	 * legacy tasks. Anything added here must also be added as a new onUpgrade step, or existing
	 * installs will not get it.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(OrdersSchema.createOrdersSql);
		database.execSQL(TaskTable.createTable("tasks"));
		database.execSQL(VisitedQueueTable.createTableSql);
		database.execSQL(VisitedQueueTable.createIndexSql);
		database.execSQL(PhotosQueueSchema.createPhotosQueueSql);
		database.execSQL(PhotosQueueSchema.createPhotosQueueSentIndexSql);
		String productsSql = "CREATE TABLE `products` ( `Product_id` INTEGER, `Product_Name` TEXT, `Ext_code` INTEGER, `Extstr_code` TEXT, `UM` TEXT, `Price_sale` REAL NOT NULL DEFAULT 0, `Price_sale1` REAL NOT NULL DEFAULT 0, `Price_Sale2` REAL NOT NULL DEFAULT 0, `Price_Sale4` REAL NOT NULL DEFAULT 0, `Price_Sale5` REAL NOT NULL DEFAULT 0, `Package_Qty` REAL NOT NULL DEFAULT 0, `ProdUserField_1` TEXT, `ProdUserField_2` TEXT, `ProdUserField_3` TEXT, `ProdUserField_4` TEXT, `ProdUserField_5` TEXT, `ProductGroup_Id` INTEGER, `ProductGroup_Name` TEXT, `ProductFilters` TEXT, `ComDirections` TEXT,PRIMARY KEY(`Product_id`));";
		database.execSQL(productsSql);
		// Uses the same helpers the upgrade steps use, so the fresh and migrated definitions
		// match.
		createGadgetsTable(database);
		database.execSQL(SaleAnalyticsTable.createSql);
		addCompsQueueTable(database);
		addCompsQueuePhotosTable(database);
		database.execSQL("CREATE TABLE `com_directions` ( `id` INTEGER, `name` TEXT, PRIMARY KEY(`id`));");
		database.execSQL("CREATE TABLE `product_filters` ( `id` INTEGER, `name` TEXT )");
		database.execSQL("CREATE TABLE `product_groups` ( `id` INTEGER, `name` TEXT )");
		String compsSql = "CREATE TABLE `comps` ( `Comp_Id` INTEGER, `Comp_Name` TEXT, `Address` TEXT, `Is_Bound` INTEGER, `lat` REAL, `lng` REAL, `TimeWork_Beg` TEXT, `TimeWork_End` TEXT, `Unload_Time` INTEGER, `Ext_Code` INTEGER, `ExtStr_Code` TEXT, `Additional_Info` TEXT, `Contact_Person` TEXT, `Phone` TEXT, `UserField_1` TEXT, `UserField_2` TEXT, `UserField_3` TEXT, `UserField_4` TEXT, `UserField_5` TEXT, `Schedule` TEXT, `ComDirections` TEXT, `RadiusVisit` REAL, PRIMARY KEY(Comp_Id));";
		database.execSQL(compsSql);
		database.execSQL(DebtsSchema.createDebtsSql);
		database.execSQL(TaskValueTable.createTable("tasks_progress"));
		database.execSQL(DeliveryProductsQueueSchema.createDeliveryProductsQueueSql);
		database.execSQL("CREATE TABLE `rest_stock` ( `com_direction_id` INTEGER, `product_id` INTEGER, `qty` REAL NOT NULL DEFAULT 0 )");
		database.execSQL(PaymentsSchema.createPaymentsSql);
		database.execSQL(ProductsDirectionsSchema.createProductsDirectionsSql);
		// Same DebtsWithPaid definition as the upgrade helpers; if one copy changes, the others
		// must change with it or fresh and upgraded installs will differ.
		String createDebtsWithPaidSql = "CREATE VIEW IF NOT EXISTS DebtsWithPaid AS SELECT m.*, c.Comp_Name as Comp_Name, SUM(COALESCE(p.Amount,0)) as Paid,\n" +
				"d.name as ComDirection_Name,\n" +
				"cur.Currency_Short_Name as Currency_Short_Name\n" +
				"FROM debts m LEFT JOIN comps c ON c.Comp_Id = m.Comp_Id\n" +
				"LEFT JOIN com_directions d ON d.id = m.ComDirection_Id\n" +
				"LEFT JOIN payments p ON p.Comp_Id = m.Comp_Id AND p.ComDirection_Id = m.ComDirection_Id AND p.Date_Doc = m.Date_Doc AND p.DocNumber = m.DocNumber AND p.CurrencyId = m.Currency_Id\n" +
				" LEFT JOIN currencies cur ON cur.Currency_Id = m.Currency_Id\n" +
				"GROUP BY m.Comp_Id, m.ComDirection_Id, m.Date_Doc, m.DocNumber, c.Comp_Name, d.name, cur.Currency_Short_Name";
		database.execSQL(createDebtsWithPaidSql);
		String createPaymentsSql = "CREATE VIEW IF NOT EXISTS v_payments AS SELECT m.*, c.Comp_Name, d.name as ComDirection_Name,\n" +
				"cur.Currency_Short_Name as Currency_Short_Name\n" +
				"FROM payments m LEFT JOIN comps c ON c.Comp_Id = m.Comp_Id\n" +
				"LEFT JOIN currencies cur ON m.CurrencyId = cur.Currency_Id\n" +
				"LEFT JOIN com_directions d ON d.id = m.ComDirection_Id";
		database.execSQL(createPaymentsSql);
		database.execSQL(CurrenciesTable.createTableSql);
		database.execSQL(CompsDirectionsTable.createTableSql);
		database.execSQL(ProductPriceListsSchema.createProductPriceListsSql);
		database.execSQL(PriceListsSchema.createPriceListsSql);
		database.execSQL(OrderProductsSchema.createOrderProductsSql);
		database.execSQL("CREATE VIEW IF NOT EXISTS `ordersList` AS \n" +
				"SELECT o.Order_id, o.OrderDate, o.OrderType_id, \n" +
				"o.Comp_id, c.Comp_Name, c.Address, \n" +
				"o.ComDirection_id, cd.name, \n" +
				"o.Status, o.Created_datetime, \n" +
				"COUNT(d.prod_id) as Prods_Qty\n" +
				"FROM orders o INNER JOIN comps c ON c.Comp_Id =o.Comp_id\n" +
				"INNER JOIN com_directions cd ON cd.id = o.ComDirection_id\n" +
				"LEFT JOIN order_products d on d.order_id=o.Order_id\n" +
				"GROUP BY o.Order_id, o.OrderDate, o.OrderType_id, \n" +
				"o.Comp_id, c.Comp_Name, c.Address, \n" +
				"o.ComDirection_id, cd.name, \n" +
				"o.Status, o.Created_datetime\n");
		database.execSQL(ExchangeLogSchema.createExchangeLogSql);
		database.execSQL(CompsCoordsQueueTable.createTableSql);
		database.execSQL(MideRex.createSql);
		database.execSQL(RequestDeliveryTable.createSql);
		database.execSQL(MideRexBans.createSql);
		database.execSQL(AppSettingsToolboxTable.createTableSql);
		database.execSQL(ValriVoSchema.createValriVoSql);
		database.execSQL(ValriVoViewSchema.createValriVoViewSql);
		database.execSQL(ProductsPhotosSchema.createProductsPhotosSql);
		database.execSQL(ProductsPhotosSchema.createProductsPhotosPosOrderIndexSql);
		database.execSQL("CREATE TABLE `products_filters` ( `productId` INTEGER, `filterId` INTEGER, PRIMARY KEY(productId, filterId));");
		database.execSQL(TasksQueueTable.createTableSql);
		// Runs last so that tasks already exists when the legacy rows are inserted.
		importLegacyTasks(database);
	}

	/**
	 * Discards all data: it drops each table, view and index the schema creates and then rebuilds
	 * through onCreate. The old and new version numbers are ignored, and onCreate tries the legacy
	 * import again.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS orders");
		database.execSQL("DROP TABLE IF EXISTS comps");
		database.execSQL("DROP TABLE IF EXISTS debts");
		database.execSQL("DROP TABLE IF EXISTS sale_analytics");
		database.execSQL("DROP TABLE IF EXISTS com_directions");
		database.execSQL("DROP TABLE IF EXISTS CompsQueue");
		database.execSQL("DROP TABLE IF EXISTS CompsQueuePhotos");
		database.execSQL("DROP TABLE IF EXISTS GadgetState");
		database.execSQL("DROP TABLE IF EXISTS PhotosQueue");
		database.execSQL("DROP TABLE IF EXISTS product_filters");
		database.execSQL("DROP TABLE IF EXISTS product_groups");
		database.execSQL("DROP TABLE IF EXISTS products");
		database.execSQL("DROP TABLE IF EXISTS tasks_progress");
		database.execSQL("DROP TABLE IF EXISTS tasks");
		database.execSQL("DROP TABLE IF EXISTS VisitedQueue");
		database.execSQL("DROP TABLE IF EXISTS DeliveryProductsQueue");
		database.execSQL("DROP TABLE IF EXISTS rest_stock");
		database.execSQL("DROP TABLE IF EXISTS payments");
		database.execSQL("DROP TABLE IF EXISTS ProductsDirections");
		database.execSQL("DROP VIEW IF EXISTS DebtsWithPaid");
		database.execSQL("DROP VIEW IF EXISTS v_payments");
		database.execSQL("DROP TABLE IF EXISTS currencies");
		database.execSQL("DROP TABLE IF EXISTS CompsComDirections");
		database.execSQL("DROP TABLE IF EXISTS product_price_lists");
		database.execSQL("DROP TABLE IF EXISTS price_lists");
		database.execSQL("DROP TABLE IF EXISTS order_products");
		database.execSQL("DROP VIEW IF EXISTS ordersList");
		database.execSQL("DROP TABLE IF EXISTS exchange_log");
		database.execSQL("DROP TABLE IF EXISTS comps_coords_queue");
		database.execSQL("DROP TABLE IF EXISTS security_table");
		database.execSQL("DROP TABLE IF EXISTS request_delivery_comps");
		database.execSQL("DROP TABLE IF EXISTS security_table_bans");
		database.execSQL("DROP TABLE IF EXISTS appsettings_toolbox");
		database.execSQL("DROP VIEW IF EXISTS loading_sheet_view");
		database.execSQL("DROP TABLE IF EXISTS loading_sheet");
		// The index is dropped by its schema-defined name, before its table.
		database.execSQL("DROP INDEX IF EXISTS " + ProductsPhotosSchema.productsPhotosPosOrderIndexName);
		database.execSQL("DROP TABLE IF EXISTS ProductsPhotos");
		database.execSQL("DROP TABLE IF EXISTS products_filters");
		database.execSQL("DROP TABLE IF EXISTS tasks_queue");
		// onCreate uses plain CREATE statements, so every object it makes must be dropped above or
		// this call fails.
		onCreate(database);
	}

	/**
	 * Brings a database of any earlier version up to 68 in one transaction. If any step throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back all steps.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int currentVersion, int newVersion) {
		try {
			database.beginTransaction();
			// Starts at the step after the stored version and, with no break until the end, falls
			// through every later label. For example, a database at version 65 enters at case 66
			// and runs recreateVPaymentsView, addDebtsCurrency and recreateDebtsView.
			switch (currentVersion + 1) {
				// Versions 1 and 2 both begin with rebuilding orders.
				case 2:
				case 3:
					recreateOrders(database);
				case 4:
				case 5:
					addOrdersFields(database);
				case 6:
					addOrdersPayment(database);
				case 7:
					renewVisitedQueue(database);
				case 8:
					createGadgetsTable(database);
				case 9:
					resetVisitedQueueTable(database);
				case 10:
					recreateVisitedQueue(database);
				case 11:
					createPhotosQueueTables(database);
				case 12:
				case 13:
				case 14:
					replaceVisitedQueue(database);
				case 15:
					recreatePhotosQueue(database);
				case 16:
					addPhotosQueueOper(database);
				case 17:
					addTasksProductIdColumn(database);
				case 18:
					createSaleAnalyticsTable(database);
				case 19:
					addCompsQueueTable(database);
				case 20:
					createProductDirectoryTables(database);
				case 21:
					createComps(database);
				case 22:
					createDebtsTable(database);
				case 23:
					createTasksProgressTable(database);
				case 24:
					recreateComps(database);
				case 25:
					recreateCompsQueue(database);
				case 26:
				case 27:
					recreateDeliveryQueue(database);
				case 28:
					createRestStock(database);
				case 29:
					createPayments(database);
				case 30:
				case 31:
					createProductsDirectionsTable(database);
				// Label 33 comes before label 32, so entering at 33 also runs the step under 32,
				// while entering at 32 runs only that step and what follows.
				case 33:
					recreateViews(database);
				case 32:
					createDebtsWithPaidView(database);
				case 34:
					recreateComDirections(database);
				case 35:
					recreatePayments(database);
				case 36:
					createCurrenciesTable(database);
				case 37:
					createProductsTable(database);
				case 38:
					addOrdersProperties(database);
				case 39:
					createCompsDirectionsTable(database);
				case 40:
					createProductPriceListsTable(database);
				case 41:
					upgradeToPriceLists(database);
				case 42:
				case 43:
				case 44:
					createOrdersListView(database);
				case 45:
					rebuildVisitedQueue(database);
				case 46:
					createExchangeLogTable(database);
				case 47:
					addCompsQueueRouteColumns(database);
				case 48:
					createCompsCoordsQueueTable(database);
				case 49:
					createMideRex(database);
				case 50:
					createRequestDeliveryTable(database);
				case 51:
					createSecurityBansTable(database);
				case 52:
					createAppSettingsToolbox(database);
				case 53:
					createValriVoTables(database);
				case 54:
					addProductsExtstrCode(database);
				case 55:
					recreateProductsAndValriVoView(database);
				case 56:
					recreateExchangeLog(database);
				case 57:
					createIndexedTables(database);
				case 58:
					addDeliveryIssued(database);
				case 59:
					rebuildAppSettingsToolbox(database);
				case 60:
					createSecondaryTables(database);
				case 61:
					createProductsFilters(database);
				case 62:
					addCompsQueueColumns(database);
				case 63:
					addPaymentsColumns(database);
				case 64:
					addTasksOper(database);
				case 65:
					migrateTasksToQueue(database);
				case 66:
					recreateVPaymentsView(database);
				case 67:
					addDebtsCurrency(database);
				// The only break; a new version needs its case placed above it.
				case 68:
					recreateDebtsView(database);
					break;
			}
			// Marks the transaction for commit only when every step has completed.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

}
