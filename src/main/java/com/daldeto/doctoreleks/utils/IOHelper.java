/*
 * Loads bitmaps from app assets, external files or URLs, packs a base64 image into a timestamped
 * JSON string, and reads and writes whole text or byte files. The static methods stand alone. The
 * read and write methods are instance methods that keep no state, so callers such as the cache
 * code in Utils create a throwaway IOHelper for each call. Most failures in the image and JSON
 * methods are caught and show up as a null result.
 */
package com.daldeto.doctoreleks.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IOHelper {
    /**
     * used to get icon from assets or, if missing there, from the app files data folder
     *
     * @param context
     * @param name    file name
     * @return bitmap or null
     */
    public static Bitmap getIconByName(Context context, String name, boolean autoConvertBitmapToWidthOfScreen) {
        Bitmap bitmap = null;

        // Keeps only the part after the last slash, so "icons/heart" becomes "heart" and then
        // "heart.png" below; a name with no slash is kept whole because lastIndexOf gives -1.
        String fileName = name.substring(name.lastIndexOf('/') + 1, name.length());
        if (!isNameWithExtension(fileName)) {
            fileName += ".png";
        }

        // Assets are tried first; only an IOException from opening or closing the asset falls back
        // to the "resourses" folder under external files.
        try {
            InputStream stream = context.getAssets().open(fileName);
            try {
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // decodeFile gives null when the file is absent or cannot be decoded, and that null
            // becomes the result.
            bitmap = BitmapFactory.decodeFile(
                    context.getExternalFilesDir("resourses") + File.separator + fileName);
        } catch (Exception e) {
        }

        if (autoConvertBitmapToWidthOfScreen && bitmap != null) {
            Point size = new Point(bitmap.getWidth(), bitmap.getHeight());
            Point screenSize = DisplayUtils.getScreenSize();
            float sizeWXH = (float) size.x / size.y;
        }

        return bitmap;
    }

    public static String GetBase64ImageFromUrl(String Url) {
        String result = null;
        try {
            URL photo_url = new URL(Url);
            // The stream is read on the caller's thread, so on Android the caller must already be
            // off the main thread.
            InputStream stream = photo_url.openConnection().getInputStream();
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // If decodeStream returned null, compress throws a NullPointerException and the catch
            // turns it into a null result. Any source format is re-encoded as JPEG at quality 70,
            // and NO_WRAP keeps the base64 text on one line.
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] imageBytes = baos.toByteArray();
            result = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        } catch (Exception ex) {
        }
        return result;
    }

    public static Bitmap GetBitmapFromUrl(final String Url) {

        // A one-element array lets the anonymous Runnable hand back the result, since captured
        // locals must be effectively final.
        final Bitmap[] bm = {null};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL photo_url = new URL(Url);
                    InputStream stream = photo_url.openConnection().getInputStream();
                    try {
                        bm[0] = BitmapFactory.decodeStream(stream);
                    } finally {
                        stream.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The caller still blocks until join returns, but the download itself runs on the worker
        // thread, so calling this from the main thread does no network I/O on it.
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e) {
            // If the caller is interrupted, the wait ends early and bm[0] may still be null while
            // the worker keeps running.
            e.printStackTrace();
        }

        return bm[0];
    }

    public static String ConvertImageToJson(String name, String base64body) {
        JSONObject js = new JSONObject();
        String ret = null;
        try {
            js.put("name", name);
            js.put("body", base64body);
            // "dlc" holds the current time in epoch milliseconds.
            js.put("dlc", new Date().getTime());
            ret = js.toString();
        } catch (JSONException ex) {
        }
        return ret;
    }

    public static boolean isNameWithExtension(String name) {
        // Any dot counts: "icon" gives false, "icon.jpg" gives true, and null or "" give false.
        return !TextUtils.isEmpty(name) && name.contains(".");
    }

    public void writeFileSources(String filePath, String body) throws IOException {
        // FileWriter truncates existing content and writes in the platform default charset.
        FileWriter fileWriter = new FileWriter(new File(filePath));
        try {
            fileWriter.write(body);
        } finally {
            fileWriter.close();
        }
    }

    public void writeFileSources(File file, String body) throws IOException {
        FileWriter fileWriter = new FileWriter(file);
        try {
            fileWriter.write(body);
        } finally {
            fileWriter.close();
        }
    }

    /**
     * Overwrites the file with the raw bytes; the stream is closed even if write or flush throws.
     */
    public void writeFileSources(File file, byte[] body) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(body);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    public String getFileSources(File file) throws IOException {
        StringBuilder builder = new StringBuilder();

        if (file.exists()) {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            try {
                String line;
                // readLine drops line terminators, so a file holding "a\nb" comes back as "ab"; a
                // missing file gives "" rather than null.
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                bufferedReader.close();
            }
        }

        return builder.toString();
    }
}
