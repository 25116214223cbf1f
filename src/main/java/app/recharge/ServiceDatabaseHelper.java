/*
 * Keeps a local SQLite cache in six tables, all created in onCreate and dropped and recreated
 * whenever the version changes. Insert methods add rows, clear methods empty a whole table, and
 * query methods return Cursors that the caller must close. Every value is passed in as a String,
 * and SQLite column affinity converts numeric text in INTEGER and REAL columns. The rate lookups
 * also accept rows whose TYPE or OID is -1, and put the exact match first.
 */
package app.recharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ServiceDatabaseHelper extends SQLiteOpenHelper {
    public ServiceDatabaseHelper(Context context) {
        // Stored as file sbs_pro at schema version 2, so a database at version 1 goes through
        // onUpgrade.
        super(context, "sbs_pro", null, 2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every cached row is lost on upgrade. A table added to onCreate must also be dropped
        // here, or recreating it fails because it already exists.
        db.execSQL("DROP TABLE IF EXISTS services");
        db.execSQL("DROP TABLE IF EXISTS airport");
        db.execSQL("DROP TABLE IF EXISTS modes");
        db.execSQL("DROP TABLE IF EXISTS rates");
        db.execSQL("DROP TABLE IF EXISTS numbers");
        db.execSQL("DROP TABLE IF EXISTS notice");
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table services (ID INTEGER PRIMARY KEY AUTOINCREMENT,TITLE TEXT, LOGO TEXT, TYPE INTEGER,STATUS INTEGER, REQUIRED_PIN INTEGER,REQUIRED_NID INTEGER,REQUIRED_NIDNAME INTEGER,CID INTEGER,CATID INTEGER,ASET TEXT,OPT_TYPE INTEGER,NSET TEXT)");
        db.execSQL("create table airport (ID INTEGER PRIMARY KEY AUTOINCREMENT,CITYNAME TEXT,CITYCODE TEXT,AIRPORT TEXT)");
        db.execSQL("create table modes(ID INTEGER PRIMARY KEY AUTOINCREMENT,MODE_ID INTEGER,MODE_NAME TEXT,SERVICE_ID INTEGER)");
        // A TYPE or OID of -1 marks a row that the rate queries accept for any type or operator.
        db.execSQL("create table rates(ID INTEGER PRIMARY KEY AUTOINCREMENT,SERVICE_ID INTEGER,TYPE INTEGER,PREFIX TEXT,RATE REAL,COMMISSION REAL,MINCOMMISSION REAL,MAXCOMMISSION REAL,CHARGE REAL,MINCHARGE REAL,MAXCHARGE REAL,STATUS INTEGER,NAME TEXT,CID INTEGER,OID INTEGER,OP_NAME TEXT,TYPE_NAME TEXT)");
        db.execSQL("create table numbers(ID INTEGER PRIMARY KEY AUTOINCREMENT,NUMBER TEXT)");
        db.execSQL("create table notice(ID INTEGER PRIMARY KEY AUTOINCREMENT,TIME TEXT,SUBJECT TEXT,MESSAGE TEXT,NOTICE_ID TEXT,NOTICE_STATUS TEXT)");
    }

    public boolean insertService(String title, String logo, String type, String status, String required_pin, String required_nid, String required_nidname, String CID, String CATID, String ASET, String OPT_TYPE, String NSET) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("TITLE", title);
        contentValues.put("LOGO", logo);
        contentValues.put("TYPE", type);
        contentValues.put("STATUS", status);
        contentValues.put("REQUIRED_PIN", required_pin);
        contentValues.put("REQUIRED_NID", required_nid);
        contentValues.put("REQUIRED_NIDNAME", required_nidname);
        contentValues.put("CID", CID);
        contentValues.put("CATID", CATID);
        contentValues.put("ASET", ASET);
        contentValues.put("OPT_TYPE", OPT_TYPE);
        contentValues.put("NSET", NSET);
        // insert returns -1 on failure instead of throwing, and that becomes false.
        long result = db.insert("services", null, contentValues);
        // Closing here also ends any Cursor still open from this helper's queries. The next
        // getWritableDatabase call reopens the database.
        db.close();
        if (result == -1) {
            return false;
        }
        return true;
    }

    public boolean insertNotice(String time, String subject, String message, String noticeid, String noticeStatus) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("TIME", time);
        contentValues.put("SUBJECT", subject);
        contentValues.put("MESSAGE", message);
        contentValues.put("NOTICE_ID", noticeid);
        contentValues.put("NOTICE_STATUS", noticeStatus);
        if (db.insert("notice", null, contentValues) == -1) {
            return false;
        }
        return true;
    }

    public void toggleNoticeStatus(String noticeid, String noticeStatus) {
        SQLiteDatabase db = getWritableDatabase();
        String newStatus = "1";
        // Flips the status: 0 becomes 1 and any other number becomes 0. Non-numeric text throws
        // NumberFormatException before anything is written.
        if (Integer.parseInt(noticeStatus) != 0) {
            newStatus = "0";
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("NOTICE_STATUS", newStatus);
        // Updates every row with this NOTICE_ID; if none matches, nothing changes.
        db.update("notice", contentValues, "NOTICE_ID=?", new String[]{String.valueOf(noticeid)});
    }

    public Cursor getNotices() {
        // The CAST makes the order numeric. As text, "9" would sort above "10"; as integers, 10
        // comes first.
        return getWritableDatabase().rawQuery("SELECT * FROM notice ORDER BY CAST(NOTICE_ID AS INTEGER) DESC", null);
    }

    public void clearModes() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM modes");
        db.close();
    }

    public boolean insertMode(String mode_id, String mode_name, String service_id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("MODE_ID", mode_id);
        contentValues.put("MODE_NAME", mode_name);
        contentValues.put("SERVICE_ID", service_id);
        long result = db.insert("modes", null, contentValues);
        db.close();
        if (result == -1) {
            return false;
        }
        return true;
    }

    public Cursor getModesByService(String service_id) {
        // SERVICE_ID has INTEGER affinity, so a bound text argument such as "3" is compared as the
        // number 3.
        return getWritableDatabase().rawQuery("SELECT MODE_ID,MODE_NAME FROM modes WHERE SERVICE_ID=?", new String[]{String.valueOf(service_id)});
    }

    public Cursor getServiceNsetByType(String type) {
        return getWritableDatabase().rawQuery("SELECT NSET FROM services WHERE TYPE=?", new String[]{String.valueOf(type)});
    }

    public void clearRates() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM rates");
        db.close();
    }

    public boolean insertRate(String service_id, String type, String prefix, String rate, String commission, String min_commission, String max_commission, String charge, String min_charge, String max_charge, String status, String name, String cid, String oid, String op_name, String type_name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SERVICE_ID", service_id);
        contentValues.put("TYPE", type);
        contentValues.put("PREFIX", prefix);
        contentValues.put("RATE", rate);
        contentValues.put("COMMISSION", commission);
        contentValues.put("MINCOMMISSION", min_commission);
        contentValues.put("MAXCOMMISSION", max_commission);
        contentValues.put("CHARGE", charge);
        contentValues.put("MINCHARGE", min_charge);
        contentValues.put("MAXCHARGE", max_charge);
        contentValues.put("STATUS", status);
        contentValues.put("NAME", name);
        contentValues.put("CID", cid);
        contentValues.put("OID", oid);
        contentValues.put("OP_NAME", op_name);
        contentValues.put("TYPE_NAME", type_name);
        long result = db.insert("rates", null, contentValues);
        db.close();
        if (result == -1) {
            return false;
        }
        return true;
    }

    public void clearServices() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM services");
        db.close();
    }

    public Cursor getServiceTitlesByType(String type) {
        return getWritableDatabase().rawQuery("SELECT TITLE FROM services WHERE TYPE=?", new String[]{String.valueOf(type)});
    }

    public Cursor getServiceDetailsByType(String type) {
        return getWritableDatabase().rawQuery("SELECT REQUIRED_PIN,REQUIRED_NID,REQUIRED_NIDNAME,ASET,CATID,CID,LOGO FROM services WHERE TYPE=?", new String[]{String.valueOf(type)});
    }

    public Cursor getRateDetails(String serviceId, String type, String prefix, String cid, String oid) {
        // Example: for type 2 and operator 7, rows with TYPE 2 or -1 and OID 7 or -1 all match.
        // When ids are non-negative, the descending sort puts 2 before -1 and 7 before -1. LIMIT 1
        // therefore returns the most specific row, while PREFIX and CID must match exactly.
        return getWritableDatabase().rawQuery("SELECT RATE, COMMISSION, CHARGE, STATUS,MINCOMMISSION,MAXCOMMISSION,MINCHARGE,MAXCHARGE FROM rates WHERE SERVICE_ID=? AND (TYPE=? OR TYPE='-1') AND PREFIX=? AND CID=? AND (OID=? OR OID='-1') ORDER BY TYPE DESC, OID DESC LIMIT 1", new String[]{String.valueOf(serviceId), String.valueOf(type), String.valueOf(prefix), String.valueOf(cid), String.valueOf(oid)});
    }

    public Cursor getRatePrefixes(String serviceId, String type) {
        // Returns one row per matching rate, so the same prefix can appear more than once.
        return getWritableDatabase().rawQuery("SELECT PREFIX FROM rates WHERE SERVICE_ID=? AND (TYPE=? OR TYPE='-1')", new String[]{String.valueOf(serviceId), String.valueOf(type)});
    }

    public Cursor getRate(String serviceId, String type, String prefix) {
        // The same fallback as getRateDetails, but over SERVICE_ID, TYPE and PREFIX only.
        return getWritableDatabase().rawQuery("SELECT RATE, COMMISSION, CHARGE, STATUS,MINCOMMISSION,MAXCOMMISSION,MINCHARGE,MAXCHARGE FROM rates WHERE SERVICE_ID=? AND (TYPE=? OR TYPE='-1') AND PREFIX=? ORDER BY TYPE DESC LIMIT 1", new String[]{String.valueOf(serviceId), String.valueOf(type), String.valueOf(prefix)});
    }

    public Cursor getAllRates() {
        return getWritableDatabase().rawQuery("SELECT SERVICE_ID, TYPE, PREFIX, RATE, COMMISSION, CHARGE, STATUS, NAME,OP_NAME,TYPE_NAME FROM rates", null);
    }

    public Cursor getAllServices() {
        return getWritableDatabase().rawQuery("SELECT TITLE, TYPE, STATUS, CID, CATID, OPT_TYPE, LOGO FROM services", null);
    }

    public Cursor getServicesByCategory(String catid, String appcatid) {
        // Returns services in either of the two category ids; passing the same id twice works like
        // a single filter.
        return getWritableDatabase().rawQuery("SELECT TITLE, TYPE FROM services WHERE CATID=? OR CATID=?", new String[]{String.valueOf(catid), String.valueOf(appcatid)});
    }

    public boolean insertNumber(String number) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NUMBER", number);
        long result = db.insert("numbers", null, contentValues);
        db.close();
        if (result == -1) {
            return false;
        }
        return true;
    }

    public void clearNumbers() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM numbers");
        db.close();
    }

    public Cursor getNumbers() {
        // There is no ORDER BY, so SQLite does not guarantee the row order.
        return getWritableDatabase().rawQuery("SELECT NUMBER FROM numbers", null);
    }

    public void deleteNumber(String number) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row that holds this number, duplicates included.
        db.execSQL("DELETE FROM numbers WHERE NUMBER=?", new Object[]{String.valueOf(number)});
        db.close();
    }
}
