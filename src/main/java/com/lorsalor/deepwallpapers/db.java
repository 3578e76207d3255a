/*
 * SQLite helper over the walls.db file holding one table of two text columns, ID and URI, with
 * insert, full scan, delete by ID and an ID membership test. getAlldata returns an open cursor
 * that the caller must close, as the activity does once it has copied the rows out.
 */
package com.lorsalor.deepwallpapers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class db extends SQLiteOpenHelper {
    public static final String DB_name = "walls.db";
    public static final String tb_name = "walls_tb";
    public static final String col0 ="ID";
    public static final String col1 ="URI";


    public db(@Nullable Context context) {
        // The schema version is fixed at 1, so onUpgrade, which drops the table with all its rows
        // and recreates it, runs only if this number is raised.
        super(context, DB_name, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //EX: create table tb_name(ID ,URI );
        sqLiteDatabase.execSQL("create table "+tb_name+"("+col0+" TEXT "+","+col1+" TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " +tb_name);
        onCreate(sqLiteDatabase);
    }


    public boolean insertdata(String dis, String cover){

        SQLiteDatabase dbl = this.getWritableDatabase();
        ContentValues cv  = new ContentValues();
        //reference col0
        cv.put(col0, dis);
        cv.put(col1, cover);

        long result = dbl.insert(tb_name,null,cv);
        // insert returns -1 when SQLite rejects the row, reported here as false; any other value
        // is the new row id.
        if(result == -1){
            return false;
        }else{
            return true;
        }

    }

    public Cursor getAlldata(){
        SQLiteDatabase dbl = this.getWritableDatabase();
        Cursor res = dbl.rawQuery("select * from "+tb_name,null);
        return res;


    }

    public int Deletdata(String name){
        SQLiteDatabase dbl = this.getWritableDatabase();
        // The name is bound as a parameter and matched exactly against ID; the result is the
        // number of rows removed, 0 when none match.
        return dbl.delete(tb_name,"ID = ?",new String[]{name});
    }
    /**
     * Reads every row and compares column 0 with equals, continuing past a match; an empty table
     * gives false.
     */
    public boolean hasRow(String id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from "+tb_name,null);
        boolean found = false;
        while (res.moveToNext()){
            if(res.getString(0).equals(id)){found = true;}
        }
        res.close();
        return found;
    }


}
