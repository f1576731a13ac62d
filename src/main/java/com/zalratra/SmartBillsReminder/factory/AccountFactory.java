/*
 * Reads and writes Account rows in the SQLite table named Account, through a helper taken from the
 * application object. insertOrUpdate looks the id up with getAccountById and then calls insert or
 * update. Each of those three methods opens its own database handle and closes it before
 * returning. Exceptions from the database calls go to OnError, which is empty here, so callers get
 * no signal of failure.
 */
package com.zalratra.SmartBillsReminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.contract.AccountContract;
import com.zalratra.SmartBillsReminder.interfaces.AccountResponse;
import com.zalratra.SmartBillsReminder.model.Account;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

public class AccountFactory extends AccountContract implements AccountResponse{
    private YELUtilsSQLite mSQLTransaction;
    private Context context;
    public AccountFactory(Context c){
        context = c;
        // The context's application object is cast to SmartBillsReminderApplication to obtain the
        // shared SQLite helper, so this constructor assumes the app runs with that application
        // class.
        mSQLTransaction = ((SmartBillsReminderApplication)(c.getApplicationContext())).getSqlite(c);
    }

    @Override
    public void OnError(String message) {}

    public void insertOrUpdate(Account account) {
        // An id with no row, or a lookup that throws, yields null and leads to an insert.
        Account existing = getAccountById(account.id);
        if(existing == null){
            insert(account);
        }else{
            update(account);
        }
    }

    public void insert(Account account) {
        SQLiteDatabase myDatabase = mSQLTransaction.getWritableDatabase();
        ContentValues values = YELUtilsSQLite.constructContentValues(Account.class,account);
        // Drops the serialVersionUID entry if the reflected values include one, so it is not
        // written as a column.
        String key = "serialVersionUID";
        if(values.containsKey(key)){
            values.remove(key);
        }
        try {
            myDatabase.insert("Account",null, values);
        }catch (Exception ex){
            OnError(ex.getMessage());
        }finally {
            if(myDatabase != null){
                myDatabase.close();
            }
        }
    }

    public void update(Account account) {
        // Rows are matched on the account's id; if none matches, the update changes nothing and
        // nothing is reported.
        String whereArgs[] = new String[]{account.id};
        SQLiteDatabase myDatabase = mSQLTransaction.getWritableDatabase();
        ContentValues values = YELUtilsSQLite.constructContentValues(Account.class,account);
        String key = "serialVersionUID";
        if(values.containsKey(key)){
            values.remove(key);
        }
        try {
            myDatabase.update("Account",values, "id = ?", whereArgs);
        }catch (Exception ex){
            OnError(ex.getMessage());
        }finally {
            if(myDatabase != null){
                myDatabase.close();
            }
        }
    }

    public Account getAccountById(String id) {
        String myQryString = " SELECT *"
                + " FROM Account"
                + " WHERE"
                + " id = ?"
                ;

        Account account = null;
        SQLiteDatabase myDatabase = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            // The projection is derived from the Account class and handed to processResult
            // together with the cursor; only the first matching row is turned into an Account.
            String[] projection = YELUtilsSQLite.createProjection(Account.class);
            cursor = myDatabase.rawQuery(myQryString, new String[]{id});

            if (cursor.moveToFirst()) {
                account = YELUtilsSQLite.processResult(Account.class,cursor,projection);
            }
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (myDatabase != null) {
                myDatabase.close();
            }
        }
        return account;
    }
}
