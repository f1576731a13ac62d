package com.zalratra.yourelinkapplication;

import android.app.Application;
import android.content.Context;

import com.zalratra.yourelinkapplication.classes.YELAdmob;

/**
 * Base Application of the maker's apps: builds the ads controller the activities use.
 */
public class ZalraTraApplication extends Application
{
    // isTest is not used by the ads controller of this build
    protected YELAdmob createAdsController(Context context, boolean isTest)
    {
        return new YELAdmob(context);
    }
}
