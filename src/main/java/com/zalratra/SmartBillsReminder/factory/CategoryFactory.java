/*
 * Stores and loads spending and income categories in the SQLite table named Category, and fills in
 * each loaded category's totalPaid from the payment data access object held by the application.
 * init seeds default payable and receivable categories only when none of that type exist yet,
 * using getCategories to test and insert to write. Every public method opens its own database
 * handle from the shared helper and closes it in a finally block, so no connection is held between
 * calls. insertOrUpdate and upgrade build on isExists, update and insert, and exceptions inside
 * the database calls go to OnError while the method returns its default result.
 */
package com.zalratra.SmartBillsReminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.TourGuideManager;
import com.zalratra.SmartBillsReminder.contract.CategoryContract;
import com.zalratra.SmartBillsReminder.interfaces.CategoryResponse;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.yellibbaselibrary.YELTools;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;

public class CategoryFactory extends CategoryContract implements CategoryResponse {
    private Context context;
    private YELUtilsSQLite mSQLTransaction;
    private SmartBillsReminderApplication app;

    public CategoryFactory(Context c) {
        context = c;
        // The application object is kept because the read methods ask it for the payment data
        // access object on every row they map.
        app = (SmartBillsReminderApplication) context.getApplicationContext();
        mSQLTransaction = app.getSqlite(c);
    }

    /**
     * Receives the message of every exception caught in this class; with its empty body the
     * calling method simply continues to its finally block and returns its default result.
     */
    @Override
    public void OnError(String message) {

    }

    /**
     * Deletes the row whose id matches; an unknown id deletes nothing and is not reported.
     */
    public void removeByCategoryId(String id) {
        SQLiteDatabase myDatabase = mSQLTransaction.getWritableDatabase();
        try {
            myDatabase.delete("Category", "id = ?", new String[]{id});
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (myDatabase != null) {
                myDatabase.close();
            }
        }
    }

    /**
     * Returns null when no row has the id or when the query throws; otherwise maps the four stored
     * columns and asks the payment data access for the category's total paid.
     */
    public Category getCategoryById(String id) {
        String myQryString = " SELECT *"
                + " FROM Category"
                + " WHERE"
                + " id = ?";

        Category category = null;
        SQLiteDatabase myDatabase = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = myDatabase.rawQuery(myQryString, new String[]{id});
            if (cursor.moveToFirst()) {
                category = new Category();
                // Each column is looked up by name with getColumnIndex, so the mapping does not
                // depend on the column order that SELECT * returns.
                category.id          = cursor.getString(cursor.getColumnIndex("id"));
                category.description = cursor.getString(cursor.getColumnIndex("description"));
                category.type        = cursor.getString(cursor.getColumnIndex("type"));
                category.color       = cursor.getString(cursor.getColumnIndex("color"));

                // This runs a separate payment query while this method's cursor and database
                // handle are still open.
                category.totalPaid = app.getPaymentDataAccess(context.getApplicationContext()).getTotalPaymentByCategoryId(category.id);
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
        return category;
    }

    /**
     * Builds an unsaved Category for init; nothing is written until it is passed to insert.
     */
    private Category toCategory(String id, String type, String description, String color) {
        Category category = new Category();
        category.id = id;
        category.description = description;
        category.color = color;
        category.type = type;
        return category;
    }

    /**
     * Seeds each account type separately: payables get 25 categories and receivables get 8, each
     * set ending with an Others entry, but only when getCategories returns no rows for that type,
     * so later calls add nothing once seeding has happened.
     */
    public void init() {

        //Payables
        String payables = context.getResources().getString(R.string.AccountType_Payables);

        // The stored type is the text of a string resource, so this check compares against
        // whatever that resource resolves to on the device.
        if (getCategories(payables).size() == 0) {
            // Named categories get ids from YELTools.GenerateUniqueUID, descriptions from string
            // resources and fixed hex colors.
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Accommodation), "#F22E17"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Child_support), "#8C3DF8"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Credit_cards), "#80FF00"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Donations), "#FF00FF"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Entertainment), "#8000FF"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Food), "#F34160"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Groceries), "#F53FF1"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Household), "#FFFF80"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Insurance), "#3C62F9"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Investments), "#39C6FB"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Medicare), "#38FCC1"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Personal_Care), "#37FD5A"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Pets), "#A9FD37"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Self_Improvement), "#E9FD37"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Tax), "#FCBC38"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Transportation), "#FD8237"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Sports_Recreation), "#FD4637"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Utilities), "#E41B39"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Vacation), "#0089A0"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Mortgage), "#F156E1"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Rentals), "#F3BC29"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Loan), "#1891BE"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Income), "#A9FD37"));
            insert(toCategory(YELTools.GenerateUniqueUID(), payables, context.getResources().getString(R.string.str_class_databases_Interests), "#B916E9"));
            // Others uses the fixed id -1 and the literal description Others instead of a resource
            // string; its receivable counterpart uses -2.
            insert(toCategory("-1", payables, "Others", "#1ff21f"));
        } else {
            // Reached only when payable categories already exist, and it turns the setup
            // notification tour guide off; the receivable branch makes no such call.
            TourGuideManager.disableSetupNotificationTourGuide();
        }

        //Receivable
        String receivable = context.getResources().getString(R.string.AccountType_Receivable);
        if (getCategories(receivable).size() == 0) {
            insert(toCategory(YELTools.GenerateUniqueUID(), receivable, context.getResources().getString(R.string.str_class_databases_receivable_Salary), "#F22E17"));
            insert(toCategory(YELTools.GenerateUniqueUID(), receivable, context.getResources().getString(R.string.str_class_databases_receivable_Income), "#8C3DF8"));
            insert(toCategory(YELTools.GenerateUniqueUID(), receivable, context.getResources().getString(R.string.str_class_databases_receivable_Business), "#80FF00"));
            insert(toCategory(YELTools.GenerateUniqueUID(), receivable, context.getResources().getString(R.string.str_class_databases_receivable_Loan), "#8000FF"));
            insert(toCategory(YELTools.GenerateUniqueUID(), receivable, context.getResources().getString(R.string.str_class_databases_receivable_Interest), "#F34160"));
            insert(toCategory(YELTools.GenerateUniqueUID(), receivable, context.getResources().getString(R.string.str_class_databases_receivable_Tax_Return), "#F53FF1"));
            insert(toCategory(YELTools.GenerateUniqueUID(), receivable, context.getResources().getString(R.string.str_class_databases_receivable_Refunds), "#FFFF80"));
            insert(toCategory("-2", receivable, "Others", "#1ff21f"));
        }
    }

    /**
     * Passing null returns every category of all types; otherwise only rows with exactly that
     * type. Results are sorted by description ascending, and an empty table or a failed query
     * gives an empty list, never null.
     */
    public ArrayList<Category> getCategories(String type) {
        String myQryString = " SELECT *"
                + " FROM Category";
        String[] selectionArgs = null;
        // The type is bound as a query parameter rather than concatenated into the SQL text.
        if (type != null) {
            myQryString += " WHERE";
            myQryString += " type = ?";
            selectionArgs = new String[]{type};
        }
        // ORDER BY is appended after the optional WHERE, so the clause order stays valid whether
        // or not a type filter was added.
        myQryString += " ORDER BY description ASC";
        ArrayList<Category> result = new ArrayList<>();
        SQLiteDatabase myDatabase = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = myDatabase.rawQuery(myQryString, selectionArgs);

            // moveToFirst returns false on an empty result, which skips the do-while; the loop
            // form reads the first row before advancing.
            if (cursor.moveToFirst()) {
                do {
                    Category category = new Category();
                    category.id          = cursor.getString(cursor.getColumnIndex("id"));
                    category.description = cursor.getString(cursor.getColumnIndex("description"));
                    category.type        = cursor.getString(cursor.getColumnIndex("type"));
                    category.color       = cursor.getString(cursor.getColumnIndex("color"));

                    // Each row triggers its own payment-total query, so the cost grows with the
                    // number of categories.
                    category.totalPaid = app.getPaymentDataAccess(context.getApplicationContext()).getTotalPaymentByCategoryId(category.id);

                    result.add(category);
                } while (cursor.moveToNext());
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
        return result;
    }

    /**
     * Uses the same selection and ordering as getCategories, but totalPaid comes from
     * getTotalPaymentByCategoryAndGroupByType with groupBy passed through unchanged.
     */
    public ArrayList<Category> getCategoriesGroupByType(String type, String groupBy) {

        String myQryString = " SELECT *"
                + " FROM Category";
        String[] selectionArgs = null;
        if (type != null) {
            myQryString += " WHERE";
            myQryString += " type = ?";
            selectionArgs = new String[]{type};
        }
        myQryString += " ORDER BY description ASC";
        ArrayList<Category> result = new ArrayList<>();
        SQLiteDatabase myDatabase = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = myDatabase.rawQuery(myQryString, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    Category category = new Category();
                    category.id          = cursor.getString(cursor.getColumnIndex("id"));
                    category.description = cursor.getString(cursor.getColumnIndex("description"));
                    category.type        = cursor.getString(cursor.getColumnIndex("type"));
                    category.color       = cursor.getString(cursor.getColumnIndex("color"));
                    // How groupBy shapes the total is decided inside the payment data access, not
                    // here.
                    category.totalPaid = app.getPaymentDataAccess(context.getApplicationContext()).getTotalPaymentByCategoryAndGroupByType(category.id, groupBy);

                    result.add(category);
                } while (cursor.moveToNext());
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
        return result;
    }

    /**
     * Uses the same selection and ordering as getCategories, with totalPaid taken from
     * getTotalPaymentByCategoryAndMonthId for the given monthId; categories with no payments in
     * that month are still listed.
     */
    public ArrayList<Category> getCategoriesByMonth(String type, int monthId) {
        String myQryString = " SELECT *"
                + " FROM Category";
        String[] selectionArgs = null;
        if (type != null) {
            myQryString += " WHERE";
            myQryString += " type = ?";
            selectionArgs = new String[]{type};
        }
        myQryString += " ORDER BY description ASC";
        ArrayList<Category> result = new ArrayList<>();
        SQLiteDatabase myDatabase = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = myDatabase.rawQuery(myQryString, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    Category category = new Category();
                    category.id          = cursor.getString(cursor.getColumnIndex("id"));
                    category.description = cursor.getString(cursor.getColumnIndex("description"));
                    category.type        = cursor.getString(cursor.getColumnIndex("type"));
                    category.color       = cursor.getString(cursor.getColumnIndex("color"));

                    category.totalPaid = app.getPaymentDataAccess(context.getApplicationContext()).getTotalPaymentByCategoryAndMonthId(category.id, monthId);
                    result.add(category);
                } while (cursor.moveToNext());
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
        return result;
    }

    /**
     * The row id returned by SQLiteDatabase.insert is ignored; that method signals a failed insert
     * by returning -1 rather than throwing, so such a failure does not reach OnError.
     */
    public void insert(Category category) {
        SQLiteDatabase myDatabase = mSQLTransaction.getWritableDatabase();
        ContentValues values = YELUtilsSQLite.constructContentValues(Category.class, category);
        // Removes the serialVersionUID entry when the reflected values contain it, so only field
        // values go to the table.
        String key = "serialVersionUID";
        if (values.containsKey(key)) {
            values.remove(key);
        }
        try {
            myDatabase.insert("Category", null, values);
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (myDatabase != null) {
                myDatabase.close();
            }
        }
    }

    /**
     * Matches on category.id. If no row has that id, nothing changes and no error is reported.
     */
    public void update(Category category) {
        String whereArgs[] = new String[]{category.id};
        SQLiteDatabase myDatabase = mSQLTransaction.getWritableDatabase();
        ContentValues values = YELUtilsSQLite.constructContentValues(Category.class, category);
        String key = "serialVersionUID";
        if (values.containsKey(key)) {
            values.remove(key);
        }
        try {
            myDatabase.update("Category", values, "id = ?", whereArgs);
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (myDatabase != null) {
                myDatabase.close();
            }
        }
    }

    /**
     * Checks existence first with a separate query, so each call opens the database twice; if
     * isExists throws internally it returns false and an insert is attempted.
     */
    public void insertOrUpdate(Category category) {
        if (this.isExists(category.id)) {
            this.update(category);
        } else {
            this.insert(category);
        }
    }

    /**
     * Returns false both for an unknown id and when the query throws.
     */
    public boolean isExists(String recordId) {
        String whereArgs[] = new String[]{recordId};

        boolean result = false;
        Cursor cursor = null;
        SQLiteDatabase myDatabase = mSQLTransaction.getWritableDatabase();
        try {
            cursor = myDatabase.query("Category", null, "id = ?", whereArgs, null, null, null);
            // getCount counts all matching rows, so duplicate ids still give true.
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (myDatabase != null) {
                myDatabase.close();
            }
        }
        return result;
    }

    /**
     * Deletes every Category row by passing a null where clause, seeded defaults included; a later
     * init would seed them again, since each type would then have no rows.
     */
    public void empty() {
        SQLiteDatabase myDatabase = mSQLTransaction.getWritableDatabase();
        try {
            myDatabase.delete("Category", null, null);
        } catch (Exception ex) {
            OnError(ex.getMessage());
        } finally {
            if (myDatabase != null) {
                myDatabase.close();
            }
        }
    }

    /**
     * Applies insertOrUpdate to each item in order and returns true once the loop ends. Database
     * errors inside insert and update are caught there and do not make the result false. A null
     * list throws at list.size() and yields false, and items written before an exception stay
     * written, since nothing here runs in a transaction.
     */
    public boolean upgrade(ArrayList<Category> list) {
        boolean result = false;
        try {
            for (int i = 0; i < list.size(); i++) {
                Category category = list.get(i);
                this.insertOrUpdate(category);
            }
            result = true;
        } catch (Exception ex) {
            // any failure reports the upgrade as unsuccessful
        }
        return result;
    }
}
