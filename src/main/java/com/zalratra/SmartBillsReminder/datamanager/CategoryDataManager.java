/*
 * Subclass of CategoryFactory that forwards the Context to the parent and overrides getCategories
 * only to call the parent version, so all behaviour comes from the factory.
 */
package com.zalratra.SmartBillsReminder.datamanager;

import android.content.Context;

import com.zalratra.SmartBillsReminder.factory.CategoryFactory;
import com.zalratra.SmartBillsReminder.model.Category;

import java.util.ArrayList;

public class CategoryDataManager extends CategoryFactory {
    public CategoryDataManager(Context context) {
        super(context);
    }

    @Override
    public ArrayList<Category> getCategories(String type) {
        return super.getCategories(type);
    }


}
