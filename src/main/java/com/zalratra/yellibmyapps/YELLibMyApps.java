package com.zalratra.yellibmyapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store pages of the maker's apps. The instance lives for the whole process, so it keeps
 * the application context and starts the store in a new task.
 */
public class YELLibMyApps
{
    private static final String PUBLISHER = "ZalraTra";

    private Context context;

    public YELLibMyApps(Context context)
    {
        this.context = context.getApplicationContext();
    }

    // The publisher's other apps
    public void showMyApps()
    {
        openStore("market://search?q=pub:" + PUBLISHER, "https://play.google.com/store/search?q=pub:" + PUBLISHER);
    }

    // The store page of appId, where the user can rate appName
    public void showRateUs(String appName, String appId)
    {
        openStore("market://details?id=" + appId, "https://play.google.com/store/apps/details?id=" + appId);
    }

    // The store app when there is one, otherwise the store's web page
    private void openStore(String marketUri, String webUri)
    {
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch (ActivityNotFoundException e)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
