/*
 * Keeps a local SQLite copy of server data (companies, themes, products, media, properties,
 * customers, users, friends, search records, messages) and an image directory on disk, all through
 * static methods sharing one database handle. Sync methods walk an array of model objects and, for
 * each one, delete the row when its status is 1, insert when no row has its id, and update
 * otherwise; they then call ListenerRegistry.notifyListeners with the table name so observers can
 * reload. Read methods turn cursor rows back into model objects through the read* helpers. The
 * *UpdateTime methods combine the newest lastupdatetime in a table with times saved through
 * AppUtils when rows were deleted, giving the point to sync from next. Every public path calls
 * openDatabase before touching the handle; most writers are synchronized on the class, but readers
 * and a few writers are not.
 */
package com.talrarel.evs.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.imagescan.ImageLoader;
import com.talrarel.evs.model.CatalogObject;
import com.talrarel.evs.model.CompanyInfo;
import com.talrarel.evs.model.ContactInfo;
import com.talrarel.evs.model.Customer;
import com.talrarel.evs.model.FileInfo;
import com.talrarel.evs.model.MediaObject;
import com.talrarel.evs.model.MediaObject.MediaType;
import com.talrarel.evs.model.MediaRecord;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.ProductRank;
import com.talrarel.evs.model.PropertyObject;
import com.talrarel.evs.model.PropertyObject.PropertyCategory;
import com.talrarel.evs.model.PropertyObject.PropertyType;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.DataUtil;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds no instance state; the static db handle below is the only state, shared by every method
 * and every thread that calls in.
 */
public class LocalDataManager {
    private static String TAG = "DataProvider";
    /**
     * Null until openDatabase succeeds, and set back to null when opening fails. Methods that
     * ignore openDatabase's result and use this handle directly depend on the open having worked.
     */
    private static SQLiteDatabase db = null;

    /**
     * Opens only when there is no handle or the current one was closed, so the many repeated calls
     * made by other methods cost one check. It returns true when a usable handle exists and false,
     * with db null, when DatabaseHelper throws while opening.
     */
    public static boolean openDatabase() {
        try {
            if (db == null || !db.isOpen()) {
                db = null;
                db = new DatabaseHelper(EvsApp.getInstance().getApplicationContext()).getWritableDatabase();
            }
            return true;
        } catch (Exception e) {
            // Leaves db null on failure so the next call tries to open again instead of reusing a
            // half-made handle.
            db = null;
            Logger.logError(TAG, "init local database fail: " + e.toString());
            return false;
        }
    }

    /**
     * Removes the full, thumbnail and small image files named by the object. A null object does
     * nothing, and each name goes through the directory check in deleteImageFile.
     */
    private static void deleteMediaFiles(MediaObject targetObject) {
        if (targetObject != null) {
            // Delete three image files at the same time
            deleteImageFile(targetObject.thumbnailName);
            deleteImageFile(targetObject.mediaName);
            deleteImageFile(targetObject.smallName);
        }
    }

    /**
     * Resolves the name under the image directory and deletes it, recursively if it is a
     * directory, only when its canonical path stays inside that directory. A name such as
     * "../other/x" climbs out, fails the check and is logged instead of deleted.
     */
    private static void deleteImageFile(String name) {
        File file = new File(getImagePath(name));
        if (isInImageDirectory(file)) {
            deleteRecursive(file);
        } else {
            Logger.logError(TAG, "deleteImageFile: path outside image directory " + name);
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test, and an
     * IOException while resolving counts as outside, so nothing is deleted or written in that
     * case.
     */
    private static boolean isInImageDirectory(File file) {
        try {
            String base = new File(getImageDirectory()).getCanonicalPath();
            // The separator added to base makes the test strict: a sibling folder like "res2" does
            // not match "res", and the directory itself does not match either, so an empty name,
            // which resolves to the directory, is never deleted.
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 根据媒体对象删除媒体
     * <p/>
     *
     * @param targetObject 媒体对象
     * @return true 删除成功 false 删除失败
     */
    public static boolean deleteMedia(MediaObject targetObject) {
        // Deletes the row first and removes the image files only after the delete and the
        // notification have run; an SQLException returns false and leaves the files on disk. The
        // result is true once the row delete succeeds, whatever the file deletions do.
        if (targetObject != null) {
            openDatabase();
            SQLiteStatement statement = null;
            try {
                // The id is an int, so the statement text is built by concatenation and nothing is
                // bound.
                String sql = "DELETE FROM icon_media WHERE id =" + targetObject.id;
                statement = db.compileStatement(sql);
                statement.execute();
                ListenerRegistry.notifyListeners("icon_media");
                deleteMediaFiles(targetObject);
            } catch (SQLException e) {
                Logger.logError(TAG, "deleteLocalProducts failed " + e.toString());
                return false;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }

            return true;
        }
        return false;
    }

    /**
     * 根据产品ID删除产品对象
     * <p/>
     *
     * @param ids       产品ID
     * @param companyId 企业ID
     * @return true 删除成功 false 删除失败
     */
    public static boolean deleteProducts(int[] ids, int companyId) {
        // A null or empty id array returns false before the database is opened. Only rows whose
        // companyid matches the argument are removed.
        if (null == ids || 0 == ids.length)
            return false;
        openDatabase();
        SQLiteStatement statement = null;
        try {
            // cascading delete, while the parents' has_child flags are still there to read
            for (int i = 0; i < ids.length; i += 1) {
                if (hasChildProduct(ids[i], companyId)) {
                    // Recursion goes one level per call, so a tree is removed from the leaves
                    // upward. For ids {5}, where 5 has children 7 and 8 and 7 has child 9, the
                    // calls delete 9, then 7 and 8, then 5. An empty or null child id array makes
                    // the nested call return false at its first check.
                    deleteProducts(getChildProductIds(ids[i], companyId), companyId);
                }
            }
            // toTupleString turns the id array into the parenthesised IN list; the companyid
            // filter means matching ids of another company are kept.
            String sql = "DELETE FROM icon_product_schema WHERE id in" + StringUtils.toTupleString(ids) + " AND companyid= " + companyId;
            statement = db.compileStatement(sql);
            statement.execute();
            // Media and property listeners are notified too, so views built on those tables also
            // reload after a product delete.
            ListenerRegistry.notifyListeners("icon_product_schema");
            ListenerRegistry.notifyListeners("icon_media");
            ListenerRegistry.notifyListeners("icon_properties");
        } catch (SQLException e) {
            Logger.logError(TAG, "deleteLocalProducts failed " + e.toString());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    /**
     * 保存/更新部分企业信息：封面图片key
     *
     * @param coverKey  封面图片key
     * @param companyId 企业ID
     * @return true 成功 false 失败
     */
    public synchronized static boolean updateCompanyCoverImage(String coverKey, int companyId) {
        // Writes only the cover key column. When no company has the id the UPDATE matches nothing
        // and the method still returns true; no listener is notified.
        openDatabase();
        SQLiteStatement statement = null;
        boolean result = false;
        try {
            String insertSql = "UPDATE icon_company SET coverImageKey = ? WHERE id=?";
            statement = db.compileStatement(insertSql);
            bindNullableString(statement, 1, coverKey);
            statement.bindLong(2, companyId);
            statement.execute();
            result = true;
        } catch (SQLException e) {
            Logger.logError(TAG, e.toString());
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return result;
    }

    /**
     * 更新本地企业信息
     * <p/>
     *
     * @param companies 企业对象列表
     * @return true 更新成功 false 更新失败
     */
    public synchronized static boolean syncCompanies(CompanyInfo[] companies) {
        // A null or empty array returns false and writes nothing.
        if (companies == null || 0 >= companies.length) {
            Logger.logDebug(TAG, "syncCompanies companies == null");
            return false;
        }
        Logger.logDebug(TAG, "syncCompanies size = " + companies.length);

        SQLiteStatement statement = null;
        try {
            openDatabase();
            // Each company is handled on its own, so an SQLException part-way returns false with
            // the earlier companies already written and the customer links not updated.
            for (CompanyInfo companyInfo : companies) {
                // Every branch compiles a fresh statement, so the one from the previous company is
                // closed here; the last one is closed in finally.
                if (statement != null) {
                    statement.close();
                }
                // Status 1 marks a deleted company: its row is removed and its lastUpdateDateTime
                // is saved under the "icon_company" key, because a removed row can no longer
                // contribute a time to any table query.
                if (1 == companyInfo.status) {
                    String sql = "DELETE FROM icon_company WHERE id=" + companyInfo.companyId;
                    statement = db.compileStatement(sql);
                    statement.execute();
                    AppUtils.saveStringIfChanged("icon_company", companyInfo.lastUpdateDateTime);
                } else if ((existsById(companyInfo.companyId, "icon_company")) == false) {
                    openDatabase();
                    // The column order here fixes the bind positions below: id is the 13th column,
                    // so companyId is bound at 13, and coverImageKey is last at 25.
                    String insertSql = "insert into icon_company(name,short_name,logo_image_name,address,tel,fax,mail,postcode,description,type,parent_id,city_id,id,lastupdatetime,latitude,longitude,activity,weixinid,enterpassword,secBoxPasswd,phone,qq,weixin,authorizationCode,coverImageKey) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    statement = db.compileStatement(insertSql);

                    bindNullableString(statement, 1, companyInfo.name);
                    bindNullableString(statement, 2, companyInfo.shortName);
                    bindNullableString(statement, 3, companyInfo.imageName);
                    bindNullableString(statement, 4, companyInfo.address);
                    bindNullableString(statement, 5, companyInfo.tel);
                    bindNullableString(statement, 6, companyInfo.fax);
                    bindNullableString(statement, 7, companyInfo.mail);
                    bindNullableString(statement, 8, companyInfo.postcode);
                    bindNullableString(statement, 9, companyInfo.description);
                    statement.bindLong(10, companyInfo.type);
                    // A parentId below 1, such as 0 or -1, is stored as NULL rather than as the
                    // number.
                    if (companyInfo.parentId < 1) {
                        statement.bindNull(11);
                    } else {
                        statement.bindLong(11, companyInfo.parentId);
                    }
                    statement.bindLong(12, companyInfo.cityId);
                    statement.bindLong(13, companyInfo.companyId);
                    bindNullableString(statement, 14, companyInfo.lastUpdateDateTime);
                    statement.bindDouble(15, companyInfo.latitude);
                    statement.bindDouble(16, companyInfo.longitude);
                    statement.bindLong(17, companyInfo.activity);
                    bindNullableString(statement, 18, companyInfo.wechatId);
                    bindNullableString(statement, 19, companyInfo.enterPassword);

                    bindNullableString(statement, 20, companyInfo.secBoxPassword);
                    bindNullableString(statement, 21, companyInfo.phone);
                    bindNullableString(statement, 22, companyInfo.qq);
                    bindNullableString(statement, 23, companyInfo.weixin);
                    bindNullableString(statement, 24, companyInfo.authorizationCode);
                    bindNullableString(statement, 25, companyInfo.coverImageKey);
                    statement.executeInsert();
                } else {
                    // The update lists the same columns without id, so every position after
                    // city_id is one lower than in the insert, and the id moves to 25 for the
                    // WHERE clause.
                    String updateSql = "UPDATE icon_company SET name=?," +
                            "short_name=?," + "logo_image_name=?," + "address=?," + "tel=?," +
                            "fax=?," + "mail=?," + "postcode=?," + "description=?," + "type=?," +
                            "parent_id=?," + "city_id=?," + "lastupdatetime=?, latitude = ?," +
                            "longitude = ?," + "activity = ?, weixinid=?, enterpassword = ?, secBoxPasswd = ?, " +
                            "phone = ?, qq = ?, weixin = ?, authorizationCode = ?, coverImageKey = ?" +
                            " WHERE id=?";
                    statement = db.compileStatement(updateSql);

                    bindNullableString(statement, 1, companyInfo.name);
                    bindNullableString(statement, 2, companyInfo.shortName);
                    bindNullableString(statement, 3, companyInfo.imageName);
                    bindNullableString(statement, 4, companyInfo.address);
                    bindNullableString(statement, 5, companyInfo.tel);
                    bindNullableString(statement, 6, companyInfo.fax);
                    bindNullableString(statement, 7, companyInfo.mail);
                    bindNullableString(statement, 8, companyInfo.postcode);
                    bindNullableString(statement, 9, companyInfo.description);
                    statement.bindLong(10, companyInfo.type);
                    if (companyInfo.parentId < 1) {
                        statement.bindNull(11);
                    } else {
                        statement.bindLong(11, companyInfo.parentId);
                    }
                    statement.bindLong(12, companyInfo.cityId);
                    bindNullableString(statement, 13, companyInfo.lastUpdateDateTime);
                    statement.bindDouble(14, companyInfo.latitude);
                    statement.bindDouble(15, companyInfo.longitude);
                    statement.bindLong(16, companyInfo.activity);
                    bindNullableString(statement, 17, companyInfo.wechatId);
                    bindNullableString(statement, 18, companyInfo.enterPassword);
                    bindNullableString(statement, 19, companyInfo.secBoxPassword);
                    bindNullableString(statement, 20, companyInfo.phone);
                    bindNullableString(statement, 21, companyInfo.qq);
                    bindNullableString(statement, 22, companyInfo.weixin);
                    bindNullableString(statement, 23, companyInfo.authorizationCode);
                    bindNullableString(statement, 24, companyInfo.coverImageKey);
                    statement.bindLong(25, companyInfo.companyId);

                    statement.execute();
                }
            }
            // Company-to-customer links parsed from the same array are written only after every
            // company row has been stored. If parsing yields no links, addCompanyToCustomers
            // returns false, but that result is not checked and the sync still reports success.
            addCompanyToCustomers(DataUtil.parseCompanyProperties(companies));
            ListenerRegistry.notifyListeners("icon_company");
        } catch (SQLException e) {
            Logger.logError(TAG, e.toString());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return true;
    }

    /**
     * 更新本地主题信息
     * <p/>
     *
     * @param themes 主题对象列表
     * @return true 更新成功 false 更新失败
     */
    public synchronized static boolean syncThemes(CatalogObject[] themes) {
        // A null or empty array returns false and writes nothing.
        if (themes == null || 0 >= themes.length) {
            Logger.logDebug(TAG, "updateLocalThemes themes == null");
            return false;
        }
        Logger.logDebug(TAG, "updateLocalThemes size = " + themes.length);

        SQLiteStatement statement = null;
        try {
            openDatabase();
            for (CatalogObject theme : themes) {
                if (statement != null) {
                    statement.close();
                }
                // Status 1 deletes the theme and saves its lastUpdateTime under the "theme" key,
                // since the removed row can no longer report that time.
                if (1 == theme.status) {
                    String sql = "DELETE FROM theme WHERE id=" + theme.id;
                    statement = db.compileStatement(sql);
                    statement.execute();
                    AppUtils.saveStringIfChanged("theme", theme.lastUpdateTime);
                } else if ((existsById(theme.id, "theme")) == false) {
                    openDatabase();
                    // Column names such as "catogery" and "desc" are used exactly as the theme
                    // table defines them; the eleven binds follow this list in order.
                    String insertTheme = "insert into theme(id, catogery, desc, displayname, style, layout," +
                            " logoimagekey, name, rank, status, lastupdatetime) values(?,?,?,?,?,?,?,?,?,?,?)";
                    statement = db.compileStatement(insertTheme);

                    statement.bindLong(1, theme.id);
                    bindNullableString(statement, 2, theme.category);
                    bindNullableString(statement, 3, theme.description);
                    bindNullableString(statement, 4, theme.displayName);
                    bindNullableString(statement, 5, theme.style);
                    bindNullableString(statement, 6, theme.layout);
                    bindNullableString(statement, 7, theme.logoImageKey);
                    bindNullableString(statement, 8, theme.name);
                    statement.bindLong(9, theme.rank);
                    // Status is stored as it arrives; it is never 1 here because status 1 takes
                    // the delete branch above.
                    statement.bindLong(10, theme.status);
                    bindNullableString(statement, 11, theme.lastUpdateTime);
                    statement.executeInsert();
                } else {
                    // Same columns as the insert without id, so each value sits one position lower
                    // and the id is bound last for the WHERE clause.
                    String updateTheme = "UPDATE theme SET catogery=?," + "desc=?," + "displayname=?," +
                            "style=?," + "layout=?," + "logoimagekey=?," + "name=?," +
                            "rank=?," + "status=?," + "lastupdatetime=? WHERE id=?";
                    statement = db.compileStatement(updateTheme);

                    bindNullableString(statement, 1, theme.category);
                    bindNullableString(statement, 2, theme.description);
                    bindNullableString(statement, 3, theme.displayName);
                    bindNullableString(statement, 4, theme.style);
                    bindNullableString(statement, 5, theme.layout);
                    bindNullableString(statement, 6, theme.logoImageKey);
                    bindNullableString(statement, 7, theme.name);
                    statement.bindLong(8, theme.rank);
                    statement.bindLong(9, theme.status);
                    bindNullableString(statement, 10, theme.lastUpdateTime);
                    statement.bindLong(11, theme.id);

                    statement.execute();
                }
            }
            ListenerRegistry.notifyListeners("theme");
        } catch (SQLException e) {
            Logger.logError(TAG, e.toString());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return true;
    }

    /**
     * 查询本地所有的主题信息
     * <p/>
     *
     * @return 主题数组 失败返回null
     */
    public static List<CatalogObject> queryThemes() {
        // Rows come back ordered by rank, lowest first. The result is an empty list when the table
        // is empty and null when anything throws.
        openDatabase();
        List<CatalogObject> themes = null;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM theme ORDER BY rank";
            cursor = db.rawQuery(sql, null);
            themes = readThemes(cursor);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return themes;
    }

    /**
     * 根据主题ID查询本地主题信息
     * <p/>
     *
     * @param themeId 主题ID
     * @return 主题对象 失败返回null
     */
    public static CatalogObject getTheme(int themeId) {
        // The id is passed as a bound string argument. Null is returned both when no theme matches
        // and when the query fails, so callers cannot tell the two apart.
        openDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM theme WHERE id = ?";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(themeId)});
            List<CatalogObject> objects = readThemes(cursor);
            cursor.close();
            if (objects.size() > 0)
                return objects.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 读取本地电话联系人
     * <p/>
     *
     * @return 联系人数组
     */
    public static List<ContactInfo> getPhoneContacts() {
        // phoneNum holds every normalized number already added, so a number listed twice in the
        // phone book, or in both the phone book and on the SIM, produces one entry carrying the
        // first name seen.
        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        HashSet<String> phoneNum = new HashSet<String>();

        ContentResolver cr = EvsApp.getInstance().getApplicationContext().getContentResolver();
        // The projection puts the display name at index 0 and the number at index 1, which is why
        // each loop reads getString(1) for the number and getString(0) for the name.
        String contactsProjection[] = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};

        Cursor cursor = null;
        try {
            // Fetch the phone contacts.
            cursor = cr.query(Phone.CONTENT_URI, contactsProjection, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(1);
                    String name = cursor.getString(0);
                    String normalizedPhone = DataUtil.normalizePhoneNumber(number);

                    // Numbers that normalize to blank are skipped, and the duplicate test uses the
                    // normalized form, so two spellings of one number count as the same.
                    if (!StringUtils.isBlank(normalizedPhone) && !phoneNum.contains(normalizedPhone)) {
                        ContactInfo ci = new ContactInfo();
                        ci.name = name;
                        ci.phone = normalizedPhone;
                        contacts.add(ci);

                        phoneNum.add(normalizedPhone);
                    }
                }

            }
        } catch (Exception e) {
            // ignored; go on with the SIM contacts
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Runs even when the phone-book query failed, so SIM entries are still collected;
        // phone-book entries always come first in the result, then SIM-only ones.
        try {
            // Fetch the SIM contacts.
            Uri simUri = Uri.parse("content://icc/adn");
            cursor = cr.query(simUri, contactsProjection, null, null, null);
            // Checking the cursor in the loop condition means a provider that returns null simply
            // adds nothing.
            while (null != cursor && cursor.moveToNext()) {
                String number = cursor.getString(1);
                String name = cursor.getString(0);
                String normalizedPhone = DataUtil.normalizePhoneNumber(number);

                if (!StringUtils.isBlank(normalizedPhone) && !phoneNum.contains(normalizedPhone)) {
                    ContactInfo ci = new ContactInfo();
                    ci.name = name;
                    ci.phone = normalizedPhone;
                    contacts.add(ci);

                    phoneNum.add(normalizedPhone);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // ignored; return what has been read
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Never null; any failure in either query just leaves the list with whatever had been read
        // before it.
        return contacts;
    }

    /**
     * Rows with status 0 are left out and higher status comes first. Rows are read by column
     * position in readFriends. The result is null when the database cannot be opened or the query
     * throws, otherwise a possibly empty array.
     */
    public static ContactInfo[] getFriends() {
        Cursor cursor = null;
        ContactInfo[] friends = null;
        openDatabase();

        if (db != null && db.isOpen()) {
            try {
                String sql = "SELECT * FROM friend WHERE status <> 0 ORDER BY status DESC";
                cursor = db.rawQuery(sql, null);
                friends = readFriends(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return friends;
    }

    /**
     * 更新朋友通讯录
     * <p/>
     *
     * @param friends 朋友对象列表
     * @return true 更新成功 false 失败
     */
    public synchronized static boolean updateFriends(ContactInfo[] friends, boolean updateName) {
        // updateName chooses whether an existing row gets both name and status overwritten or only
        // its status. Friends are matched by phone number, not by any id.
        if (friends == null || 0 >= friends.length) {
            Logger.logDebug(TAG, "updateFriends friends == null");
            return false;
        }

        Logger.logDebug(TAG, "updateFriends size = " + friends.length);
        SQLiteStatement statement = null;
        try {
            openDatabase();
            for (ContactInfo friend : friends) {
                Logger.logDebug(TAG, "updating friend is " + friend.toString());

                // existsWhere also returns false when its query fails, which sends the friend down
                // the insert path.
                if ((existsWhere("phone", friend.phone, "friend")) == false) {
                    // The number stored as the logged-in user's name is never inserted as a
                    // friend, so the user does not list themself; an existing row with that number
                    // is still updated in the branch below.
                    if (!UserPrefs.loadUser().name.equals(friend.phone)) {
                        String insertFriend = "insert into friend(name,phone,status) values(?,?,?)";
                        statement = db.compileStatement(insertFriend);
                        bindNullableString(statement, 1, friend.name);
                        bindNullableString(statement, 2, friend.phone);
                        statement.bindLong(3, friend.status);

                        statement.executeInsert();
                    }
                } else {
                    if (updateName) {
                        String updateFriend = "UPDATE friend SET name=?," + "status=? WHERE phone=?";
                        statement = db.compileStatement(updateFriend);

                        bindNullableString(statement, 1, friend.name);
                        statement.bindLong(2, friend.status);
                        bindNullableString(statement, 3, friend.phone);
                    } else {
                        String updateFriend = "UPDATE friend SET status=? WHERE phone=?";
                        statement = db.compileStatement(updateFriend);

                        statement.bindLong(1, friend.status);
                        bindNullableString(statement, 2, friend.phone);
                    }

                    // Runs the statement compiled by either branch above; when no row has the
                    // phone, the UPDATE changes nothing.
                    statement.execute();
                }
            }
            // One notification after the whole array, not per friend.
            ListenerRegistry.notifyListeners("friend");
        } catch (SQLException e) {
            Logger.logError(TAG, "update friend error " + e.toString());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return true;
    }

    /**
     * 删除本地朋友联系人
     * <p/>
     *
     * @param friend 朋友号码
     */
    public static void deleteFriend(String friend) {
        // Deletes by phone; a phone with no row is not an error and listeners are still notified.
        // An SQLException is only logged and nothing is returned to the caller.
        Logger.logDebug(TAG, "deleteFriend phone = " + friend);
        SQLiteStatement statement = null;
        try {
            openDatabase();
            String sql = "DELETE FROM friend WHERE phone = ?";
            statement = db.compileStatement(sql);
            bindNullableString(statement, 1, friend);
            statement.execute();
            ListenerRegistry.notifyListeners("friend");
        } catch (SQLException e) {
            Logger.logError(TAG, "deleteFriend failed " + e.toString());
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * 根据公司ID查询本地公司信息
     * <p/>
     *
     * @param companyId 公司ID
     * @return 公司对象 失败返回null
     */
    public static CompanyInfo getCompany(int companyId) {
        // Returns the company with its image media attached, or null when the id is missing, the
        // database is closed or the query throws.
        openDatabase();

        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            try {
                CompanyInfo company = null;
                String sql = "SELECT * FROM icon_company WHERE icon_company.[id] = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(companyId)});
                // readCompanies runs one extra query per row to fill appFlag from
                // company2customer.
                CompanyInfo[] companies = readCompanies(cursor);
                if (companies != null && companies.length > 0) {
                    company = companies[0];
                }
                cursor.close();

                if (company != null) {
                    // Members are the media rows of image type whose parent_table is
                    // "icon_company" and whose parent_id is this company's id, in rank order; a
                    // failed media query leaves members null.
                    company.members = getMediaList(company.companyId, MediaType.MediaTypeImage, "icon_company");
                }

                return company;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * 保存图片key
     *
     * @param logoKey   logo的key
     * @param productId 对应的productId
     * @return true 成功 false 失败
     */
    public synchronized static boolean updateProductLogoKey(int productId, String logoKey) {
        // Updates only when the database opens and the product row exists, so an unknown product
        // returns false without notifying anyone.
        SQLiteStatement statement = null;
        boolean result = false;
        if (openDatabase() && existsById(productId, "icon_product_schema")) {
            try {

                String updateProduct = "UPDATE icon_product_schema SET logoimgkey=? where id=?;";
                statement = db.compileStatement(updateProduct);
                bindNullableString(statement, 1, logoKey);
                statement.bindLong(2, productId);

                statement.execute();
                ListenerRegistry.notifyListeners("icon_product_schema");

                result = true;
            } catch (SQLException e) {
                Logger.logError(TAG, e.toString());
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }

        return result;
    }

    /**
     * 更新本地产品信息
     * <p/>
     *
     * @param products 产品对象列表
     * @return true 更新成功 false 更新失败
     */
    public synchronized static boolean syncProducts(ProductObject[] products, int companyId) {
        // A null or empty array returns false. companyId comes from the argument, so every product
        // written by one call is assigned to that company.
        if (products == null || 0 >= products.length) {
            Logger.logDebug(TAG, "syncProducts products == null");
            return false;
        }
        Logger.logDebug(TAG, "syncProducts size = " + products.length);

        openDatabase();
        SQLiteStatement statement = null;
        // Properties are parsed from the whole array before any row is written and synced only
        // after every product succeeds; an early return or exception leaves the properties
        // untouched.
        ArrayList<PropertyObject> properties = DataUtil.parseProductProperties(products);

        try {
            for (ProductObject product : products) {
                if (statement != null) {
                    statement.close();
                }
                // Status 1 deletes the row; when the database cannot be reopened the method
                // returns false straight away, keeping the rows written so far.
                if (product.status == 1) {
                    String sql = "DELETE FROM icon_product_schema WHERE id=" + product.id;
                    if (openDatabase()) {
                        statement = db.compileStatement(sql);
                        statement.execute();
                        // selected mirrors has_child. A deleted catalog saves its time under
                        // "icon_catalog"; a deleted product saves it under a key per parent
                        // catalog, e.g. "icon_product_schema_12" for catalog 12.
                        // getProductUpdateTime and getSubProductUpdateTime read these keys back.
                        if (product.selected) {
                            // 删除了子目录
                            AppUtils.saveStringIfChanged("icon_catalog", product.lastUpdateTime);
                        } else {
                            // 删除了产品
                            AppUtils.saveStringIfChanged("icon_product_schema_" + product.catalogId, product.lastUpdateTime);
                        }

                    } else {
                        return false;
                    }

                } else if ((existsById(product.id, "icon_product_schema")) == false) {
                    // index counts bind positions, so the binds must follow the column list
                    // exactly: 15 columns, 15 binds, with id first.
                    int index = 1;
                    String insertProduct = "insert into icon_product_schema(id,name,description,logo_image_name,type,parent_id,has_child,price,discount,vipprice,lastupdatetime,companyid,isInSecBox, logoimgkey, rank) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    if (openDatabase()) {
                        statement = db.compileStatement(insertProduct);

                        statement.bindLong(index++, product.id);
                        bindNullableString(statement, index++, product.name);
                        bindNullableString(statement, index++, product.description);
                        bindNullableString(statement, index++, product.imageName);
                        statement.bindLong(index++, product.type.getValue());
                        // catalogId 0 is stored as NULL, which is what getRootProducts selects
                        // with "parent_id is null"; readProducts turns NULL back into 0.
                        if (product.catalogId == 0) {
                            statement.bindNull(index++);
                        } else {
                            statement.bindLong(index++, product.catalogId);
                        }

                        // has_child is 1 for catalogs (selected true) and 0 for plain products.
                        statement.bindLong(index++, product.selected ? 1 : 0);
                        statement.bindDouble(index++, product.price);
                        statement.bindDouble(index++, product.discount);
                        statement.bindDouble(index++, product.vipPrice);

                        bindNullableString(statement, index++, product.lastUpdateTime);
                        statement.bindLong(index++, companyId);
                        statement.bindLong(index++, product.inSecBox);
                        bindNullableString(statement, index++, product.logoImageKey);
                        statement.bindLong(index++, product.rank);
                        statement.executeInsert();
                    } else {
                        return false;
                    }

                } else {
                    int index = 1;
                    // Same binds as the insert except id, which moves from first to last for the
                    // WHERE clause.
                    String updateProduct = "UPDATE icon_product_schema SET name=?,description=?,logo_image_name=?,type=?,parent_id=?,has_child=?,price=?,discount=?,vipprice=?,lastupdatetime=?,companyid=?,isInSecBox=?,logoimgkey=?, rank = ? where id=?;";

                    if (openDatabase()) {
                        statement = db.compileStatement(updateProduct);

                        bindNullableString(statement, index++, product.name);
                        bindNullableString(statement, index++, product.description);
                        bindNullableString(statement, index++, product.imageName);
                        statement.bindLong(index++, product.type.getValue());
                        if (product.catalogId == 0) {
                            statement.bindNull(index++);
                        } else {
                            statement.bindLong(index++, product.catalogId);
                        }

                        statement.bindLong(index++, product.selected ? 1 : 0);
                        statement.bindDouble(index++, product.price);
                        statement.bindDouble(index++, product.discount);
                        statement.bindDouble(index++, product.vipPrice);

                        bindNullableString(statement, index++, product.lastUpdateTime);
                        statement.bindLong(index++, companyId);
                        statement.bindLong(index++, product.inSecBox);
                        bindNullableString(statement, index++, product.logoImageKey);
                        statement.bindLong(index++, product.rank);
                        statement.bindLong(index++, product.id);

                        statement.execute();
                    } else {
                        return false;
                    }

                }
            }

            // Property writes run inside the same try, so an SQLException raised there makes the
            // whole sync return false even though all products were stored.
            syncProperties(properties);

            // Only product listeners are notified here, not property listeners.
            ListenerRegistry.notifyListeners("icon_product_schema");
        } catch (SQLException e) {
            Logger.logError(TAG, e.toString());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return true;
    }

    /**
     * 更改本地产品对应的图片地址
     * <p/>
     *
     * @param productId 需要更改的产品ID
     * @param url       新图片地址
     */
    public synchronized static void updateProductImageName(int productId, String url) {
        // Removes the cached image for the new file path before the row points at it, so the image
        // loader has to read that file afresh instead of serving a bitmap cached under the same
        // path.
        openDatabase();
        ImageLoader.getInstance().getCache().remove(LocalDataManager.getImagePath(url));

        SQLiteStatement statement = null;
        try {
            // Returns silently when the database cannot be opened; the cache entry is already gone
            // at that point.
            if (!openDatabase()) {
                return;
            }
            String updateProduct = "UPDATE icon_product_schema SET logo_image_name=? where id=?;";
            statement = db.compileStatement(updateProduct);
            bindNullableString(statement, 1, url);
            statement.bindLong(2, productId);
            statement.execute();
            ListenerRegistry.notifyListeners("icon_product_schema");
        } catch (SQLException e) {
            Logger.logError(TAG, "updateProductImageName: " + e.toString());
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Moves a product to another catalog and stamps it. newCatalogId is always bound as a number,
     * so 0 is stored as 0, whereas syncProducts stores catalogId 0 as NULL.
     */
    public synchronized static void updateProductCatalog(int productId, int newCatalogId, String lastUpdateTime) {
        openDatabase();

        SQLiteStatement statement = null;
        try {
            if (!openDatabase()) {
                return;
            }
            String updateProduct = "UPDATE icon_product_schema SET parent_id=?, lastupdatetime=? where id=?;";
            statement = db.compileStatement(updateProduct);
            statement.bindLong(1, newCatalogId);
            bindNullableString(statement, 2, lastUpdateTime);
            statement.bindLong(3, productId);
            statement.execute();
            ListenerRegistry.notifyListeners("icon_product_schema");
        } catch (SQLException e) {
            Logger.logError(TAG, "updateCatalogOfProduct: " + e.toString());
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * 根据产品ID查询本地产品信息
     * <p/>
     *
     * @param productId 产品ID
     * @return 产品信息对象
     */
    public static ProductObject getProduct(int productId, int companyId) {
        // Filters on both id and company; returns null when nothing matches or the query fails,
        // otherwise the first row.
        ProductObject[] products = queryProducts(
                "SELECT DISTINCT * FROM icon_product_schema WHERE id=? and companyid=?",
                new String[]{String.valueOf(productId), String.valueOf(companyId)});
        return (products == null || products.length == 0) ? null : products[0];
    }

    /**
     * 查询产品目录的最后更新时间
     * <p/>
     *
     * @return 更新时间
     */
    public static String getProductUpdateTime(int companyId) {
        // Takes the newest lastupdatetime among the company's catalog rows (has_child=1) and
        // compares it with the time saved when a catalog was deleted.
        String lastUpdate = queryLastUpdateTime("icon_product_schema",
                " WHERE has_child=1 AND companyid = " + companyId
        );

        String catalogUpdateTime = AppUtils.getString("icon_catalog");
        // When the saved time is not before the table time the saved one wins, ties included;
        // otherwise the table time is returned. So a deletion newer than every remaining row still
        // moves the sync point forward.
        return !DataUtil.isDateNotBefore(catalogUpdateTime, lastUpdate) ? lastUpdate : catalogUpdateTime;
    }

    /**
     * Same rule for the products (has_child=0) of one catalog, using the per-catalog key that
     * syncProducts writes when a product is deleted. This query does not filter by company.
     */
    public static String getSubProductUpdateTime(int catalogId) {
        String lastUpdate = queryLastUpdateTime("icon_product_schema",
                " WHERE has_child=0 AND parent_id=" + catalogId
        );

        String productUpdateTime = AppUtils.getString("icon_product_schema_" + catalogId);
        return !DataUtil.isDateNotBefore(productUpdateTime, lastUpdate) ? lastUpdate : productUpdateTime;
    }

    /**
     * A null table drops the WHERE clause and covers every media row, while the saved key then
     * reads "icon_media_null_<parentID>".
     */
    public static String getMediaUpdateTime(String table, int parentID) {
        String lastUpdate = queryLastUpdateTime("icon_media",
                (table != null) ?

                        (" WHERE parent_table='" + table + "' AND parent_id=" + parentID)
                        : null
        );

        // This key has the same shape as the one syncMedias saves for a deleted media item: its
        // parent table, then its parent id.
        String mediaUpdateTime = AppUtils.getString("icon_media_" + table + "_" + parentID);
        return !DataUtil.isDateNotBefore(mediaUpdateTime, lastUpdate) ? lastUpdate : mediaUpdateTime;
    }

    /**
     * Starting value for queryLastUpdateTime; it comes back unchanged when the table or filter
     * yields no rows or the query fails.
     */
    public static final String DEFAULT_TIME = "20101000000000";

    /**
     * 重更新时间
     * <p/>
     *
     * @return 更新时间
     */
    public static String getCompanyUpdateTime(int companyType) {
        // Only the newest table time for that company type; unlike products and media, no time
        // saved at deletion is consulted.
        return queryLastUpdateTime("icon_company", " WHERE type=" + companyType);
    }

    /**
     * Newest time over all companies, with no saved deletion time consulted.
     */
    public static String getAllCompanyUpdateTime() {
        return queryLastUpdateTime("icon_company", null);
    }

    /**
     * Newest time over all themes; the "theme" key saved on deletion is not read here.
     */
    public static String getThemeUpdateTime() {
        return queryLastUpdateTime("theme", null);
    }

    /**
     * Newest time over all customers in the customer table.
     */
    public static String getCustomerUpdateTime() {
        return queryLastUpdateTime("customer",
                null
        );
    }


    /**
     * iconName holds Base64 text that is decoded and written as the file body; fileName is the
     * name inside the image directory. An empty argument, or an iconName equal to "null" in any
     * case, skips the write.
     */
    public synchronized static void saveImage(String iconName, String fileName) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(iconName) || "null".equalsIgnoreCase(iconName)) {
            Logger.logDebug(TAG, "saveImage: has no des file or the source image is null");
            return;
        }
        String desFile = getImageDirectory() + fileName;

        Logger.logDebug(TAG, "saveImage: desFile = " + desFile);
        Base64 imageDecoder = new Base64();
        BufferedOutputStream bos = null;
        try {
            File des = new File(desFile);
            // A fileName that climbs out of the image directory is refused before any file is
            // created.
            if (!isInImageDirectory(des)) {
                Logger.logError(TAG, "saveImage: path outside image directory " + fileName);
                return;
            }
            // FileOutputStream truncates an existing file, so saving under a name already in use
            // replaces the old image.
            FileOutputStream fos = new FileOutputStream(des);
            bos = new BufferedOutputStream(fos);
            bos.write(imageDecoder.decode(iconName));
            Logger.logDebug(TAG, "saveImage success");
        } catch (IOException e) {
            Logger.logError(TAG, e.toString());
        } finally {
            // Closing the buffered stream flushes it and also closes the underlying file stream.
            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return;
    }

    /**
     * Returns the app folder plus "res/" with a trailing separator, so callers append a bare file
     * name. The folder is created on first use; the result of mkdirs is not checked.
     */
    public static String getImageDirectory() {
        String dir = AppUtils.getAppFolder() + File.separator + "res/";

        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Plain concatenation; a null url gives a path ending in "null".
     */
    public static String getImagePath(String url) {
        return getImageDirectory() + url;
    }

    /**
     * whereCondition is appended directly after the table name, so it must begin with a space and
     * "WHERE", as every caller passes it; null means no filter.
     */
    private static String queryLastUpdateTime(String table, String whereCondition) {
        Cursor cursor = null;
        String latestTime = DEFAULT_TIME;
        openDatabase();
        try {
            String sql = "SELECT lastupdatetime FROM " + table;
            if (whereCondition != null) {
                sql += whereCondition;
            }

            cursor = db.rawQuery(sql, null);

            if (null != cursor) {
                // keep the latest update time
                while (cursor.moveToNext()) {
                    String temp = cursor.getString(0);
                    // A row replaces latestTime whenever isDateNotBefore says it is not earlier,
                    // so the loop ends on the newest time; starting from DEFAULT_TIME means rows
                    // earlier than that never replace it.
                    if (DataUtil.isDateNotBefore(temp, latestTime)) {
                        latestTime = temp;
                    }
                }
            } else {
                //this case should not happen
                latestTime = DEFAULT_TIME;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Trimmed so padding stored with a time does not leak into the next sync request; on an
        // exception the newest time seen before the failure is returned.
        return latestTime.trim();
    }

    /**
     * 执行数据库查询产品语句
     */
    private static ProductObject[] queryProducts(String querySQL, String[] querySelectionArgs) {
        // Shared by getProduct, getRootProducts and getChildProducts; returns null when the query
        // throws, otherwise a possibly empty array.
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(querySQL, querySelectionArgs);
            ProductObject[] products = readProducts(cursor);
            cursor.close();
            return products;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads by column position, so it depends on the user table order used by updateUser's insert:
     * id, name, sex, mobile, memo, password, rank, mail, nickname, role, then is_current (read
     * into visibility) and lastupdatedate.
     */
    private static List<Customer.CustomerUser> readUsers(Cursor cursor) {
        List<Customer.CustomerUser> users = new ArrayList<Customer.CustomerUser>();

        while (cursor.moveToNext()) {
            Customer.CustomerUser user = new Customer.CustomerUser();
            int n = 0;
            user.userId = cursor.getInt(n++);
            user.name = cursor.getString(n++);
            // A name stored as the text "null" is shown as an empty string.
            if ("null".equals(user.name)) {
                user.name = "";
            }
            user.sex = cursor.getInt(n++);
            user.mobile = cursor.getString(n++);
            user.memo = cursor.getString(n++);
            user.password = cursor.getString(n++);
            user.rank = cursor.getInt(n++);
            user.mail = cursor.getString(n++);
            user.nickname = cursor.getString(n++);
            user.role = cursor.getString(n++);
            user.visibility = cursor.getInt(n++);
            user.lastUpdateDate = cursor.getString(n++);

            users.add(user);
        }

        return users;

    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. getInt on a NULL
     * parent_id yields 0, which matches the way syncProducts stores catalogId 0; lastupdatetime is
     * not read.
     */
    private static ProductObject[] readProducts(Cursor cursor) {
        List<ProductObject> products = new ArrayList<ProductObject>();

        while (cursor.moveToNext()) {
            ProductObject product = new ProductObject();
            product.id = cursor.getInt(cursor.getColumnIndex("id"));
            product.name = cursor.getString(cursor.getColumnIndex("name"));
            product.imageName = cursor.getString(cursor.getColumnIndex("logo_image_name"));
            product.description = cursor.getString(cursor.getColumnIndex("description"));
            product.setType(cursor.getInt(cursor.getColumnIndex("type")));
            product.catalogId = cursor.getInt(cursor.getColumnIndex("parent_id"));
            product.selected = cursor.getInt(cursor.getColumnIndex("has_child")) == 1;
            product.price = cursor.getDouble(cursor.getColumnIndex("price"));
            product.discount = cursor.getDouble(cursor.getColumnIndex("discount"));
            product.vipPrice = cursor.getDouble(cursor.getColumnIndex("vipprice"));
            product.inSecBox = cursor.getInt(cursor.getColumnIndex("isInSecBox"));
            // Only the logo key goes through filterNullString; the other text columns are taken as
            // stored.
            product.logoImageKey = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("logoimgkey")));
            product.rank = cursor.getInt(cursor.getColumnIndex("rank"));
            products.add(product);
        }

        return products.toArray(new ProductObject[0]);
    }

    /**
     * 读取主题信息
     */
    private static List<CatalogObject> readThemes(Cursor cursor) {
        // Columns are looked up by name; a lastupdatetime stored as the text "null" becomes an
        // empty string.
        List<CatalogObject> themes = new ArrayList<CatalogObject>();
        while (cursor.moveToNext()) {
            CatalogObject theme = new CatalogObject();
            int columnIndex = cursor.getColumnIndex("id");
            theme.id = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("catogery");
            theme.category = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("desc");
            theme.description = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("displayname");
            theme.displayName = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("lastupdatetime");
            theme.lastUpdateTime = cursor.getString(columnIndex);
            if ("null".equals(theme.lastUpdateTime)) {
                theme.lastUpdateTime = "";
            }
            columnIndex = cursor.getColumnIndex("layout");
            theme.layout = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("logoimagekey");
            theme.logoImageKey = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("name");
            theme.name = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex("rank");
            theme.rank = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("status");
            theme.status = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("style");
            theme.style = cursor.getString(columnIndex);

            themes.add(theme);
        }

        return themes;
    }

    /**
     * 更新SQL产品属性表
     */
    private static boolean syncProperties(ArrayList<PropertyObject> properties) {
        // A null or empty list returns false. Each property replaces any rows with the same key,
        // type and parent_id, so duplicates for that combination collapse to the one new row.
        if (properties == null || 0 >= properties.size()) {
            Logger.logDebug(TAG, "syncProperties properties == null");
            return false;
        }

        openDatabase();

        SQLiteStatement statement = null;
        try {
            for (PropertyObject target : properties) {
                // propertyExists only decides whether the delete runs; both branches end with the
                // same insert.
                if (propertyExists(target.key, target.getTypeValue(), target.parentId)) {
                    if (!openDatabase()) {
                        return false;
                    }
                    String deleteProperty = "DELETE FROM icon_properties WHERE key=?" + " AND " +
                            "type=?" + " AND " + "parent_id=?";
                    statement = db.compileStatement(deleteProperty);
                    bindNullableString(statement, 1, target.key);
                    statement.bindLong(2, target.getTypeValue());
                    statement.bindLong(3, target.parentId);

                    statement.execute();

                    // insertProperty skips properties with an invalid type or category or a
                    // negative parent, so for those the old row is removed here and nothing takes
                    // its place.
                    insertProperty(target);
                } else {
                    insertProperty(target);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return true;
    }

    /**
     * 更新本地图片信息
     * <p/>
     *
     * @param medias 图片列表
     * @return true 更新成功 false 失败
     */
    public synchronized static boolean syncMedias(MediaObject[] medias) {
        // A null or empty array returns false; otherwise each item is deleted, inserted or updated
        // by id, and one notification follows the loop.
        if (medias == null || 0 >= medias.length) {
            Logger.logDebug(TAG, "syncMeidas null == medias");
            return false;
        }

        Logger.logDebug(TAG, "syncMeidas size = " + medias.length);

        openDatabase();
        SQLiteStatement statement = null;
        try {
            for (MediaObject media : medias) {
                if (statement != null) {
                    statement.close();
                }
                // Status 1 deletes the row, saves the time under the key getMediaUpdateTime reads
                // (parent table and parent id), then removes the three image files.
                if (media.status == 1) {
                    String sql = "DELETE FROM icon_media WHERE id=" + media.id;
                    if (openDatabase()) {
                        statement = db.compileStatement(sql);
                        statement.execute();
                        AppUtils.saveStringIfChanged("icon_media_" + media.iconName + "_" + media.productId, media.lastUpdateTime);
                        deleteMediaFiles(media);
                    } else {
                        return false;
                    }

                } else if ((existsById(media.id, "icon_media")) == false) {
                    if (openDatabase()) {
                        String insertMedia = "insert into icon_media(id,parent_table,parent_id,fullname,thumbnail_name,move_picture_name,type,description,rank,lastupdatetime) values(?,?,?,?,?,?,?,?,?,?)";
                        statement = db.compileStatement(insertMedia);

                        // A negative id is skipped after the insert statement has been compiled;
                        // that statement is closed at the top of the next pass or in finally.
                        if (media.id < 0) {
                            Logger.logDebug(TAG, "Invalid media id " + media.id);
                            continue;
                        }

                        // Ten binds follow the column list: iconName goes to parent_table,
                        // productId to parent_id, and smallName to move_picture_name.
                        statement.bindLong(1, media.id);
                        bindNullableString(statement, 2, media.iconName);
                        statement.bindLong(3, media.productId);
                        bindNullableString(statement, 4, media.mediaName);
                        bindNullableString(statement, 5, media.thumbnailName);
                        bindNullableString(statement, 6, media.smallName);
                        statement.bindLong(7, media.getTypeValue());
                        bindNullableString(statement, 8, media.label);
                        statement.bindLong(9, media.rank);
                        bindNullableString(statement, 10, media.lastUpdateTime);

                        statement.executeInsert();
                    } else {
                        return false;
                    }

                } else {
                    if (openDatabase()) {
                        // Same columns as the insert without id, so every value moves one position
                        // down and the id is bound last.
                        String updateMedia = "UPDATE icon_media SET parent_table=?,parent_id=?,fullname=?,thumbnail_name=?,move_picture_name=?,type=?,description=?,rank=?,lastupdatetime=? WHERE id=?;";
                        statement = db.compileStatement(updateMedia);

                        bindNullableString(statement, 1, media.iconName);
                        statement.bindLong(2, media.productId);
                        bindNullableString(statement, 3, media.mediaName);
                        bindNullableString(statement, 4, media.thumbnailName);
                        bindNullableString(statement, 5, media.smallName);
                        statement.bindLong(6, media.getTypeValue());
                        bindNullableString(statement, 7, media.label);
                        statement.bindLong(8, media.rank);
                        bindNullableString(statement, 9, media.lastUpdateTime);
                        statement.bindLong(10, media.id);
                        statement.execute();
                    } else {
                        return false;
                    }

                }
            }
            ListenerRegistry.notifyListeners("icon_media");
        } catch (SQLException e) {
            Logger.logError(TAG, "updateLocalMeidas: " + e.toString());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        return true;
    }

    /**
     * A null target does nothing. Cache entries are removed for the new full and thumbnail paths,
     * not the small one, before the row is changed to those names.
     */
    public synchronized static void updateMediaImageName(MediaObject target) {
        if (target == null) {
            return;
        }
        ImageLoader.getInstance().getCache().remove(LocalDataManager.getImagePath(target.mediaName));
        ImageLoader.getInstance().getCache().remove(LocalDataManager.getImagePath(target.thumbnailName));
        SQLiteStatement statement = null;
        try {
            if (!openDatabase()) {
                return;
            }
            String updateMedia = "UPDATE icon_media SET fullname=?,thumbnail_name=?,move_picture_name=? WHERE id=?;";
            statement = db.compileStatement(updateMedia);

            bindNullableString(statement, 1, target.mediaName);
            bindNullableString(statement, 2, target.thumbnailName);
            bindNullableString(statement, 3, target.smallName);
            statement.bindLong(4, target.id);
            statement.execute();
            ListenerRegistry.notifyListeners("icon_media");
        } catch (SQLException e) {
            Logger.logError(TAG, "updateMediaImageName: " + e.toString());
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Gives each record its rank and stamps all of them with the same lastUpdateTime. An id with
     * no row is passed over silently, since its UPDATE matches nothing.
     */
    public synchronized static void updateMediaRank(List<MediaRecord> target, String lastUpdateTime) {
        if (target == null || target.size() == 0) {
            return;
        }
        SQLiteStatement statement = null;
        try {
            if (!openDatabase()) {
                return;
            }
            openDatabase();
            for (MediaRecord record : target) {
                String updateMedia = "UPDATE icon_media SET rank = ?, lastupdatetime = ? WHERE id=?;";
                statement = db.compileStatement(updateMedia);

                statement.bindLong(1, record.rank);
                bindNullableString(statement, 2, lastUpdateTime);
                statement.bindLong(3, record.id);
                statement.execute();
            }
            ListenerRegistry.notifyListeners("icon_media");
        } catch (SQLException e) {
            Logger.logError(TAG, "updateMediaImageName: " + e.toString());
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Same as updateMediaRank but for product and catalog rows, notifying product listeners.
     */
    public synchronized static void updateCatalogRank(List<ProductRank> target, String lastUpdateTime) {
        if (target == null || target.size() == 0) {
            return;
        }
        SQLiteStatement statement = null;
        try {
            if (!openDatabase()) {
                return;
            }
            openDatabase();
            for (ProductRank record : target) {
                String updateMedia = "UPDATE icon_product_schema SET rank = ?, lastupdatetime = ? WHERE id=?;";
                statement = db.compileStatement(updateMedia);

                statement.bindLong(1, record.rank);
                bindNullableString(statement, 2, lastUpdateTime);
                statement.bindLong(3, record.id);
                statement.execute();
            }
            ListenerRegistry.notifyListeners("icon_product_schema");
        } catch (SQLException e) {
            Logger.logError(TAG, "updateCatalogRank: " + e.toString());
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }


    /**
     * 更新本地顾客信息
     * <p/>
     *
     * @param customers 顾客列表
     * @return true 更新成功 false 失败
     */
    public static boolean syncCustomers(Customer[] customers) {
        // Unlike the other sync methods this one is not synchronized. Status 1 deletes by id;
        // otherwise saveCustomer inserts a new id and updateCustomer updates a known one.
        if (customers == null || 0 >= customers.length) {
            Logger.logDebug(TAG, "synccustomers customers == null");
            return false;
        }
        Logger.logDebug(TAG, "syncCompanies size = " + customers.length);

        try {
            for (Customer customer : customers) {
                if (1 == customer.status) {
                    String sql = "DELETE FROM customer WHERE id=" + customer.customerId;
                    openDatabase();
                    SQLiteStatement statement = db.compileStatement(sql);
                    statement.execute();
                    statement.close();
                } else if ((existsById(customer.customerId, "customer")) == false) {
                    // saveCustomer notifies customer listeners itself, so listeners hear once per
                    // inserted customer and once more after the loop.
                    saveCustomer(customer);
                } else {
                    updateCustomer(customer);
                }

            }
        } catch (SQLException e) {
            Logger.logError(TAG, "updateLocalCustomers: " + e.toString());
            return false;
        }
        ListenerRegistry.notifyListeners("customer");
        return true;
    }


    /**
     * One insert statement is compiled and rebound for every link. A pair already present is found
     * by a lookup and skipped, so repeating a call with the same pairs adds nothing.
     */
    public static boolean addCustomerToUsers(Customer.CustomerUserLink[] customer2Users) {
        openDatabase();
        if (customer2Users == null || customer2Users.length <= 0) {
            Logger.logDebug(TAG, "addLocalCustomer2User null == customer2Users");
            return false;
        }
        Logger.logDebug(TAG, "addLocalCustomer2User size = " + customer2Users.length);

        SQLiteStatement statement = null;
        try {
            String insert2CustomerSql = "insert into customer2user(customerid, userid) values(?,?)";
            statement = db.compileStatement(insert2CustomerSql);

            for (Customer.CustomerUserLink c : customer2Users) {
                String sql = "SELECT * FROM customer2user WHERE customerid=? and userid=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(c.customerId), String.valueOf(c.userId)});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.close();
                    continue;
                }
                if (cursor != null) {
                    cursor.close();
                }
                statement.bindLong(1, c.customerId);
                statement.bindLong(2, c.userId);
                statement.executeInsert();
            }
        } catch (SQLException e) {
            Logger.logError(TAG, "updateLocalCustomer2Users: " + e.toString());
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        ListenerRegistry.notifyListeners("customer2user");
        return true;
    }

    /**
     * Keeps one customer per company: when rows exist for the company their customerid is
     * overwritten, otherwise a row is inserted. Links (3→10) then (3→11) leave company 3 linked to
     * customer 11. No listener is notified.
     */
    public synchronized static boolean addCompanyToCustomers(Customer.CompanyCustomerLink[] company2Customers) {
        openDatabase();
        if (company2Customers == null || company2Customers.length <= 0) {
            Logger.logDebug(TAG, "addLocalCompany2Customer null == company2Customers");
            return false;
        }

        Logger.logDebug(TAG, "addLocalCompany2Customer size = " + company2Customers.length);
        Cursor cursor = null;
        try {
            for (Customer.CompanyCustomerLink ccl : company2Customers) {
                if (cursor != null) {
                    cursor.close();
                }
                cursor = db.rawQuery("SELECT * FROM company2customer WHERE companyid=?", new String[]{String.valueOf(ccl.companyId)});
                if (cursor != null && cursor.getCount() != 0) {
                    SQLiteStatement statement = db.compileStatement("UPDATE company2customer SET customerid = ? WHERE companyid = ?");
                    statement.bindLong(1, ccl.customerId);
                    statement.bindLong(2, ccl.companyId);
                    statement.execute();
                    statement.close();
                } else {
                    String insert2CompanySql = "insert into company2customer(companyid, customerid) values(?,?)";
                    SQLiteStatement statement = db.compileStatement(insert2CompanySql);

                    statement.bindLong(1, ccl.companyId);
                    statement.bindLong(2, ccl.customerId);
                    statement.executeInsert();
                    statement.close();
                }
            }
        } catch (SQLException e) {
            Logger.logError(TAG, "updateLocalCompany2Customer " + e.toString());
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Does not call openDatabase itself; the existsById call on the first line opens the handle
     * before db is used.
     */
    public static boolean updateUser(Customer.CustomerUser customerUser) {

        boolean exists = existsById(customerUser.userId, "user");
        SQLiteStatement statement = null;
        if (exists) {
            // For a stored user, visibility and role are copied from the local row over the
            // incoming values, so this path never changes them locally; the insert branch keeps
            // the incoming ones.
            Customer.CustomerUser cu = LocalDataManager.getUser(customerUser.userId);

            customerUser.visibility = cu.visibility;
            customerUser.role = cu.role;

            try {
                // visibility is written to the is_current column, and readUsers reads that column
                // back into visibility. No listener is notified in either branch.
                statement = db.compileStatement("update user set name=?,sex=?,mobile=?,memo=?,password=?,rank=?,mail=?,nickname=?,role=?,is_current=?,lastupdatedate=? where id = ?");

                int n = 1;
                bindNullableString(statement, n++, customerUser.name);
                statement.bindLong(n++, customerUser.sex);
                bindNullableString(statement, n++, customerUser.mobile);
                bindNullableString(statement, n++, customerUser.memo);
                bindNullableString(statement, n++, customerUser.password);
                statement.bindLong(n++, customerUser.rank);
                bindNullableString(statement, n++, customerUser.mail);
                bindNullableString(statement, n++, customerUser.nickname);
                bindNullableString(statement, n++, customerUser.role);
                statement.bindLong(n++, customerUser.visibility);
                bindNullableString(statement, n++, customerUser.lastUpdateDate);

                statement.bindLong(n++, customerUser.userId);

                statement.execute();

            } catch (SQLException e) {
                Logger.logError(TAG, "updateLocalUser: " + e.toString());
                return false;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } else {
            try {
                statement = db.compileStatement("insert into user(id,name,sex,mobile,memo,password,rank,mail,nickname,role,is_current,lastupdatedate) values(?,?,?,?,?,?,?,?,?,?,?,?)");

                int n = 1;
                statement.bindLong(n++, customerUser.userId);
                bindNullableString(statement, n++, customerUser.name);
                statement.bindLong(n++, customerUser.sex);
                bindNullableString(statement, n++, customerUser.mobile);
                bindNullableString(statement, n++, customerUser.memo);
                bindNullableString(statement, n++, customerUser.password);
                statement.bindLong(n++, customerUser.rank);
                bindNullableString(statement, n++, customerUser.mail);
                bindNullableString(statement, n++, customerUser.nickname);
                bindNullableString(statement, n++, customerUser.role);
                statement.bindLong(n++, customerUser.visibility);
                bindNullableString(statement, n++, customerUser.lastUpdateDate);

                statement.executeInsert();

            } catch (SQLException e) {
                Logger.logError(TAG, "updateLocalUser: " + e.toString());
                return false;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }


        return true;
    }

    /**
     * Returns null when no row matches; exceptions are not caught here, only the cursor is closed
     * on the way out.
     */
    public static Customer.CustomerUser getUser(int userId) {
        openDatabase();
        Cursor cursor = null;
        Customer.CustomerUser cu = null;
        try {

            String sql = "SELECT * FROM user WHERE id = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            List<Customer.CustomerUser> users = readUsers(cursor);
            if (users != null && users.size() > 0) {
                cu = users.get(0);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cu;
    }

    /**
     * Top-level catalogs: has_child=1 with NULL parent_id, in ascending rank.
     */
    public static ProductObject[] getRootProducts(int companyId) {
        String sql = "SELECT icon_product_schema.* FROM icon_product_schema WHERE companyid= ? AND has_child=1 AND parent_id is null ORDER BY rank ASC";
        return queryProducts(sql, new String[]{String.valueOf(companyId)});
    }

    /**
     * Both child catalogs and products under parentId, in ascending rank.
     */
    public static ProductObject[] getChildProducts(int parentId, int companyId) {
        String sql = "SELECT icon_product_schema.* FROM icon_product_schema WHERE companyid= ? AND parent_id = ? ORDER BY rank ASC";
        return queryProducts(sql, new String[]{String.valueOf(companyId), String.valueOf(parentId)});
    }

    /**
     * Returns null when the query fails and an empty array when there are no children; a -1 entry
     * stands for a null element in the product array.
     */
    public static int[] getChildProductIds(int parentId, int companyId) {
        ProductObject[] subProducts = getChildProducts(parentId, companyId);
        int[] ids = null;
        if (null != subProducts) {
            ids = new int[subProducts.length];
            for (int i = 0; i < ids.length; i += 1) {
                ids[i] = (subProducts[i] == null) ? -1 : subProducts[i].id;
            }
        }

        return ids;
    }

    /**
     * 根据ID查询媒体信息
     */
    public static MediaObject getMedia(int mediaId) {
        // Returns an empty MediaObject rather than null when no row matches; null comes back only
        // on an exception. Unlike getMediaList, rank is not read.
        openDatabase();
        Cursor cursor = null;
        try {
            MediaObject media = null;
            String sql = "SELECT * FROM icon_media WHERE icon_media.[id] = ? ORDER BY icon_media.[rank]";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(mediaId)});
            media = new MediaObject();
            if (cursor.moveToNext()) {
                media.id = cursor.getInt(cursor.getColumnIndex("id"));
                media.iconName = cursor.getString(cursor.getColumnIndex("parent_table"));
                media.productId = cursor.getInt(cursor.getColumnIndex("parent_id"));
                media.mediaName = cursor.getString(cursor.getColumnIndex("fullname"));
                media.thumbnailName = cursor.getString(cursor.getColumnIndex("thumbnail_name"));
                media.smallName = cursor.getString(cursor.getColumnIndex("move_picture_name"));
                media.setMediaType(cursor.getInt(cursor.getColumnIndex("type")));
                media.label = cursor.getString(cursor.getColumnIndex("description"));
            }
            cursor.close();

            return media;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据parent_id查询媒体信息,或者某个缩放大小的媒体信息
     */
    public static MediaObject[] getMediaList(int parentId, MediaType mediaType, String table) {
        // A parentId of 0 or below selects rows whose parent_id is NULL. The table name is written
        // into the SQL text while the parent id and type are bound. Returns an empty array when
        // nothing matches and null on error.
        openDatabase();
        Cursor cursor = null;
        try {
            if (parentId > 0) {
                String sql = "SELECT * FROM icon_media WHERE icon_media.[parent_id] = ? AND icon_media.[parent_table] = '"
                        + table + "' AND icon_media.[type] = ? ORDER BY icon_media.[rank]";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(parentId), String.valueOf(mediaType.getValue())});
            } else {
                String sql = "SELECT * FROM icon_media WHERE icon_media.[parent_id] IS NULL AND icon_media.[parent_table] = '"
                        + table + "' AND icon_media.[type] = ? ORDER BY icon_media.[rank]";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(mediaType.getValue())});
            }
            List<MediaObject> medias = new ArrayList<MediaObject>();
            while (cursor.moveToNext()) {
                MediaObject media = new MediaObject();
                media.id = cursor.getInt(cursor.getColumnIndex("id"));
                media.iconName = cursor.getString(cursor.getColumnIndex("parent_table"));
                media.productId = cursor.getInt(cursor.getColumnIndex("parent_id"));
                media.mediaName = cursor.getString(cursor.getColumnIndex("fullname"));
                media.thumbnailName = cursor.getString(cursor.getColumnIndex("thumbnail_name"));
                media.smallName = cursor.getString(cursor.getColumnIndex("move_picture_name"));
                media.setMediaType(cursor.getInt(cursor.getColumnIndex("type")));
                media.label = cursor.getString(cursor.getColumnIndex("description"));
                media.rank = cursor.getInt(cursor.getColumnIndex("rank"));

                medias.add(media);
            }
            cursor.close();

            return medias.toArray(new MediaObject[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据parentId查询属性列表
     */
    public static PropertyObject[] getProperties(int parentId, PropertyType type) {
        // A parentId of 0 or below selects rows with NULL parent_id. The result is an empty array
        // when nothing matches and null on any error.
        openDatabase();
        Cursor cursor = null;
        try {
            if (parentId > 0) {
                String sql = "SELECT * FROM icon_properties WHERE icon_properties.[parent_id] = ? AND icon_properties.[type] = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(parentId), String.valueOf(type.getValue())});
            } else {
                String sql = "SELECT * FROM icon_properties WHERE icon_properties.[parent_id] IS NULL AND icon_properties.[type] = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(type.getValue())});
            }
            List<PropertyObject> properties = new ArrayList<PropertyObject>();
            while (cursor.moveToNext()) {
                PropertyObject property = new PropertyObject();
                property.id = cursor.getInt(cursor.getColumnIndex("id"));
                property.key = cursor.getString(cursor.getColumnIndex("key"));
                property.value = cursor.getString(cursor.getColumnIndex("value"));
                // The stored integer is used as an index into the enum's values, so it must be a
                // valid ordinal; an out-of-range value throws and the whole call returns null.
                property.type = PropertyType.values()[cursor.getInt(cursor.getColumnIndex("type"))];
                property.parentId = cursor.getInt(cursor.getColumnIndex("parent_id"));
                // The category column is read only when the result set has it; otherwise the
                // property keeps its default category.
                if (cursor.getColumnIndex("category") != -1) {
                    property.category = PropertyCategory.values()[cursor.getInt(cursor.getColumnIndex("category"))];
                }

                properties.add(property);
            }
            cursor.close();

            return properties.toArray(new PropertyObject[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存顾客到本地(服务端分配了ID的情况适用)
     * <p/>
     *
     * @param customer 顾客对象
     * @return true 保存成功 false 保存失败
     */
    private static boolean saveCustomer(Customer customer) {
        // Does not open the database; syncCustomers' existsById call has already opened it. The id
        // is checked again here and an existing customer goes to updateCustomer instead of a
        // second insert.
        SQLiteStatement statement = null;
        if (customer == null) {
            return false;
        }

        boolean exists = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM customer WHERE customer.[id] = ?", new String[]{String.valueOf(customer.customerId)});
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!exists) {
            try {
                String insertCustomer = "insert into customer(name,position,logo_image_name,cooperationid,active,status,lastupdatetime,id) values(?,?,?,?,?,?,?,?)";
                statement = db.compileStatement(insertCustomer);

                bindNullableString(statement, 1, customer.name);
                bindNullableString(statement, 2, customer.position);
                bindNullableString(statement, 3, customer.logoImage);
                statement.bindLong(4, customer.cooperationId);
                statement.bindLong(5, customer.active);
                statement.bindLong(6, customer.status);
                bindNullableString(statement, 7, customer.lastUpdateTime);
                statement.bindLong(8, customer.customerId);
                statement.executeInsert();
            } catch (SQLException e) {
                Logger.logError(TAG, "addLocalCustomer: " + e.toString());
                return false;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } else {
            updateCustomer(customer);
        }

        ListenerRegistry.notifyListeners("customer");

        return true;
    }


    /**
     * Status 1 deletes instead of updating. An SQLException from the delete branch is not caught
     * here and reaches syncCustomers' catch, which returns false.
     */
    private static boolean updateCustomer(Customer customer) {
        SQLiteStatement statement = null;
        if (customer.status == 1) {
            String sql = "DELETE FROM customer WHERE id=" + customer.customerId;
            statement = db.compileStatement(sql);
            statement.execute();
        } else {
            try {
                String updateCustomerSql = "UPDATE customer SET "
                        + "name=?,"
                        + "position=?,"
                        + "logo_image_name=?,"
                        + "cooperationid=?,"
                        + "active=?,"
                        + "status=?,"
                        + "lastupdatetime=?"
                        + " WHERE id=?";
                statement = db.compileStatement(updateCustomerSql);

                bindNullableString(statement, 1, customer.name);
                bindNullableString(statement, 2, customer.position);
                bindNullableString(statement, 3, customer.logoImage);
                statement.bindLong(4, customer.cooperationId);
                statement.bindLong(5, customer.active);
                statement.bindLong(6, customer.status);
                bindNullableString(statement, 7, customer.lastUpdateTime);
                statement.bindLong(8, customer.customerId);

                statement.execute();
            } catch (SQLException e) {
                Logger.logError(TAG, "updateLocalCustomer: " + e.toString());
                return false;
            }
        }

        if (statement != null) {
            statement.close();
        }

        return true;
    }

    /**
     * 判断表中是否存在该ID的项目
     */
    private static boolean existsById(int id, String table) {
        // The table name is part of the SQL text and only the id is bound. Any exception yields
        // false, which the sync methods treat as "insert".
        Cursor cursor = null;
        openDatabase();
        try {
            String sql = "SELECT id FROM " + table
                    + " WHERE "
                    + "id=?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * 判断表中是否存在某个条件的项目
     */
    private static boolean existsWhere(String field, String condition, String table) {
        // Field and table go into the SQL text and only the value is bound; an exception yields
        // false.
        Cursor cursor = null;
        openDatabase();
        try {
            String sql = "SELECT * FROM " + table
                    + " WHERE "
                    + field + "=?";
            cursor = db.rawQuery(sql, new String[]{condition});
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * 判断一个商品/目录是否有子目录或子商品
     */
    private static boolean hasChildProduct(int productId, int companyId) {
        // False when the row is missing, has_child is not 1, or the query throws, so
        // deleteProducts does not descend in any of those cases.
        Cursor cursor = null;
        openDatabase();
        try {
            String sql = "SELECT has_child FROM icon_product_schema WHERE id=? AND companyid=?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(productId), String.valueOf(companyId)});
            if (cursor != null && cursor.moveToFirst()) {
                int result = cursor.getInt(0);
                if (result == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * 判断属性表中是否存在该属性
     */
    private static boolean propertyExists(String key, int entityType, int parentId) {
        // Matches key, type and parent_id exactly; false also when the database will not open or
        // the query throws.
        Cursor cursor = null;
        try {
            if (openDatabase()) {
                String sql = "SELECT id FROM icon_properties WHERE key=? AND type=? AND parent_id=?";
                cursor = db.rawQuery(sql, new String[]{key, String.valueOf(entityType), String.valueOf(parentId)});
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        return false;
    }


    /**
     * SQLiteStatement.bindString rejects null, so null values are bound as SQL NULL instead.
     */
    private static void bindNullableString(SQLiteStatement statement, int position, String value) {
        if (value == null) {
            statement.bindNull(position);
        } else {
            statement.bindString(position, value);
        }
    }

    /**
     * insert a property to the database
     */
    private static long insertProperty(PropertyObject property) throws SQLException {
        // Returns the new row id, or 0 for a null property, an unopened database, or an invalid
        // type, invalid category or negative parentId.
        if (property == null) {
            Logger.logDebug(TAG, "insertProperty property == null");
            return 0;
        }

        if (!openDatabase()) {
            return 0;
        }

        SQLiteStatement statement = db.compileStatement("insert into icon_properties(key,value,type,parent_id,category) values(?,?,?,?,?)");

        // A null key or value is replaced by an empty string on the caller's object itself, so the
        // change is visible after the call.
        if (property.key == null) {
            property.key = "";
        }

        if (property.value == null) {
            property.value = "";
        }
        long insertId;
        int n = 1;
        // An invalid property closes the compiled statement without executing it and reports 0.
        if ((property.type == PropertyType.PropertyTypeInvalid)
                || property.parentId < 0
                || property.category == PropertyCategory.PropertyCategoryInvalid) {
            Logger.logDebug(TAG, "Invalid arguments " + property.toString());
            insertId = 0;
            statement.close();
        } else {
            statement.bindString(n++, property.key);
            statement.bindString(n++, property.value);
            statement.bindLong(n++, property.getTypeValue());
            statement.bindLong(n++, property.parentId);
            statement.bindLong(n++, property.getCategoryValue());

            // An SQLException from the insert reaches syncProperties; the statement is closed
            // either way.
            try {
                insertId = statement.executeInsert();
            } finally {
                statement.close();
            }
        }

        return insertId;
    }

    /**
     * Columns are looked up by name. Most text goes through filterNullString, but short_name and
     * logo_image_name are taken as stored, and enterpassword and lastupdatetime are not read back.
     */
    private static CompanyInfo[] readCompanies(Cursor cursor) {
        List<CompanyInfo> companies = new ArrayList<CompanyInfo>();
        while (cursor.moveToNext()) {
            CompanyInfo company = new CompanyInfo();
            company.companyId = cursor.getInt(cursor.getColumnIndex("id"));
            company.name = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("name")));
            company.shortName = cursor.getString(cursor.getColumnIndex("short_name"));
            company.imageName = cursor.getString(cursor.getColumnIndex("logo_image_name"));
            company.address = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("address")));
            company.tel = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("tel")));
            company.fax = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("fax")));
            company.mail = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("mail")));
            company.postcode = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("postcode")));
            company.description = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("description")));
            company.type = cursor.getInt(cursor.getColumnIndex("type"));
            company.parentId = cursor.getInt(cursor.getColumnIndex("parent_id"));
            company.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
            company.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            company.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            company.activity = cursor.getInt(cursor.getColumnIndex("activity"));
            company.wechatId = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("weixinid")));
            company.secBoxPassword = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("secBoxPasswd")));
            company.phone = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("phone")));
            company.qq = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("qq")));
            company.weixin = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("weixin")));
            company.authorizationCode = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("authorizationCode")));
            company.coverImageKey = DataUtil.filterNullString(cursor.getString(cursor.getColumnIndex("coverImageKey")));

            // appFlag receives the linked customer id, or -1 when the company has no link, at the
            // cost of one extra query per company row.
            company.appFlag = getCompanyCustomerId(company.companyId);

            companies.add(company);
        }

        return companies.toArray(new CompanyInfo[0]);

    }

    /**
     * Reads by position: name from 0, phone from 1 and status from 3.
     */
    private static ContactInfo[] readFriends(Cursor cursor) {
        List<ContactInfo> friends = new ArrayList<ContactInfo>();
        while (cursor.moveToNext()) {
            ContactInfo friend = new ContactInfo();
            int n = 0;
            friend.name = cursor.getString(n++);
            friend.phone = cursor.getString(n++);
            n++;            // column 2 is not read
            friend.status = cursor.getInt(n++);
            friends.add(friend);
        }

        return friends.toArray(new ContactInfo[0]);
    }

    /**
     * Blank or whitespace-only content is rejected. Otherwise every space is removed, so "red
     * shoe" is stored as "redshoe" (tabs stay), and each content and type pair is stored at most
     * once; type is stored unchanged.
     */
    public static void addSearchRecord(String content, String type) {
        openDatabase();

        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(content.trim())) {
            content = content.replaceAll(" ", "");
            boolean exists = false;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM searchrecord WHERE content = ? and type = ?", new String[]{content, type});
                if (cursor != null && cursor.getCount() > 0) {
                    exists = true;

                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (!exists) {
                SQLiteStatement statement = db.compileStatement("insert into searchrecord(content, type) values(?,?) ");

                try {
                    int i = 1;
                    bindNullableString(statement, i++, content);
                    bindNullableString(statement, i++, type);
                    statement.executeInsert();
                } catch (SQLException e) {
                    Logger.logError(TAG, "addSearchRecord: " + e.toString());
                } finally {
                    if (statement != null) {
                        statement.close();
                    }
                }
                // Listeners are notified only when a new row was attempted, even if that insert
                // failed and was only logged.
                ListenerRegistry.notifyListeners("searchrecord");
            }
        } else {
            Log.d(TAG, "search input invalid");
        }


    }

    /**
     * A blank type returns records of every type; otherwise spaces are removed from type before
     * matching. Never null: an empty list when nothing matches, in the order SQLite returns rows.
     */
    public static List<String> getSearchRecords(String type) {
        openDatabase();
        List<String> result = new ArrayList<String>();
        Cursor cursor = null;
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(type.trim())) {
            try {
                cursor = db.rawQuery("SELECT content FROM searchrecord", null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList<String>();
                    while (cursor.moveToNext()) {
                        result.add(cursor.getString(0));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            type = type.replaceAll(" ", "");
            try {
                cursor = db.rawQuery("SELECT content FROM searchrecord WHERE type = ?", new String[]{type});
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList<String>();
                    while (cursor.moveToNext()) {
                        result.add(cursor.getString(0));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * No ORDER BY, so "first" is whichever row SQLite returns first; all companies are read, each
     * with its customer lookup, to take that one.
     */
    public static CompanyInfo getFirstCompany() {
        openDatabase();
        Cursor cursor = null;
        CompanyInfo[] result = null;
        if (db != null && db.isOpen()) {
            try {
                String sql = "SELECT * FROM icon_company";
                cursor = db.rawQuery(sql, null);
                result = readCompanies(cursor);
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return null;
        }

        return result != null && result.length > 0 ? result[0] : null;
    }

    /**
     * Returns the customerid of the first matching row; the loop returns on its first pass, acting
     * as an if. -1 means no link, a closed database or a failed query.
     */
    public static int getCompanyCustomerId(int companyId) {
        Cursor cursor = null;
        openDatabase();
        if (db != null && db.isOpen()) {
            try {
                String sql = "SELECT customerid" +
                        " FROM company2customer" +
                        " WHERE companyid = ?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(companyId)});
                while (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }
        return -1;
    }

    /**
     * Clears every table through DatabaseHelper, then deletes the whole app folder, not only the
     * image directory; the next getImageDirectory call recreates "res/".
     */
    public static void clearImageCache() {
        DatabaseHelper.clearAllTables();

        if (!StringUtils.isBlank(AppUtils.getAppFolder())) {
            File file = new File(AppUtils.getAppFolder());
            if (file != null) {
                deleteRecursive(file);
            }
        }
    }

    /**
     * Depth first: contents go before their directory because File.delete only removes empty
     * directories. A listFiles result of null is treated like an empty directory. Failed deletes
     * are ignored, and a path that is neither file nor directory is left alone.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] dirContents = fileOrDirectory.listFiles();
            if (dirContents == null || dirContents.length == 0) {
                fileOrDirectory.delete();
            } else {
                for (int i = 0; i < dirContents.length; i++) {
                    deleteRecursive(dirContents[i]);
                }
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Reads by position: msg_id, title, text, is_read, time, newest first by the time text. Null
     * when the database is closed or the query throws.
     */
    public static List<FileInfo> getMessages() {
        openDatabase();
        if (db != null && db.isOpen()) {
            String sql = "SELECT * FROM message ORDER BY time DESC";
            List<FileInfo> result = null;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                result = new ArrayList<FileInfo>();
                while (cursor.moveToNext()) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.msgId = cursor.getString(0);
                    fileInfo.title = cursor.getString(1);
                    fileInfo.text = cursor.getString(2);
                    fileInfo.isRead = cursor.getInt(3);
                    fileInfo.time = cursor.getString(4);
                    result.add(fileInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * The time is taken from DataUtil.getCurrentTime at insert, not from msg. A null msg returns
     * false before any statement is compiled.
     */
    public static boolean addMessage(FileInfo msg) {
        openDatabase();

        if (msg != null) {
            SQLiteStatement statement = db.compileStatement("insert into message(msg_id, title, text, is_read, time) values(?,?,?,?,?) ");
            try {
                bindNullableString(statement, 1, msg.msgId);
                bindNullableString(statement, 2, msg.title);
                bindNullableString(statement, 3, msg.text);
                statement.bindLong(4, msg.isRead);
                bindNullableString(statement, 5, DataUtil.getCurrentTime());
                statement.executeInsert();
            } catch (SQLException e) {
                Logger.logError(TAG, "addMessage: " + e.toString());
                return false;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
            ListenerRegistry.notifyListeners("message");
            return true;
        } else {
            return false;
        }

    }

    /**
     * Listeners are notified only when the update does not throw; a msgId with no row still
     * triggers the notification.
     */
    public static void updateMessageStatus(String msgId, int isRead) {
        openDatabase();

        SQLiteStatement statement = db.compileStatement("update message set is_read = ? where msg_id = ?");

        try {
            statement.bindLong(1, isRead);
            bindNullableString(statement, 2, msgId);
            statement.execute();
        } catch (SQLException e) {
            Logger.logError(TAG, "updateMessageStatus: " + e.toString());
            return;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        ListenerRegistry.notifyListeners("message");
    }

    /**
     * Same rule as updateMessageStatus: notification follows any delete that does not throw, even
     * one matching no row.
     */
    public static void deleteMessage(String msgId) {
        openDatabase();
        SQLiteStatement statement = db.compileStatement("delete from message where msg_id = ?");
        try {
            bindNullableString(statement, 1, msgId);
            statement.execute();

        } catch (SQLException e) {
            Logger.logError(TAG, "deleteMessage: " + e.toString());
            return;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        ListenerRegistry.notifyListeners("message");
    }


}
