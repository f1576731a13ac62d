package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Settings store plus small file and id helpers. Every instance reads and writes the
 * application's default preferences, so a value set through one instance is seen by all others.
 */
public class YELTools
{
    private Context context;
    private SharedPreferences settings;

    public YELTools(Context context)
    {
        this.context = context.getApplicationContext();
        this.settings = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    // Settings: a key is always read with the getter of the type it was written with
    public String GetString(String key, String defValue)
    {
        return settings.getString(key, defValue);
    }

    public int GetInteger(String key, int defValue)
    {
        return settings.getInt(key, defValue);
    }

    public long GetLong(String key, long defValue)
    {
        return settings.getLong(key, defValue);
    }

    public boolean GetBoolean(String key, boolean defValue)
    {
        return settings.getBoolean(key, defValue);
    }

    public void SetSettings(String key, String value)
    {
        settings.edit().putString(key, value).apply();
    }

    public void SetSettings(String key, int value)
    {
        settings.edit().putInt(key, value).apply();
    }

    public void SetSettings(String key, long value)
    {
        settings.edit().putLong(key, value).apply();
    }

    public void SetSettings(String key, boolean value)
    {
        settings.edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value)
    {
        SetSettings(key, value);
    }

    public void setBoolean(String key, boolean value)
    {
        SetSettings(key, value);
    }

    public boolean isNetworkAvailable()
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // A random UUID: unique per call and safe to use as a file name
    public static String GenerateUniqueUID()
    {
        return UUID.randomUUID().toString();
    }

    public static void copyDirectory(File source, File target) throws IOException
    {
        if (source.isDirectory())
        {
            if (!target.exists() && !target.mkdirs())
            {
                throw new IOException("Cannot create directory " + target.getAbsolutePath());
            }

            String[] children = source.list();
            for (int i = 0; i < children.length; i++)
            {
                copyDirectory(new File(source, children[i]), new File(target, children[i]));
            }
        }
        else
        {
            copyFile(source, target);
        }
    }

    public static void copyFile(File source, File target) throws IOException
    {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target))
        {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, length);
            }
        }
    }

    // The versionName of the running app, "" when it cannot be read
    public static String getVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    public static boolean isNumeric(String value)
    {
        return value != null && value.matches("-?\\d+(\\.\\d+)?");
    }

    // Turns a file system path into the URI form Universal-Image-Loader loads from
    public static String toFilename(String absolutePath)
    {
        return "file://" + absolutePath;
    }
}
