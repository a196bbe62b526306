/*
 * Defines the app's local SQLite schema and keeps it current through Android's SQLiteOpenHelper.
 * SQL strings built from the name interfaces create the tables and the AFTER DELETE triggers that
 * remove dependent media, property and link rows when a company, product, customer or user row is
 * deleted. On a first open, onCreate runs all of them. When the stored version is older, onUpgrade
 * replays only the steps needed to reach version 11. A static database reference, set by onCreate
 * or opened on demand, backs clearAllTables, which empties the data tables but keeps their
 * structure.
 */
package com.talrarel.evs.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrarel.evs.EvsApp;

/**
 * SQLiteOpenHelper opens the file lazily and runs onCreate or onUpgrade inside a transaction,
 * storing the new version only if the callback returns without throwing. A failing statement
 * therefore rolls back that whole callback, and the next open tries it again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * This is the file name inside the app's database directory. Changing it would create a fresh
	 * database through onCreate and leave the old file unused.
	 */
	private static final String DATABASE_NAME = "evs_database.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 * Each version needs a case in onUpgrade, which ends at case 10 for the step from 10 to 11.
	 */
	private static final int DATABASE_VERSION = 11;
	/**
	 * The table has no primary key, so only SQLite's hidden rowid tells rows apart, and duplicate
	 * name and phone pairs are accepted.
	 */
	private static final String CREATE_FRIEND_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.TABLE_FRIEND
			+ " ("
			+ FriendColumns.NAME
			+ " NVARCHAR(256), "
			+ FriendColumns.PHONE
			+ " NVARCHAR(32), "
			+ FriendColumns.COMPANY
			+ " NVARCHAR(256), "
			+ FriendColumns.STATUS + " INTEGER);";
	/**
	 * The ALTER statements run only from onUpgrade. A fresh database already gets these columns
	 * from CREATE_COMPANY_TABLE. ADD COLUMN fails if the column already exists, so each statement
	 * must reach a given database only once.
	 */
	private static final String ALTER_COMPANY_ADD_SEC_BOX_PASSWD = "ALTER TABLE "
			+ Tables.TABLE_ICON_COMPANY
			+ " ADD COLUMN "
			+ CompanyColumns.SEC_BOX_PASSWD + " VARCHAR(20);";
	private static final String ALTER_COMPANY_ADD_PHONE = "ALTER TABLE "
			+ Tables.TABLE_ICON_COMPANY + " ADD COLUMN " + CompanyColumns.PHONE
			+ " VARCHAR(20);";
	private static final String ALTER_COMPANY_ADD_QQ = "ALTER TABLE "
			+ Tables.TABLE_ICON_COMPANY + " ADD COLUMN " + CompanyColumns.QQ
			+ " VARCHAR(20);";
	private static final String ALTER_COMPANY_ADD_WEIXIN = "ALTER TABLE "
			+ Tables.TABLE_ICON_COMPANY + " ADD COLUMN "
			+ CompanyColumns.WEIXIN + " VARCHAR(20);";
	private static final String ALTER_COMPANY_ADD_AUTHORIZATION_CODE = "ALTER TABLE "
			+ Tables.TABLE_ICON_COMPANY
			+ " ADD COLUMN "
			+ CompanyColumns.AUTHORIZATION_CODE + " VARCHAR(20);";
	private static final String ALTER_COMPANY_ADD_COVER_IMAGE_KEY = "ALTER TABLE "
			+ Tables.TABLE_ICON_COMPANY
			+ " ADD COLUMN "
			+ CompanyColumns.COVER_IMAGE_KEY + " VARCHAR(500);";

	/**
	 * Because the type name contains "INT", SQLite gives tinyint the same integer affinity as the
	 * INT used in CREATE_PRODUCT_SCHEMA_TABLE. Upgraded and fresh tables therefore store this flag
	 * the same way.
	 */
	private static final String ALTER_PRODUCT_ADD_IS_IN_SEC_BOX = "ALTER TABLE "
			+ Tables.TABLE_ICON_PRODUCT_SCHEMA
			+ " ADD COLUMN "
			+ ProductColumns.IS_IN_SEC_BOX
			+ " tinyint DEFAULT 0;";
	/**
	 * SQLite fills rows that already exist with the default, so after the upgrade every old
	 * product reads rank 999. That matches the default for new rows.
	 */
	private static final String ALTER_PRODUCT_ADD_RANK = "ALTER TABLE "
			+ Tables.TABLE_ICON_PRODUCT_SCHEMA + " ADD COLUMN "
			+ ProductColumns.RANK + " int DEFAULT 999;";
	/**
	 * VARCHAR and the NVARCHAR used in the create statement both give text affinity, and SQLite
	 * does not enforce the length.
	 */
	private static final String ALTER_PRODUCT_ADD_LOGO_IMG_KEY = "ALTER TABLE "
			+ Tables.TABLE_ICON_PRODUCT_SCHEMA
			+ " ADD COLUMN "
			+ ProductColumns.LOGO_IMG_KEY + " VARCHAR(512);";

	/**
	 * 数据库引用
	 */
	private static SQLiteDatabase database = null;

	public DatabaseHelper(Context context) {
		// The null cursor factory selects SQLite's default cursors. DATABASE_VERSION is the value
		// compared with the version stored in the file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The static reference is stored first so that clearAllTables can reuse this connection
		// later in the same process.
		database = db;
		// All tables are created before any trigger. CREATE TRIGGER fails if the table named after
		// ON does not exist yet.
		database.execSQL(CREATE_COMPANY_TABLE);
		database.execSQL(CREATE_MEDIA_TABLE);
		database.execSQL(CREATE_PRODUCT_SCHEMA_TABLE);
		database.execSQL(CREATE_PROPERTIES_TABLE);
		database.execSQL(CREATE_COMPANY2CUSTOMER_TABLE);
		database.execSQL(CREATE_CUSTOMER2USER_TABLE);
		database.execSQL(CREATE_CUSTOMER_TABLE);
		database.execSQL(CREATE_USER_TABLE);
		database.execSQL(CREATE_MESSAGE_TABLE);
		database.execSQL(CREATE_FRIEND_TABLE);
		database.execSQL(CREATE_SEARCHRECORD_TABLE);
		// These four triggers keep the two link tables clean. Deleting a customer fires two of
		// them, one for each link table that holds its id.
		database.execSQL(TRIGGER_COMPANY2CUSTOMER_FROM_COMPANY);
		database.execSQL(TRIGGER_COMPANY2CUSTOMER_FROM_CUSTOMER);
		database.execSQL(TRIGGER_CUSTOMER2USER_FROM_CUSTOMER);
		database.execSQL(TRIGGER_CUSTOMER2USER_FROM_USER);

		// The media triggers match rows by both parent_id and parent_table. A company and a
		// product with the same id therefore do not remove each other's media.
		database.execSQL(TRIGGER_MEDIA_FROM_COMPANY);
		database.execSQL(TRIGGER_PROPERTIES_FROM_COMPANY);
		database.execSQL(TRIGGER_MEDIA_FROM_PRODUCT);
		database.execSQL(TRIGGER_PROPERTIES_FROM_PRODUCT);
		// The theme table is created last. No trigger refers to it, so its position in the order
		// does not matter.
		database.execSQL(CREATE_THEME_TABLE);
	}

	/**
	 * If onCreate did not run in this process, for example because the file already existed, the
	 * static reference is still null. It is then opened here through a new helper on the
	 * application context, which may itself run onCreate or onUpgrade first.
	 */
	public static void clearAllTables() {
		if (database == null) {
			database = new DatabaseHelper(EvsApp.getInstance().getApplicationContext())
					.getWritableDatabase();
		}
		// A delete with a null where clause removes every row one by one and fires the delete
		// triggers for each row. Deleting companies also removes matching media, type 2 properties
		// and company2customer rows, but those tables are emptied by the lines below anyway.
		database.delete(Tables.TABLE_ICON_COMPANY, null, null);
		database.delete(Tables.TABLE_ICON_MEDIA, null, null);
		database.delete(Tables.TABLE_ICON_PRODUCT_SCHEMA, null, null);
		database.delete(Tables.TABLE_ICON_PROPERTIES, null, null);
		database.delete(Tables.TABLE_CUSTOMER, null, null);
		database.delete(Tables.TABLE_COMPANY2CUSTOMER, null, null);
		database.delete(Tables.TABLE_CUSTOMER2USER, null, null);
		database.delete(Tables.TABLE_THEME, null, null);
		database.delete(Tables.TABLE_USER, null, null);
		database.delete(Tables.TABLE_MESSAGE, null, null);
		// The searchrecord table is not in this list, so its rows and its AUTOINCREMENT counter
		// remain after the clear.
		database.delete(Tables.TABLE_FRIEND, null, null);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 逐级升级：各case依次贯穿执行
		switch (oldVersion) {
		// Cases fall through on purpose, so a database at version N runs every step from case N
		// through case 10. For example, version 5 gets cases 5 to 10. A version below 3
		// matches no case and is left unchanged. A new step goes in a new case at the end,
		// together with a higher DATABASE_VERSION.
		case 3:
			// CREATE TABLE IF NOT EXISTS makes this step a no-op if the message table is already
			// there.
			db.execSQL(CREATE_MESSAGE_TABLE);
		case 4:
			// Like the other CREATE steps, this one tolerates a table that already exists, unlike
			// the ALTER steps that follow.
			db.execSQL(CREATE_FRIEND_TABLE);
		case 5:
			// Both columns arrive in the same step, so a version 5 database gains them together
			// before rank is added in case 6.
			db.execSQL(ALTER_COMPANY_ADD_SEC_BOX_PASSWD);
			db.execSQL(ALTER_PRODUCT_ADD_IS_IN_SEC_BOX);
		case 6:
			// ADD COLUMN appends at the end of the table. An upgraded table's column order can
			// therefore differ from a freshly created one, which has rank before logoimgkey.
			db.execSQL(ALTER_PRODUCT_ADD_RANK);
		case 7:
			db.execSQL(ALTER_COMPANY_ADD_PHONE);
			db.execSQL(ALTER_COMPANY_ADD_QQ);
			// This step adds weixin as VARCHAR(20), while the create statement declares
			// VARCHAR(50). SQLite ignores the length, so both hold text of any size.
			db.execSQL(ALTER_COMPANY_ADD_WEIXIN);
			db.execSQL(CREATE_THEME_TABLE);
			db.execSQL(ALTER_PRODUCT_ADD_LOGO_IMG_KEY);
		case 8:
			db.execSQL(ALTER_COMPANY_ADD_AUTHORIZATION_CODE);
		case 9:
			db.execSQL(ALTER_COMPANY_ADD_COVER_IMAGE_KEY);
		case 10:
			// CREATE TRIGGER IF NOT EXISTS would keep an old trigger body with the same name.
			// Dropping it first makes the next line install the current condition, type <> 3.
			db.execSQL("DROP TRIGGER IF EXISTS " + TriggerNames.DELETE_PROPERTIES_FROM_PRODUCT);
			db.execSQL(TRIGGER_PROPERTIES_FROM_PRODUCT);
		}
	}

	/**
	 * These are the table names used in the SQL above and in clearAllTables. Renaming a value here
	 * changes which table later statements address, but it does not rename tables in an existing
	 * file.
	 */
	public interface Tables {

		public static final String TABLE_ICON_COMPANY = "icon_company";
		public static final String TABLE_THEME = "theme";
		public static final String TABLE_ICON_MEDIA = "icon_media";
		public static final String TABLE_ICON_PRODUCT_SCHEMA = "icon_product_schema";
		public static final String TABLE_ICON_CATALOG = "icon_catalog";
		public static final String TABLE_ICON_PROPERTIES = "icon_properties";
		public static final String TABLE_CUSTOMER = "customer";
		public static final String TABLE_COMPANY2CUSTOMER = "company2customer";
		public static final String TABLE_CUSTOMER2USER = "customer2user";
		public static final String TABLE_USER = "user";
		public static final String TABLE_SEARCHRECORD = "searchrecord";
		public static final String TABLE_MESSAGE = "message";
		public static final String TABLE_FRIEND = "friend";

	}

	public interface ParentTypes {
		public static final String PRODUCT = "product";
		public static final String COMPANY = "company";
	}

	public interface CategoryCodes {
		public static final int CODE_0 = 0;
		public static final int CODE_1 = 1;
		public static final int CODE_2 = 2;
		public static final int CODE_3 = 3;
		public static final int CODE_4 = 4;
		public static final int CODE_5 = 5;
		public static final int CODE_6 = 6;
		public static final int CODE_7 = 7;
		public static final int CODE_8 = 8;
		public static final int CODE_9 = 9;
		public static final int CODE_10 = 10;
		public static final int CODE_11 = 11;
	}

	public interface StatusCodes {
		public static final int CODE_0 = 0;
		public static final int CODE_1 = 1;
		public static final int CODE_2 = 2;
		public static final int CODE_3 = 3;
	}

	/**
	 * parent_table and parent_id together identify a media row's owner. The delete triggers rely
	 * on parent_table holding the exact owner table name.
	 */
	public interface MediaColumns {
		public static final String ID = "id";
		public static final String PARENT_TABLE = "parent_table";
		public static final String PARENT_ID = "parent_id";
		public static final String FULLNAME = "fullname";
		public static final String THUMBNAIL_NAME = "thumbnail_name";
		public static final String MOVE_PICTURE_NAME = "move_picture_name";
		public static final String TYPE = "type";
		public static final String DESCRIPTION = "description";
		public static final String RANK = "rank";
		public static final String LAST_UPDATE_TIME = "lastupdatetime";
		public static final String ORDERS = "orders";
	}

	public interface FriendColumns {
		public static final String NAME = "name";
		public static final String PHONE = "phone";
		public static final String COMPANY = "company";
		public static final String STATUS = "status";
	}

	/**
	 * A column declared exactly INTEGER PRIMARY KEY becomes an alias of the rowid. Inserting a
	 * null id therefore gets the next free integer.
	 */
	private static final String CREATE_MEDIA_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.TABLE_ICON_MEDIA
			+ " ("
			+ MediaColumns.ID
			+ " INTEGER NOT NULL PRIMARY KEY, "
			+ MediaColumns.PARENT_TABLE
			+ " NVARCHAR(32), "
			+ MediaColumns.PARENT_ID
			+ " INTEGER, "
			+ MediaColumns.FULLNAME
			+ " NVARCHAR(512), "
			+ MediaColumns.THUMBNAIL_NAME
			+ " NVARCHAR(512), "
			+ MediaColumns.MOVE_PICTURE_NAME
			+ " NVARCHAR(512), "
			+ MediaColumns.TYPE
			+ " INT, "
			+ MediaColumns.DESCRIPTION
			+ " NTEXT, "
			+ MediaColumns.RANK
			+ " int default 0, "
			+ MediaColumns.LAST_UPDATE_TIME + " NVARCHAR(32));";

	/**
	 * In the shown triggers, type selects the owner: deleting a company removes its rows of type
	 * 2, and deleting a product removes its rows of any type but 3.
	 */
	public interface PropertyColumns {
		public static final String ID = "id";
		public static final String KEY = "key";
		public static final String VALUE = "value";
		public static final String TYPE = "type";
		public static final String PARENT_ID = "parent_id";
		public static final String CATEGORY = "category";
	}

	/**
	 * parent_id has no foreign key, so removal of dependent rows depends only on the two property
	 * triggers. For example, deleting product 7 removes rows with parent_id 7 and type 1 or 2, and
	 * keeps those with type 3.
	 */
	private static final String CREATE_PROPERTIES_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.TABLE_ICON_PROPERTIES
			+ " ("
			+ PropertyColumns.ID
			+ " INTEGER NOT NULL PRIMARY KEY, "
			+ PropertyColumns.KEY
			+ " NVARCHAR(256) NOT NULL, "
			+ PropertyColumns.VALUE
			+ " NVARCHAR(512), "
			+ PropertyColumns.TYPE
			+ " INT NOT NULL, "
			+ PropertyColumns.PARENT_ID
			+ " INTEGER, " + PropertyColumns.CATEGORY + " int);";

	/**
	 * The last three columns are the ones onUpgrade adds in cases 5 to 7. They are also part of
	 * the create statement, so new and upgraded tables share them.
	 */
	public interface ProductColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String LOGO_IMAGE_NAME = "logo_image_name";
		public static final String DESCRIPTION = "description";
		public static final String TYPE = "type";
		public static final String PARENT_ID = "parent_id";
		public static final String HAS_CHILD = "has_child";
		public static final String LAST_UPDATE_TIME = "lastupdatetime";
		public static final String PRICE = "price";
		public static final String DISCOUNT = "discount";
		public static final String VIP_PRICE = "vipprice";
		public static final String COMPANY_ID = "companyid";
		public static final String IS_IN_SEC_BOX = "isInSecBox";
		public static final String RANK = "rank";
		public static final String LOGO_IMG_KEY = "logoimgkey";
	}

	/**
	 * The self-reference with ON DELETE CASCADE only removes child products on connections where
	 * SQLite foreign key enforcement is switched on. Nothing in this class switches it on.
	 */
	private static final String CREATE_PRODUCT_SCHEMA_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.TABLE_ICON_PRODUCT_SCHEMA
			+ " ("
			+ ProductColumns.ID
			+ " INTEGER NOT NULL PRIMARY KEY, "
			+ ProductColumns.NAME
			+ " NVARCHAR(512) NOT NULL, "
			+ ProductColumns.LOGO_IMAGE_NAME
			+ " NVARCHAR(256), "
			+ ProductColumns.DESCRIPTION
			+ " NTEXT, "
			+ ProductColumns.TYPE
			+ " INT, "
			+ ProductColumns.PARENT_ID
			+ " INTEGER REFERENCES icon_product_schema(id) ON DELETE CASCADE, "
			+ ProductColumns.HAS_CHILD
			+ " BOOLEAN, "
			+ ProductColumns.PRICE
			+ " FLOAT, "
			+ ProductColumns.DISCOUNT
			+ " FLOAT, "
			+ ProductColumns.VIP_PRICE
			+ " FLOAT, "
			+ ProductColumns.LAST_UPDATE_TIME
			+ " NVARCHAR(32),"
			+ ProductColumns.COMPANY_ID
			+ " INT DEFAULT 0,"
			+ ProductColumns.IS_IN_SEC_BOX
			+ " INT DEFAULT 0,"
			+ ProductColumns.RANK
			+ " INT DEFAULT 999,"
			+ ProductColumns.LOGO_IMG_KEY + " NVARCHAR(512) " + ");";

	/**
	 * Brackets quote identifiers in SQLite. The double-quoted table name is read as a string
	 * literal because no icon_media column has that name.
	 */
	private static final String TRIGGER_MEDIA_FROM_PRODUCT = "CREATE TRIGGER IF NOT EXISTS "
			+ "["
			+ TriggerNames.DELETE_MEDIA_FROM_PRODUCT
			+ "]"
			+ " AFTER DELETE ON "
			+ "["
			+ Tables.TABLE_ICON_PRODUCT_SCHEMA
			+ "]"
			+ " BEGIN DELETE FROM "
			+ Tables.TABLE_ICON_MEDIA
			+ " WHERE "
			+ Tables.TABLE_ICON_MEDIA
			+ ".[parent_id] = old.[id] AND "
			+ Tables.TABLE_ICON_MEDIA
			+ ".[parent_table] = \"icon_product_schema\";END;";
	/**
	 * A product's properties are its rows of any type but the company's (3), so a row stored
	 * under an earlier type of the product goes with it too.
	 */
	private static final String TRIGGER_PROPERTIES_FROM_PRODUCT = "CREATE TRIGGER IF NOT EXISTS "
			+ "["
			+ TriggerNames.DELETE_PROPERTIES_FROM_PRODUCT
			+ "]"
			+ " AFTER DELETE ON "
			+ "["
			+ Tables.TABLE_ICON_PRODUCT_SCHEMA
			+ "]"
			+ " BEGIN DELETE FROM "
			+ Tables.TABLE_ICON_PROPERTIES
			+ " WHERE "
			+ Tables.TABLE_ICON_PROPERTIES
			+ ".[parent_id] = old.[id] AND "
			+ Tables.TABLE_ICON_PROPERTIES
			+ ".[type] <> 3;END;";

	/**
	 * The create statement already contains secBoxPasswd, phone, qq, weixin, authorizationCode and
	 * coverImageKey, which onUpgrade otherwise adds through ALTER.
	 */
	public interface CompanyColumns {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String SHORT_NAME = "short_name";
		public static final String LOGO_IMAGE_NAME = "logo_image_name";
		public static final String ADDRESS = "address";
		public static final String TEL = "tel";
		public static final String FAX = "fax";
		public static final String MAIL = "mail";
		public static final String POSTCODE = "postcode";
		public static final String DESCRIPTION = "description";
		public static final String TYPE = "type";
		public static final String PARENT_ID = "parent_id";
		public static final String CITY_ID = "city_id";
		public static final String LAST_UPDATE_TIME = "lastupdatetime";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String ACTIVITY = "activity";
		public static final String ENTER_PASSWORD = "enterpassword";
		public static final String WEIXIN_ID = "weixinid";
		public static final String SEC_BOX_PASSWD = "secBoxPasswd";
		public static final String AUTHORIZATION_CODE = "authorizationCode";
		public static final String PHONE = "phone";
		public static final String QQ = "qq";
		public static final String WEIXIN = "weixin";
		public static final String COVER_IMAGE_KEY = "coverImageKey";
	}

	/**
	 * short_name is declared as CHAR with no length. SQLite gives it text affinity and stores
	 * strings of any length.
	 */
	private static final String CREATE_COMPANY_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.TABLE_ICON_COMPANY
			+ " ("
			+ CompanyColumns.ID
			+ " INTEGER NOT NULL PRIMARY KEY, "
			+ CompanyColumns.NAME
			+ " NVARCHAR(256), "
			+ CompanyColumns.SHORT_NAME
			+ " CHAR, "
			+ CompanyColumns.LOGO_IMAGE_NAME
			+ " NVARCHAR(512), "
			+ CompanyColumns.ADDRESS
			+ " NVARCHAR(512), "
			+ CompanyColumns.TEL
			+ " NVARCHAR(32), "
			+ CompanyColumns.FAX
			+ " NVARCHAR(32), "
			+ CompanyColumns.MAIL
			+ " NVARCHAR(256), "
			+ CompanyColumns.POSTCODE
			+ " NVARCHAR(32), "
			+ CompanyColumns.DESCRIPTION
			+ " NTEXT, "
			+ CompanyColumns.TYPE
			+ " INT, "
			+ CompanyColumns.PARENT_ID
			+ " INTEGER, "
			+ CompanyColumns.CITY_ID
			+ " INTEGER, "
			+ CompanyColumns.LAST_UPDATE_TIME
			+ " NVARCHAR(32),"
			+ CompanyColumns.LATITUDE
			+ " DOUBLE DEFAULT 0,"
			+ CompanyColumns.LONGITUDE
			+ " DOUBLE DEFAULT 0,"
			+ CompanyColumns.ACTIVITY
			+ " INT DEFAULT 0,"
			+ CompanyColumns.WEIXIN_ID
			+ " VARCHAR(30),"
			+ CompanyColumns.SEC_BOX_PASSWD
			+ " VARCHAR(20),"
			+ CompanyColumns.ENTER_PASSWORD
			+ " VARCHAR(20),"
			+ CompanyColumns.PHONE
			+ " VARCHAR(20),"
			+ CompanyColumns.AUTHORIZATION_CODE
			+ " VARCHAR(20),"
			+ CompanyColumns.QQ
			+ " VARCHAR(20),"
			+ CompanyColumns.COVER_IMAGE_KEY
			+ " VARCHAR(500),"
			+ CompanyColumns.WEIXIN + " VARCHAR(50)" + ");";

	public interface ThemeColumns {
		public static final String ID = "id";
		public static final String CATEGORY = "catogery";
		public static final String DESC = "desc";
		public static final String DISPLAY_NAME = "displayname";
		public static final String STYLE = "style";
		public static final String LAYOUT = "layout";
		public static final String LOGO_IMAGE_KEY = "logoimagekey";
		public static final String NAME = "name";
		public static final String RANK = "rank";
		public static final String STATUS = "status";
		public static final String LAST_UPDATE_TIME = "lastupdatetime";
	}

	/**
	 * onCreate and upgrade case 7 both use this statement, so a new theme column has to appear
	 * here and in a new upgrade step.
	 */
	private static final String CREATE_THEME_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ Tables.TABLE_THEME
			+ " ("
			+ ThemeColumns.ID
			+ " INTEGER NOT NULL PRIMARY KEY, "
			+ ThemeColumns.CATEGORY
			+ " NVARCHAR(32), "
			+ ThemeColumns.DESC
			+ " TEXT, "
			+ ThemeColumns.DISPLAY_NAME
			+ " NVARCHAR(100), "
			+ ThemeColumns.STYLE
			+ " NVARCHAR(30), "
			+ ThemeColumns.LAYOUT
			+ " TEXT, "
			+ ThemeColumns.LOGO_IMAGE_KEY
			+ " NVARCHAR(200), "
			+ ThemeColumns.NAME
			+ " NVARCHAR(50), "
			+ ThemeColumns.RANK
			+ " int default 0, "
			+ ThemeColumns.STATUS
			+ " int default 0, "
			+ ThemeColumns.LAST_UPDATE_TIME + " NVARCHAR(32));";

	/**
	 * This trigger is written without bracket quoting. Its WHERE clause has the same shape as the
	 * product media trigger, with icon_company as the parent_table value.
	 */
	private static final String TRIGGER_MEDIA_FROM_COMPANY = "CREATE TRIGGER IF NOT EXISTS "
			+ TriggerNames.DELETE_MEDIA_FROM_COMPANY
			+ " AFTER DELETE ON "
			+ Tables.TABLE_ICON_COMPANY
			+ " BEGIN DELETE FROM "
			+ Tables.TABLE_ICON_MEDIA
			+ " WHERE "
			+ Tables.TABLE_ICON_MEDIA
			+ "."
			+ MediaColumns.PARENT_ID
			+ " = old."
			+ CompanyColumns.ID
			+ " AND "
			+ Tables.TABLE_ICON_MEDIA
			+ "." + MediaColumns.PARENT_TABLE + " = \"icon_company\";END;";
	/**
	 * Only type 2 rows are removed when a company is deleted. Property rows of other types keep
	 * pointing at the deleted id.
	 */
	private static final String TRIGGER_PROPERTIES_FROM_COMPANY = "CREATE TRIGGER IF NOT EXISTS "
			+ "["
			+ TriggerNames.DELETE_PROPERTIES_FROM_COMPANY
			+ "]"
			+ " AFTER DELETE ON "
			+ "["
			+ Tables.TABLE_ICON_COMPANY
			+ "]"
			+ " BEGIN DELETE FROM "
			+ Tables.TABLE_ICON_PROPERTIES
			+ " WHERE "
			+ Tables.TABLE_ICON_PROPERTIES
			+ ".[parent_id] = old.[id] AND "
			+ Tables.TABLE_ICON_PROPERTIES + ".[type] = 2;END;";

	/**
	 * onCreate uses these names to create triggers, and onUpgrade uses one of them to drop a
	 * trigger. A renamed trigger would need its old name dropped explicitly, or both versions
	 * would fire.
	 */
	public interface TriggerNames {
		public static final String DELETE_MEDIA_FROM_COMPANY = "delete_media_from_company";
		public static final String DELETE_PROPERTIES_FROM_COMPANY = "delete_properties_from_company";
		public static final String DELETE_MEDIA_FROM_PRODUCT = "delete_media_from_product";
		public static final String DELETE_PROPERTIES_FROM_PRODUCT = "delete_properties_from_product";
	}

	/**
	 * The link tables have no key or uniqueness constraint, so the same pair can be stored more
	 * than once. int(9) simply gives integer affinity.
	 */
	private static final String CREATE_COMPANY2CUSTOMER_TABLE = "CREATE TABLE IF NOT EXISTS " + " "
			+ Tables.TABLE_COMPANY2CUSTOMER + " (" + "companyid"
			+ " int(9)," + "customerid" + " int(9)" + ");";
	private static final String CREATE_CUSTOMER2USER_TABLE = "CREATE TABLE IF NOT EXISTS " + " "
			+ Tables.TABLE_CUSTOMER2USER + " (" + "customerid"
			+ " int(9)," + "userid" + " int(9)" + ");";

	/**
	 * The id is an INTEGER PRIMARY KEY, so it aliases the rowid. Deleting a row here fires both
	 * customer link triggers.
	 */
	private static final String CREATE_CUSTOMER_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "["
			+ Tables.TABLE_CUSTOMER
			+ "] ("
			+ "[id] INTEGER NOT NULL PRIMARY KEY, "
			+ "[name] NVARCHAR(32) NOT NULL, "
			+ "[position] NVARCHAR(32), "
			+ "[logo_image_name] NVARCHAR(512), "
			+ "[cooperationid] INT, "
			+ "[active] INT, "
			+ "[status] INT, "
			+ "[lastupdatetime] VARCHAR(32));";
	/**
	 * The id is declared mediumint, so it does not alias the rowid, but PRIMARY KEY still rejects
	 * a duplicate id. Missing spaces before varchar are accepted by SQLite's tokenizer.
	 */
	private static final String CREATE_USER_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "`" + Tables.TABLE_USER + "` (" + "`id` mediumint not null,"
			+ "`name`varchar(512) default NULL,"
			+ "`sex` smallint(1) default NULL,"
			+ "`mobile` varchar(20) default NULL,"
			+ "`memo` varchar(512) default NULL,"
			+ "`password` varchar(128) default NULL,"
			+ "`rank` smallint(2) default NULL,"
			+ "`mail` varchar(20) default NULL,"
			+ "`nickname` varchar(20) default NULL,"
			+ "`role` varchar(20) default NULL,"
			+ "`is_current` int default 0,"
			+ "`lastupdatedate` VARCHAR(16),"
			+ "PRIMARY KEY (`id`));";
	/**
	 * msg_id is a text primary key, so inserting a message whose msg_id is already stored fails
	 * with a constraint error.
	 */
	private static final String CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "`"
			+ Tables.TABLE_MESSAGE
			+ "` ("
			+ "`msg_id` varchar(512) not null,"
			+ "`title`varchar(512) default NULL,"
			+ "`text` text default NULL,"
			+ "`is_read` int default 0,"
			+ "`time`varchar(512) default NULL," + "PRIMARY KEY (`msg_id`));";
	/**
	 * AUTOINCREMENT keeps ids from being reused after deletes by recording the highest id in
	 * sqlite_sequence.
	 */
	private static final String CREATE_SEARCHRECORD_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "["
			+ Tables.TABLE_SEARCHRECORD
			+ "] "
			+ "("
			+ "["
			+ "id"
			+ "] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "["
			+ "type"
			+ "] VARCHAR(20),"
			+ "["
			+ "content"
			+ "] NTEXT, "
			+ "["
			+ "external" + "] NTEXT" + ");";

	/**
	 * 删除用户时删除customer2user表中关系
	 */
	private static final String TRIGGER_CUSTOMER2USER_FROM_USER = "CREATE TRIGGER IF NOT EXISTS "
			+ "["
			+ "delete_customer2user_from_user"
			+ "]"
			+ " "
			+ "AFTER DELETE ON "
			+ "["
			+ Tables.TABLE_USER
			+ "]"
			+ " "
			+ "BEGIN DELETE FROM "
			+ Tables.TABLE_CUSTOMER2USER
			+ " WHERE "
			+ Tables.TABLE_CUSTOMER2USER
			+ "."
			+ "["
			+ "userid"
			+ "] = " + "old." + "[" + "id" + "]" + ";" + "END;";
	/**
	 * 删除公司时删除company2customer表中关系
	 */
	private static final String TRIGGER_COMPANY2CUSTOMER_FROM_COMPANY = "CREATE TRIGGER IF NOT EXISTS "
			+ "["
			+ "delete_company2customer_from_company"
			+ "]"
			+ " "
			+ "AFTER DELETE ON "
			+ "["
			+ Tables.TABLE_ICON_COMPANY
			+ "]"
			+ " "
			+ "BEGIN DELETE FROM "
			+ Tables.TABLE_COMPANY2CUSTOMER
			+ " WHERE "
			+ Tables.TABLE_COMPANY2CUSTOMER
			+ "."
			+ "["
			+ "companyid"
			+ "] = "
			+ "old."
			+ "["
			+ CompanyColumns.ID
			+ "]"
			+ ";"
			+ "END;";

	/**
	 * This removes every company link of the deleted customer, matching customerid against old.id.
	 */
	private static final String TRIGGER_COMPANY2CUSTOMER_FROM_CUSTOMER = "CREATE TRIGGER IF NOT EXISTS "
			+ "["
			+ "delete_company2customer_from_customer"
			+ "]"
			+ " "
			+ "AFTER DELETE ON "
			+ "["
			+ Tables.TABLE_CUSTOMER
			+ "]"
			+ " "
			+ "BEGIN DELETE FROM "
			+ Tables.TABLE_COMPANY2CUSTOMER
			+ " WHERE "
			+ Tables.TABLE_COMPANY2CUSTOMER
			+ "."
			+ "["
			+ "customerid"
			+ "] = "
			+ "old."
			+ "["
			+ "id"
			+ "]" + ";" + "END;";
	/**
	 * Together with the trigger on the user table, this keeps customer2user free of rows whose
	 * customer or user row was deleted.
	 */
	private static final String TRIGGER_CUSTOMER2USER_FROM_CUSTOMER = "CREATE TRIGGER IF NOT EXISTS "
			+ "["
			+ "delete_customer2user_from_customer"
			+ "]"
			+ " "
			+ "AFTER DELETE ON "
			+ "["
			+ Tables.TABLE_CUSTOMER
			+ "]"
			+ " "
			+ "BEGIN DELETE FROM "
			+ Tables.TABLE_CUSTOMER2USER
			+ " WHERE "
			+ Tables.TABLE_CUSTOMER2USER
			+ "."
			+ "["
			+ "customerid"
			+ "] = " + "old." + "[" + "id" + "]" + ";" + "END;";
}
