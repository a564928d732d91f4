/*
 * Stores learned IR remote key codes in a local SQLite table, one row per key, with the code kept
 * as a blob. Each row is identified by chip id, room id, appliance position, appliance type and
 * key name. Rows are added with addIRDevice, read back with getIRDeviceKeyValue or getUUID,
 * overwritten with updateIRDeviceKeyValue and probed with isKeyValueExists. The schema does not
 * make that combination unique, so the lookups return the value from the last matching row the
 * cursor visits.
 */
package com.galletra.onecontrol.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static String DB_NAME="OC_IR_BLASTER";
    private static String TABLE_IR_BLASTER="IR_BLASTER";

    /**
     * Raising this value makes onUpgrade drop the table, which erases every stored key code.
     */
    private static final int DB_VERSION=1;

    public static final String ROW_ID="row_id";
    public static final String ROOM_ID="room_id";
    public static final String CHIP_ID="chip_id";
    public static final String APPLIANCE_POS="appliance_pos";
    public static final String APPLIANCE_TYPE="appliance_type";
    public static final String KEY_NAME="key_name";
    public static final String KEY_VALUE="key_value";

    public DatabaseHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String CREATE_TABLE_IR_BLASTER="CREATE TABLE "+TABLE_IR_BLASTER+"("
                +ROW_ID+" INTEGER PRIMARY KEY,"+ROOM_ID+" TEXT,"+CHIP_ID+" TEXT,"+APPLIANCE_POS+" TEXT,"+APPLIANCE_TYPE+" TEXT,"+KEY_NAME+" TEXT,"+KEY_VALUE+" BLOB"+")";
        db.execSQL(CREATE_TABLE_IR_BLASTER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1)
    {
        // The table is recreated empty on upgrade; no rows are carried over.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_IR_BLASTER);
        onCreate(db);
    }

    /**
     * Adds a new row on every call, even when a row with the same chip, room, position, type and
     * key name already exists. SQLiteDatabase.insert reports a failure by returning -1 rather than
     * throwing.
     */
    public void addIRDevice(IRAppliancesModel irAppliancesModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ROOM_ID,irAppliancesModel.getRoomId());
            cv.put(CHIP_ID,irAppliancesModel.getChipID());
            cv.put(APPLIANCE_POS,irAppliancesModel.getAppliance_no());
            cv.put(APPLIANCE_TYPE,irAppliancesModel.getAppliance_type());
            cv.put(KEY_NAME,irAppliancesModel.getKey_name());
            cv.put(KEY_VALUE,irAppliancesModel.getValue());
            db.insert(TABLE_IR_BLASTER,null,cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Returns null when no row matches. With several matches the loop keeps overwriting keyValue,
     * so the last row visited wins.
     */
    public byte[] getIRDeviceKeyValue(String chip_id,String keyname,String room_id,String appliance_pos,String appliance_type)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        byte[] keyValue = null;
        Cursor res = db.query(TABLE_IR_BLASTER,new String[]{KEY_VALUE},CHIP_ID+"=? AND "+KEY_NAME+"=? AND "+
                ROOM_ID+"=? AND "+APPLIANCE_POS+"=? AND "+APPLIANCE_TYPE+"=?",new String[]{chip_id,keyname,room_id,appliance_pos,appliance_type},
                null,null,null,null);
        if (res!=null)
        {
            if (res.moveToFirst()) {
                do {
                    keyValue=res.getBlob(0);

                } while (res.moveToNext());
            }
            res.close();
        }
        return keyValue;
    }

    /**
     * Returns the chip id stored for a room and appliance position, or null if there is none. When
     * several rows share that pair, the last row visited supplies the value.
     */
    public String getUUID(String roomid,String applpos)
    {

        SQLiteDatabase db = this.getReadableDatabase();
        String keyValue = null;
        Cursor res = db.query(TABLE_IR_BLASTER,new String[]{CHIP_ID},ROOM_ID+"=? AND "+APPLIANCE_POS+"=?",new String[]{roomid,applpos},
                null,null,null,null);
        if (res!=null)
        {
            if (res.moveToFirst()) {
                do {
                    keyValue=res.getString(0);

                } while (res.moveToNext());
            }
            res.close();
        }
        return keyValue;
    }

    /**
     * The key name is used only in the WHERE clause and is not put into the values, so it stays
     * unchanged. The other identifying columns are rewritten with the same values they were
     * matched on, so only key_value really changes. Every matching row is updated, and nothing is
     * inserted when no row matches.
     */
    public void updateIRDeviceKeyValue(String chip_id,String room_id,String appliance_pos,String appliance_type,String keyname,byte[] keyvalue)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ROOM_ID,room_id);
        cv.put(CHIP_ID,chip_id);
        cv.put(APPLIANCE_POS,appliance_pos);
        cv.put(APPLIANCE_TYPE,appliance_type);
        cv.put(KEY_VALUE,keyvalue);
        db.update(TABLE_IR_BLASTER,cv,CHIP_ID+"=? AND "+KEY_NAME+"=? AND "+
                ROOM_ID+"=? AND "+APPLIANCE_POS+"=? AND "+APPLIANCE_TYPE+"=?",new String[]{chip_id,keyname,room_id,appliance_pos,appliance_type});
        db.close();
    }

    /**
     * With isInitialCall true it reports whether a non-empty stored code exists for this key name
     * and chip; with false it reports whether an empty one exists. Any exception is swallowed and
     * reads as false.
     */
    public boolean isKeyValueExists(String uuid,String key_name,boolean isInitialCall)
    {
        boolean b_check = false;
        Cursor res = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try
        {
            if (isInitialCall)
            {
                // A row whose key_value is NULL matches neither query, because a comparison with
                // NULL is never true in SQL.
                res = db.rawQuery("SELECT * FROM "+TABLE_IR_BLASTER+" WHERE "+KEY_VALUE+"!=''"+
                                " AND "+KEY_NAME+"=?"+" AND "+CHIP_ID+"=?",
                        new String[]{key_name, uuid});
            }
            else
            {
                res = db.rawQuery("SELECT * FROM "+TABLE_IR_BLASTER+" WHERE "+KEY_VALUE+"=''"+
                                " AND "+KEY_NAME+"=?"+" AND "+CHIP_ID+"=?",
                        new String[]{key_name, uuid});
            }
            if (res!=null)
            {
                b_check = res.getCount() > 0;
                res.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return b_check;
    }
}
