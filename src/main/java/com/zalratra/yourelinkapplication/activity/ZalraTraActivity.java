package com.zalratra.yourelinkapplication.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the maker's apps. The app's screens use the AppCompat action bar and fragment
 * support it brings; their own base (SmartBillsReminderActivity) adds the rest.
 */
public class ZalraTraActivity extends AppCompatActivity
{
}
