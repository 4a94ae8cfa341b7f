/*
 * Keeps counters in SQLite across three linked tables, all keyed by the counter id. Counter holds
 * each item's text, date, remove flag and list position. First holds the start date, and Reseted
 * holds one row per reset. addData, updateItem, undo, removeItem and restoreData keep those tables
 * in step, and getDates reads First and Reseted into the ascending series that CalendarView draws.
 * Two other tables store a single Google account and a first-run flag. The write methods close the
 * database, so readers open it again before they query.
 */
package com.minetia.counter.GlobalFunction;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHandler extends SQLiteOpenHelper{
    
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade with the stored version.
     */
    private static final int DATABASE_VERSION = 5;
    
    private static final String DATABASE_NAME = "Counter";
    private static final String DATABASE_NAME_FIRST = "First";
    private static final String DATABASE_NAME_RESETED = "Reseted";
    private static final String FIRST_TABLE = "first_tabel";
    private static final String GOOGLE = "google";
    
    /**
     * This initializer runs after the super constructor, so opening here already triggers onCreate
     * or onUpgrade.
     */
    SQLiteDatabase db = this.getReadableDatabase();
    
    public DatabaseHandler(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
	// All CREATE statements use IF NOT EXISTS, so this repeat call leaves existing tables and rows
	// alone.
	onCreate(db);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL("CREATE TABLE IF NOT EXISTS "+FIRST_TABLE+"(first INTEGER)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS "+GOOGLE+"(id VARCHAR, picture TEXT,name VARCHAR)");
    	// Column order matters to the readers below: id 0, id_u 1, content 2, date 3, remove 4,
    	// position 5.
    	db.execSQL("CREATE TABLE IF NOT EXISTS "+DATABASE_NAME+"(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,id_u INTEGER, content text(40), date long, remove INTEGER, position INTEGER DEFAULT null)");
    	// First and Reseted share a layout: id 0, id_u 1, date 2, remove 3.
    	db.execSQL("CREATE TABLE IF NOT EXISTS "+DATABASE_NAME_FIRST+"(id INTEGER NOT NULL,id_u INTEGER, date long, remove INTEGER)");
    	db.execSQL("CREATE TABLE IF NOT EXISTS "+DATABASE_NAME_RESETED+"(id INTEGER NOT NULL,id_u INTEGER, date long, remove INTEGER)");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("CREATE TABLE IF NOT EXISTS "+GOOGLE+"(id VARCHAR, picture TEXT,name VARCHAR)");
    	if( oldVersion < 4){
    		db.execSQL("ALTER TABLE "+DATABASE_NAME+" ADD COLUMN position INTEGER DEFAULT null");
    	}
    }
    
    /**
     * Clearing the table first leaves it holding at most one account. Android's bindString throws
     * IllegalArgumentException on a null argument.
     */
    public void loginGoogle(String id, String picture, String name){
    	logoutGoogle();
    	SQLiteDatabase db =this.getWritableDatabase();
    	String sql = "INSERT INTO "+GOOGLE+" (id, picture, name) VALUES(?,?,?)";
    	SQLiteStatement insertStmt = db.compileStatement(sql);
    	insertStmt.clearBindings();
    	insertStmt.bindString(1, id);
    	insertStmt.bindString(2, picture);
    	insertStmt.bindString(3, name);
    	insertStmt.executeInsert();
    }
    
    public void logoutGoogle(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	String sql = "DELETE FROM "+GOOGLE;
    	db.execSQL(sql);
    }
    
    /**
     * Reads the last row in cursor order and returns null when the table is empty.
     */
    public GoogleUser getGoogleUser(){
    	GoogleUser user = null;
    	String id;
    	String picture;
    	String	name;
    	// Select All Query
    	SQLiteDatabase db = this.getReadableDatabase();
    	String selectQuery = "SELECT * FROM "+GOOGLE;
    	Cursor cursor  = db.rawQuery(selectQuery, null);
    	if(cursor != null && cursor.moveToLast()){
    		id = cursor.getString(0);
    		picture = cursor.getString(1);
    		name = cursor.getString(2);
    		user = new GoogleUser(id,picture,name);
    	}
    	cursor.close();
    return user;
    }
    
    /**
     * Deletes before inserting, so the table keeps exactly one flag row.
     */
    public void firstTime(int f){
    	SQLiteDatabase db =this.getWritableDatabase();
    	String sql = "INSERT INTO "+FIRST_TABLE+" (first) VALUES(?)";
    	String delete = "Delete from "+FIRST_TABLE;
    	db.execSQL(delete);
    	SQLiteStatement insertStmt = db.compileStatement(sql);
    	insertStmt.clearBindings();
    	insertStmt.bindLong(1, f);
    	insertStmt.executeInsert();
    }
    
    /**
     * Walks backwards, so value ends as the first row's value. The result is false only when that
     * value is 1, and true for an empty table or any other value.
     */
    public boolean IsFirstTime(){
    	int value = 0;
    	boolean result = true;
    	SQLiteDatabase db = this.getReadableDatabase();
    	String selectQuery = "SELECT * FROM "+FIRST_TABLE;
    	Cursor cursor  = db.rawQuery(selectQuery, null);
    	if(cursor != null && cursor.moveToLast()){
    		do{
    			value = cursor.getInt(0);
    		}while(cursor.moveToPrevious());
    	}
    	cursor.close();
    	if(value == 1){
    		result = false;
    	}
    return result;
    }
    
    /**
     * Changes the date in Counter and First for the same id. Reset rows keep their dates.
     */
    public void updateData(String content, long time, int id){
        ContentValues args = new ContentValues();
        args.put("content", content);
        args.put("date", time);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(DATABASE_NAME, args, "id="+id, null);
        ContentValues args2 = new ContentValues();
        args2.put("date", time);
        db.update(DATABASE_NAME_FIRST, args2, "id="+id, null);
        db.close();
    }

    /**
     * getData sorts on this column, and SQLite puts NULL positions first.
     */
    public void updatePosition(int id, int position){
        ContentValues args = new ContentValues();
        args.put("position", position);
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(DATABASE_NAME, args, "id="+id, null);
        db.close();
    }
    
    /**
     * Stores a new counter with remove 0 and id_u -1, then a First row that starts on the same
     * date.
     */
    public void addData(String content, long date){
        SQLiteDatabase db =this.getWritableDatabase();
        String sql = "INSERT INTO "+DATABASE_NAME+" (content,date,remove,id_u) VALUES(?,?,?,?)";
        SQLiteStatement insertStmt = db.compileStatement(sql);
        insertStmt.clearBindings();
        insertStmt.bindString(1, content);
        insertStmt.bindLong(2, date);
        insertStmt.bindLong(3, 0);
        insertStmt.bindLong(4, -1);
        insertStmt.executeInsert();
        String sqlFirst = "INSERT INTO "+DATABASE_NAME_FIRST +"  (id,date,remove,id_u) VALUES(?,?,?,?)";
        SQLiteStatement insertStmtFirst = db.compileStatement(sqlFirst);
        insertStmtFirst.clearBindings();
        // Must run after the Counter insert: getLastId then returns the id that AUTOINCREMENT has
        // just assigned, which links the two rows.
        insertStmtFirst.bindLong(1, getLastId());
        insertStmtFirst.bindLong(2, date);
        insertStmtFirst.bindLong(3, 0);
        insertStmtFirst.bindLong(4, -1);
        insertStmtFirst.executeInsert();
        db.close(); 
    }
    
    /**
     * Includes removed rows and lists them in reverse cursor order.
     */
    public ArrayList<IdDate> getFirst(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQueryFirst = "SELECT * FROM "+DATABASE_NAME_FIRST;
        ArrayList<IdDate> dataArray = new ArrayList<IdDate>();
        Cursor cursor  = db.rawQuery(selectQueryFirst, null);
        if(cursor != null && cursor.moveToLast()){
            do{
                // The cursor order is id, id_u, date, remove, while IdDate takes id, date, id_u,
                // remove.
                IdDate data = new IdDate(cursor.getInt(0), cursor.getLong(2),cursor.getInt(1), cursor.getInt(3));
                dataArray.add(data);
            }while(cursor.moveToPrevious());
        }
        cursor.close();
        return dataArray;
    }
    
    public ArrayList<IdDate> getReseted(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQueryReseted = "SELECT * FROM "+DATABASE_NAME_RESETED;
        ArrayList<IdDate> dataArray = new ArrayList<IdDate>();
        Cursor cursor  = db.rawQuery(selectQueryReseted, null);
        if(cursor != null && cursor.moveToLast()){
            do{
                IdDate data = new IdDate(cursor.getInt(0),cursor.getLong(2), cursor.getInt(1), cursor.getInt(3));
                dataArray.add(data);
            }while(cursor.moveToPrevious());
        }
        cursor.close();
        return dataArray;
    }
    
    @SuppressLint("UseSparseArrays")
    public Map<Integer, MyMap> getData(){
	SQLiteDatabase db = this.getReadableDatabase();
	String selectQuery = "SELECT * FROM "+DATABASE_NAME + " where remove = 0 order by position ";
	Cursor cursor  = db.rawQuery(selectQuery, null);
	Map<Integer, MyMap> myMap = new HashMap<Integer, MyMap>();
	int i =0;
	if(cursor !=null && cursor.moveToFirst()){
	    do{
		myMap.put(i, new MyMap(cursor.getInt(0),cursor.getString(2), cursor.getLong(3),cursor.getInt(1), cursor.getInt(4)));
		i++;
	    } while(cursor.moveToNext());
	}
	cursor.close();
	return myMap;
    }
    
    @SuppressLint("UseSparseArrays")
    public Map<Integer, MyMap> getDataCounter(){
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM "+DATABASE_NAME;
        Cursor cursor  = db.rawQuery(selectQuery, null);
        Map<Integer, MyMap> myMap = new HashMap<Integer, MyMap>();
        int i =0;
        if(cursor !=null && cursor.moveToLast()){
            do{
                myMap.put(i, new MyMap(cursor.getInt(0),cursor.getString(2), cursor.getLong(3),cursor.getInt(1), cursor.getInt(4)));
                i++;
            } while(cursor.moveToPrevious());
        }
        cursor.close();
        return myMap;
    }
    
    /**
     * Returns 0 when Counter is empty.
     */
    public int getLastId(){    
	String selectQuery = "SELECT id from "+DATABASE_NAME+" order by id DESC limit 1";
	int id = 0;
	Cursor cursor  = this.getReadableDatabase().rawQuery(selectQuery, null);
	if(cursor != null && cursor.moveToFirst()){
		id = cursor.getInt(0);
	}
	cursor.close();
	return id;
    }
    
    /**
     * Replaces the contents of all three tables with the given lists. It keeps each id, so First
     * and Reseted rows stay linked to their counters. Every row is stored with remove 0, and
     * position stays unset, so it is NULL.
     */
    public void restoreData(ArrayList<MyMap> data, ArrayList<IdDate> first, ArrayList<IdDate> reseted){
        int i = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQueryData = "Delete from "+DATABASE_NAME;
        String deleteQueryFirst = "Delete from "+DATABASE_NAME_FIRST;
        String deleteQueryReseted = "Delete from "+DATABASE_NAME_RESETED;
        db.execSQL(deleteQueryData);
        db.execSQL(deleteQueryFirst);
        db.execSQL(deleteQueryReseted);
        
        for (i=0; i < data.size(); i++){
            String sql = "INSERT INTO "+DATABASE_NAME+" (id,content,date,remove,id_u) VALUES(?,?,?,?,?)";
            SQLiteStatement insertStmt = db.compileStatement(sql);
            insertStmt.clearBindings();
            insertStmt.bindLong(1, data.get(i).getId());
            String content;
            try {
            	// Decodes percent-escapes, for example "a%20b" becomes "a b". When decoding
            	// throws, the raw text is stored instead.
            	content = URLDecoder.decode(data.get(i).getContent());
            } catch (IllegalArgumentException e) {
            	content = data.get(i).getContent();
            }
            insertStmt.bindString(2, content);
            insertStmt.bindLong(3, data.get(i).getTime());
            insertStmt.bindLong(4, 0);
            insertStmt.bindLong(5, data.get(i).getId_u());
            insertStmt.executeInsert();
        }
        
        for(i = 0; i < first.size(); i++){
            String sqlFirst = "INSERT INTO "+DATABASE_NAME_FIRST +"  (id,date,remove,id_u) VALUES(?,?,?,?)";
            SQLiteStatement insertStmtFirst = db.compileStatement(sqlFirst);
            insertStmtFirst.clearBindings();
            insertStmtFirst.bindLong(1, first.get(i).getId());
            insertStmtFirst.bindLong(2, first.get(i).getDate());
            insertStmtFirst.bindLong(3, 0);
            insertStmtFirst.bindLong(4, first.get(i).getId_u());
            insertStmtFirst.executeInsert();
        }
        
        for(i = 0; i < reseted.size(); i++){
            String insertQueryReseted = "INSERT INTO "+DATABASE_NAME_RESETED+" (id,date, id_u, remove) VALUES (?,?,?,?)";
            SQLiteStatement insertStmtReseted = db.compileStatement(insertQueryReseted);
            insertStmtReseted.clearBindings();
            insertStmtReseted.bindLong(1, reseted.get(i).getId());
            insertStmtReseted.bindLong(2, reseted.get(i).getDate());
            insertStmtReseted.bindLong(3, reseted.get(i).getId_u());
            insertStmtReseted.bindLong(4, 0);
            insertStmtReseted.executeInsert();
        }
        db.close();
    }

	/**
	 * REPLACE removes the row with this id and inserts a new one, so its position becomes NULL. It
	 * also appends a reset row at the new date.
	 */
	public void updateItem(Integer id, String title, long date, Integer id_u) {
		SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT OR REPLACE INTO "+DATABASE_NAME+" (id,content,date,remove,id_u) VALUES(?,?,?,?,?)";
        SQLiteStatement insertStmt = db.compileStatement(sql);
        insertStmt.clearBindings();
        
        insertStmt.bindLong(1, id);
        insertStmt.bindString(2, title);
        insertStmt.bindLong(3, date);
        insertStmt.bindLong(4, 0);
        insertStmt.bindLong(5, id_u);
        insertStmt.executeInsert();
        
        String insertQueryReseted = "INSERT INTO "+ DATABASE_NAME_RESETED +" (id,date, id_u, remove) VALUES (?,?,?,?)";
        SQLiteStatement insertStmtReseted = db.compileStatement(insertQueryReseted);
        insertStmtReseted.clearBindings();
        insertStmtReseted.bindLong(1, id);
        insertStmtReseted.bindLong(2, date);
        insertStmtReseted.bindLong(3, id_u);
        insertStmtReseted.bindLong(4, 0);
        insertStmtReseted.executeInsert();
        
		db.close();    
	}
	
	/**
	 * Puts undoDate back on the counter and deletes the reset row whose date equals currentDate
	 * exactly. Every matching row is removed.
	 */
	public void undo(Integer id, String title, long undoDate, long currentDate, Integer id_u) {
		SQLiteDatabase db = this.getWritableDatabase();
        String sql = "INSERT OR REPLACE INTO "+DATABASE_NAME+" (id,content,date,remove,id_u) VALUES(?,?,?,?,?)";
        SQLiteStatement insertStmt = db.compileStatement(sql);
        insertStmt.clearBindings();
        insertStmt.bindLong(1, id);
        insertStmt.bindString(2, title);
        insertStmt.bindLong(3, undoDate);
        insertStmt.bindLong(4, 0);
        insertStmt.bindLong(5, id_u);
        insertStmt.executeInsert();
        
        String deleteQueryReseted = "DELETE FROM "+ DATABASE_NAME_RESETED +" where id = '"+id+"' and date = '"+currentDate+ "'";
        db.execSQL(deleteQueryReseted);
		db.close();    
	}


	/**
	 * Soft-deletes by setting remove to 1 in all three tables. The rows stay for getDataCounter,
	 * getFirst and getReseted.
	 */
	public void removeItem(int id){
	    String updateQuery = "Update "+DATABASE_NAME+" SET remove = '1' where id ='"+id+"'";
	    String updateQueryFirst = "Update "+DATABASE_NAME_FIRST +"  SET remove = '1' where id ='"+id+"'";
	    String updateQueryReseted = "Update "+DATABASE_NAME_RESETED +"  SET remove = '1' where id ='"+id+"'";
	    SQLiteDatabase db = this.getWritableDatabase();
	    db.execSQL(updateQuery);
	    db.execSQL(updateQueryFirst);
	    db.execSQL(updateQueryReseted);
	    db.close();
	}

    public Long[] getDates(int id){
    	ArrayList<Long> arr = new ArrayList<Long>();
    	String selectQueryFirst = "SELECT "+DATABASE_NAME_FIRST+".date from "+DATABASE_NAME_FIRST +"  WHERE "+DATABASE_NAME_FIRST+".id = " + id;
    	// first stays 0 when the counter has no First row. When there are several rows, the last
    	// one read wins.
    	long first = 0, last;
    	// The write methods close the database that this field opened.
    	db = this.getReadableDatabase();
    	Cursor cursorFirst  = db.rawQuery(selectQueryFirst, null);
    	if(cursorFirst != null && cursorFirst.moveToFirst()){
    		do{
    			first = cursorFirst.getLong(0);
    		} while(cursorFirst.moveToNext());
    	}
    	cursorFirst.close();
    	
    	Calendar c = Calendar.getInstance();
    	last = c.getTimeInMillis()/1000;
    	// Takes resets no earlier than the start, in ascending order. Example: a start of 100 and
    	// resets at 90, 200 and 150 give 150 and 200.
    	String selectQueryReseted = "SELECT "+ DATABASE_NAME_RESETED+".date from "+ DATABASE_NAME_RESETED +" WHERE "+ DATABASE_NAME_RESETED +".id = " + id +" AND "+ DATABASE_NAME_RESETED +".date >= " + first +"   Order By "+ DATABASE_NAME_RESETED+".date";	
    	Cursor cursorReseted  = db.rawQuery(selectQueryReseted, null);
    	if(cursorReseted != null && cursorReseted.moveToFirst()){
    		do{
    			arr.add(cursorReseted.getLong(0));
    		} while(cursorReseted.moveToNext());
    	}
    	cursorReseted.close();

    	// The result always has at least two entries, the start first and the current time in
    	// seconds last. Continuing the example, it is [100, 150, 200, now].
    	arr.add(0, first);
    	arr.add(last);
    	return arr.toArray(new Long[arr.size()]);
    }
}
