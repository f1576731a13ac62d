/*
 * Stores, changes, deletes and lists Notification rows in the Notification table through the
 * application's shared SQLite helper. The constructor fetches that helper from the application
 * context. Each method then opens its own database handle and closes it in a finally block, so no
 * connection stays open between calls. Failures in any operation are passed to OnError instead of
 * being thrown, so the caller gets a default result.
 */
package com.zalratra.SmartBillsReminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.contract.NotificationContract;
import com.zalratra.SmartBillsReminder.interfaces.NotificationResponse;
import com.zalratra.SmartBillsReminder.model.Notification;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;

public class NotificationFactory extends NotificationContract implements NotificationResponse {
    private Context context;
    private YELUtilsSQLite mSQLTransaction;
    public NotificationFactory(Context context) {
        this.context = context;

        // The context's application context must be a SmartBillsReminderApplication, or this cast
        // throws at construction.
        this.mSQLTransaction = ((SmartBillsReminderApplication)context.getApplicationContext()).getSqlite(context);
    }
    public void insert(Notification notification) {
        SQLiteDatabase db = this.mSQLTransaction.getWritableDatabase();
        ContentValues values = YELUtilsSQLite.constructContentValues(Notification.class,notification);
        // Values are built from the Notification class, and any serialVersionUID entry is dropped
        // so it is not written as a column.
        if(values.containsKey("serialVersionUID")) values.remove("serialVersionUID");
        try {
            db.insert("Notification", null, values);
        } catch(Exception e) {
            OnError(e.getMessage());
        } finally {
            if(db != null) db.close();
        }
    }

    public void update(Notification notification) {
        String whereClause = "id = ?";
        // Matches the row whose id equals the notification's id; if no row matches, nothing
        // changes.
        String[] whereArgs = new String[] { String.valueOf(notification.id) };
        SQLiteDatabase db = this.mSQLTransaction.getWritableDatabase();
        ContentValues values = YELUtilsSQLite.constructContentValues(Notification.class,notification);
        if(values.containsKey("serialVersionUID")) values.remove("serialVersionUID");
        try {
            db.update("Notification", values, whereClause, whereArgs);
        } catch(Exception e) {
            OnError(e.getMessage());
        } finally {
            if(db != null) db.close();
        }
    }

    public void empty() {
        SQLiteDatabase db = this.mSQLTransaction.getWritableDatabase();
        try {
            // A null where clause deletes every row in the table.
            db.delete("Notification", null, null);
        } catch(Exception e) {
            OnError(e.getMessage());
        } finally {
            if(db != null) db.close();
        }
    }

    public boolean removeByNotificationId (int notificationId) {
        SQLiteDatabase db = this.mSQLTransaction.getWritableDatabase();
        // Stays 0 if the delete throws, so the method then returns false.
        int doneDelete = 0;
        try {
            String whereClause = "id" + " = " + "'" + String.valueOf(notificationId) + "'";
            doneDelete  = db.delete("Notification", whereClause, null);
        } catch(Exception e) {
            OnError(e.getMessage());
        } finally {
            if(db != null)
                db.close();
        }
        boolean result = false;
        // True only when at least one row was deleted; for example, an id absent from the table
        // deletes 0 rows and yields false.
        if(doneDelete > 0 ) result = true;
        return result;
    }

    public ArrayList<Notification> getNotifications() {
        String  selectQuery = " SELECT *" +
                " FROM Notification";
        ArrayList<Notification> notifications = new ArrayList<>();
        SQLiteDatabase db = this.mSQLTransaction.getReadableDatabase();
        Cursor c = null;
        try {
            // The projection built from the class tells processResult which columns to read from
            // each row of the SELECT * cursor.
            String[] projection = YELUtilsSQLite.createProjection(Notification.class);
            c = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Notification notification = YELUtilsSQLite.processResult(Notification.class,c,projection);
                    notifications.add(notification);
                } while (c.moveToNext());
            }
        } catch(Exception e) {
            OnError(e.getMessage());
        } finally {
            if(c != null) c.close();
            if(db != null) db.close();
        }
        // Empty when the table has no rows, or holding only the rows read before an exception.
        return notifications;
    }
    /**
     * Receives the message of any exception caught by the database methods above.
     */
    @Override
    public void OnError(String msg) {

    }
}
