// Stand-in for ImagePicker 1.x (com.github.dhaval2404.imagepicker, a Kotlin library) in the form
// Java sees it: plain stand-in, no library is served here. start() opens the system's picker
// (ACTION_GET_CONTENT, image/*) for the fragment's onActivityResult; getFile(data) copies the
// picked content (data.getData()) into the cache dir and returns that file.
package com.github.dhaval2404.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    public static final int RESULT_ERROR = 64;
    public static final String EXTRA_ERROR = "extra.error";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        // Application context kept from with(), for reading the picked content in getFile
        private Context mContext;

        private Companion() {
        }

        public Builder with(Fragment fragment) {
            mContext = fragment.requireContext().getApplicationContext();
            return new Builder(fragment);
        }

        /**
         * Copies the picked image into the cache dir. Returns null without a picked Uri; when the
         * copy fails, the returned file does not exist, so reading it fails with an IOException.
         */
        public File getFile(Intent data) {
            Uri uri = data != null ? data.getData() : null;
            if (uri == null || mContext == null) {
                return null;
            }
            File file = new File(mContext.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = mContext.getContentResolver().openInputStream(uri);
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            } catch (IOException | RuntimeException e) {
                file.delete();
            }
            return file;
        }

        public String getError(Intent data) {
            String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
            return error != null ? error : "Task Cancelled";
        }
    }

    public static class Builder {
        private final Fragment mFragment;

        Builder(Fragment fragment) {
            mFragment = fragment;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            mFragment.startActivityForResult(intent, requestCode);
        }
    }
}
