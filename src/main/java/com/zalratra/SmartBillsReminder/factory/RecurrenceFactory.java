/*
 * Stores, looks up and removes Recurrence rows keyed by their id column, with the database helper
 * taken from the application object when the factory is built. Each public method opens its own
 * database handle and closes it in its finally block, so calls are independent and hold no
 * connection between them. Database errors are passed to OnError rather than thrown, so most
 * methods return normally even when a write fails. insertOrUpdate and upgrade build on isExists,
 * insert and update.
 */
package com.zalratra.SmartBillsReminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.contract.RecurrenceContract;
import com.zalratra.SmartBillsReminder.interfaces.RecurrenceResponse;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;

public class RecurrenceFactory extends RecurrenceContract implements RecurrenceResponse {

	/**
	 * Helper obtained once in the constructor; every method gets a fresh database from it and
	 * closes it afterwards.
	 */
	private YELUtilsSQLite mSQLTransaction;
	private Context context;	
	
	public RecurrenceFactory(Context context){
    	this.context = context;
    	mSQLTransaction =((SmartBillsReminderApplication)context.getApplicationContext()).getSqlite(context);
    }	
	
	@Override
	public void OnError(String message) {
		
	}

	public void removeByRecurrenceID(String _uniqueID) {
		final String[] whereArgs = new String[]{_uniqueID};
		SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
		try {		
			db.delete("Recurrence","id = ?",whereArgs);
		}catch (Exception ex){
			OnError(ex.getMessage());		
		}finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void insert(Recurrence recurrence) {
		SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
		ContentValues cv  =YELUtilsSQLite.constructContentValues(Recurrence.class,recurrence);
		// The reflective ContentValues may pick up this static field, so it is dropped to keep it
		// out of the written row.
		if(cv.containsKey("serialVersionUID")){
			cv.remove("serialVersionUID");
		}

		try {		
			db.insert("Recurrence",null,cv);
		}catch (Exception ex){
			OnError(ex.getMessage());
		}finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void update(Recurrence recurrence) {
		final String[] whereArgs = new String[]{recurrence.id};
		SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
		ContentValues cv  =YELUtilsSQLite.constructContentValues(Recurrence.class,recurrence);
		if(cv.containsKey("serialVersionUID")){
			cv.remove("serialVersionUID");
		}
		try {		
			db.update("Recurrence",cv,"id = ?", whereArgs);
		}catch (Exception ex){
			OnError(ex.getMessage());
		}finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public void insertOrUpdate(Recurrence recurrence) {
		// isExists closes its database before update or insert opens another, so the check and the
		// write run on separate handles.
		if (isExists(recurrence.id)) {
			update(recurrence);
		} else {
			insert(recurrence);
		}
	}

	public boolean isExists(String uniqueID) {
		int iCount = 0;
		final String[] whereArgs = new String[]{uniqueID};
		SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
		Cursor c =null;
		try {
			c =  db.query("Recurrence", null, "id = ?", whereArgs, null, null, null);
			// Any number of matching rows counts; if the query throws, iCount stays 0 and the id
			// is reported as absent, so insertOrUpdate would then insert.
			iCount = c.getCount();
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
		return (iCount <=0)?false: true;
	}

	public Recurrence getRecurrenceById(String _uniqueID) {
		SQLiteDatabase db = mSQLTransaction.getReadableDatabase();				
		Cursor c =null;
		Recurrence recurrence =null;

		try {
			// Column names come from the model class and are used to map the cursor row back into
			// a Recurrence; the result stays null when no row matches or the query fails.
			String[] projection = YELUtilsSQLite.createProjection(Recurrence.class);
			String sql = "select * from Recurrence where id = ?";

			c = db.rawQuery(sql,new String[]{_uniqueID});						
			if (c.moveToFirst()) {
				recurrence  = YELUtilsSQLite.processResult(Recurrence.class, c, projection) ;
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
		return recurrence;
	}

	/**
	 * Returns false only when an exception reaches this loop; errors already caught inside
	 * isExists, insert and update do not, and items written before a failure stay written.
	 */
	public boolean upgrade(ArrayList<Recurrence> updateList) {
		try {						
			for(int i = 0;i<updateList.size();i++)
			{
				insertOrUpdate(updateList.get(i));							
			}
		}catch (Exception ex) {
			return false;
		}
		return true;
	}	
	
}
