/*
 * Keeps a history of Update entries in the UpdateHistory table: adding them, replacing them by id,
 * pruning old ones and listing those created today. Like the other factories, each method opens a
 * database through the application's helper and closes it in finally, and errors are routed to
 * OnError instead of being thrown. insertOrUpdate decides between insert and update by first
 * loading the row with getUpdateById. insert(String) builds a complete entry with a fresh id and
 * the current time before delegating to insert(Update).
 */
package com.zalratra.SmartBillsReminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.contract.UpdateContract;
import com.zalratra.SmartBillsReminder.interfaces.UpdateResponse;
import com.zalratra.SmartBillsReminder.model.Update;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UpdateFactory extends UpdateContract implements UpdateResponse {

	private YELUtilsSQLite mSQLTransaction;
	private Context context;	
	
	public UpdateFactory(Context context){
    	this.context = context;
    	mSQLTransaction =((SmartBillsReminderApplication)context.getApplicationContext()).getSqlite(context);
    }		

	@Override
	public void OnError(String message) {
		
	}
	
	public void insertOrUpdate(Update upd) {
		// A null result means either no row with this id or a failed lookup; both lead to an
		// insert.
		if (getUpdateById(upd.id)==null){
			insert(upd);
		} else {
			update(upd);
		}
	}

	public void insert(String description) {
		Update upd = new Update();
		// The caller supplies only the text; id and creation time are filled in here.
		upd.id = YELTools.GenerateUniqueUID();
		upd.description = description;
		upd.dateCreated = new Date();

		insert(upd);
	}

	public void insert(Update upd) {
		SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
		ContentValues cv  =YELUtilsSQLite.constructContentValues(Update.class,upd);
		if(cv.containsKey("serialVersionUID")){
			cv.remove("serialVersionUID");
		}

		try {		
			db.insert("UpdateHistory",null,cv);
		}catch (Exception ex){
			OnError(ex.getMessage());			
		}finally {
			if (db != null) {
				db.close();
			}
		}
	}	
	
	public void update(Update upd) {
		final String[] whereArgs = new String[]{upd.id};
		SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
		ContentValues cv  =YELUtilsSQLite.constructContentValues(Update.class,upd);
		if(cv.containsKey("serialVersionUID")){
			cv.remove("serialVersionUID");
		}
		try {		
			db.update("UpdateHistory",cv,"id = ?", whereArgs);
		}catch (Exception ex){
			OnError(ex.getMessage());			
		}finally {
			if (db != null) {
				db.close();
			}
		}		
	}

	public void removeOlderThan(int maxDays) {
		SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
		try {
			//remove old
			db.delete("UpdateHistory","dateCreated <= date('now','-" + maxDays + " day')",null);
		}catch (Exception ex){
			OnError(ex.getMessage());			
		}finally {			
			if (db != null) {
				db.close();
			}
		}		
	}

	public ArrayList<Update> getTodaysUpdate(){

		String headerSql =" SELECT *" +
				" FROM UpdateHistory";

		Calendar cal = Calendar.getInstance();  // creates calendar
		cal.setTime(new Date());    // sets calendar time/date

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March gives 2 and the +1 turns it into 3 to match
		// strftime's month.
		int month = 1 + cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DATE);

		// strftime returns zero-padded text such as 03; casting to INTEGER lets it equal the
		// unpadded 3 built from the Calendar.
		headerSql += 
			" WHERE CAST(strftime('%d', dateCreated) as INTEGER) = " + date+ " ";

		headerSql += 
		    	" AND CAST(strftime('%Y', dateCreated) as INTEGER) = " + year+" ";

	 	headerSql += 
			" AND CAST(strftime('%m', dateCreated) as INTEGER) = " + month+" ";

		String orderBy = " ORDER BY dateCreated DESC";

		String sql  = headerSql + orderBy;
		ArrayList<Update> list = new ArrayList<Update>();
		SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
		Cursor c =null;
		try {
			String[] projection = YELUtilsSQLite.createProjection(Update.class);
			// The values are ints already placed in the SQL, so no bind arguments are passed.
			c = db.rawQuery(sql,null);
			if (c.moveToFirst()) {
				do {
					// Rows come newest first because of the ORDER BY; the list is empty when
					// nothing matches or the query fails.
					list.add(YELUtilsSQLite.processResult( Update.class, c,projection));
				} while (c.moveToNext());
			}						
		}catch (Exception ex){
			OnError(ex.getMessage());			
		}finally {						
			if (c != null) {
				c.close();
			}				
			if (db != null) {
				db.close();
			}			
		}
		return list;
	}
	
	
	public Update getUpdateById(String _uniqueID) {

		String headerSql = " SELECT *" +
				" FROM UpdateHistory";

		String whereSql = " WHERE";
		whereSql += " id = ?";
		String sql = headerSql + whereSql;
		SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
		Update update = null;
		Cursor c = null;
		try {
			String[] projection = YELUtilsSQLite.createProjection(Update.class);
			// The id is bound as an argument; at most the first matching row is mapped, and null
			// is returned when there is none.
			c = db.rawQuery(sql, new String[]{_uniqueID});
			if (c.moveToFirst()) {
				update = YELUtilsSQLite.processResult(Update.class, c, projection);
			}
		} catch (Exception ex) {
			OnError(ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return update;
	}	
}
