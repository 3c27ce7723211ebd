/*
 * Static file and network helpers: reading and writing whole files as bytes, strings or serialized
 * objects, copying streams and assets, downloading a URL with retries, unpacking a zip, and
 * showing an image in an ImageView off the main thread. loadImageInBackground ties several
 * together: it names a cache file by the MD5 of the URL, downloads into ConstBase's cache
 * directory when that file is missing, and decodes the result. download and unpackZip report
 * progress as a 0-to-1 fraction through OnDownloadProgressChangedListener, tagged with the
 * caller's id.
 */
package com.norromex.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.ImageView;

import com.norromex.app.AppDelegateBase;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper {
    static public String readFile(InputStream inStream) throws Exception {
        // The bytes become text with the platform default charset.
        return new String(readBytes(inStream));
    }

    static public String readFile(String fileName) throws Exception {
        return new String(readBytes(fileName));
    }

    /**
     * Reads in 1 KB chunks until end of stream; the input stream is left open for the caller to
     * close.
     */
    static public byte[] readBytes(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }

        byte[] data = outStream.toByteArray();
        outStream.close();
        return data;
    }

    /**
     * Returns null on any failure, including a missing file, since every Throwable is caught.
     */
    static public byte[] readBytes(String fileName) {
        byte[] data = null;
        try {
            File file = new File(fileName);
            FileInputStream inStream = new FileInputStream(file);
            data = readBytes(inStream);
            inStream.close();
        } catch (Throwable e) {
        }
        
        return data;
    }

    static public void save(String fileName, String data) throws Exception {
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        // FileOutputStream truncates an existing file, so the content is replaced rather than
        // appended; the string is encoded with the default charset.
        FileOutputStream outstream = new FileOutputStream(file);
        outstream.write(data.getBytes());
        outstream.close();
    }

    static public void save(String fileName, ByteArrayOutputStream outStream) throws Exception {
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fileOutStream = new FileOutputStream(file);
        fileOutStream.write(outStream.toByteArray());
        fileOutStream.close();
    }

    static public void copyAssets(Context context, String assetName, String dstPath) {
        AssetManager assetManager = context.getAssets();

        try (InputStream in = assetManager.open(assetName);
             OutputStream out = new FileOutputStream(dstPath)) {
            copyFile(in, out);
            out.flush();
        } catch(IOException e) {
            // A failure is only logged, so callers cannot tell whether dstPath was written.
            Log.e("tag", "Failed to copy asset file: " + assetName, e);
        }
    }

    /**
     * Uses Java serialization, so loadObject can read the file back only while the object's
     * classes stay compatible.
     */
    static public void saveObject(String fileName, Serializable data) throws Exception {
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        try (FileOutputStream inStream = new FileOutputStream(file);
             ObjectOutputStream oos = new ObjectOutputStream(inStream)) {
            oos.writeObject(data);
        }
    }

    static public Object loadObject(String fileName) throws Exception {
        Object o = null;
        File file = new File(fileName);
        // A missing file gives null rather than an exception; a corrupt file or an unknown class
        // throws.
        if (!file.exists()) {
            return null;
        }

        try (FileInputStream inStream = new FileInputStream(file);
             ObjectInputStream ois = new ObjectInputStream(inStream)) {
            o = ois.readObject();
        }
        return o;
    }

    /**
     * Returns true only when the whole copy succeeds; any IOException is logged and gives false.
     */
    static public boolean copyFile(String from, String to) {
        boolean bRtn = false;
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            copyFile(in, out);
            // Closed before bRtn is set, so a failed close returns false.
            in.close();
            out.flush();
            out.close();
            bRtn = true;
        } catch(IOException e) {
            Log.e("tag", "Failed to copy file: " + from, e);
        }

        return bRtn;
    }

    /**
     * Neither stream is flushed or closed here; the caller owns both.
     */
    static public void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    static public void loadImageInBackground(final String url, final ImageView view) {
        String ext = ".jpg";
        int extPos = url.lastIndexOf('.');
        if (extPos != -1) {
            ext = url.substring(extPos);
        }
        String md5 = md5(url);
        // The cache name is the 32-character MD5 hex of the whole URL plus that extension, so the
        // same URL always maps to the same cached file.
        final String fileName = md5 + ext;
        final ConstBase consts = AppDelegateBase.getApp().consts;
        final String strLocalPath = consts.getCacheDirectory() + fileName;
        
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                File localFile = new File(strLocalPath);
                // Only a missing file with an http or https URL is downloaded; the file name
                // doubles as the progress id and no listener is passed.
                if (!localFile.exists() && (url.contains("http://") || url.contains("https://")))
                {
                    //local file not exist, download it first
                    boolean succDown = download(url, strLocalPath, fileName, null);
                    if (succDown)
                    {
                        bitmap = BitmapFactory.decodeFile(strLocalPath);
                    }
                }
                else
                {
                    // Otherwise the cached file is decoded if present, and if not, url itself is
                    // decoded as a local file path.
                    bitmap = localFile.exists() ? BitmapFactory.decodeFile(strLocalPath) : BitmapFactory.decodeFile(url);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap ret) {
                // onPostExecute runs on the main thread; a null bitmap from a failed download or
                // decode leaves the view unchanged.
                if (ret != null) {
                    view.setImageBitmap(ret);
                }
            }
        };
        task.execute();
    }
    final static public String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF drops sign extension, so byte -1 becomes "ff", and the loop
                // pads one-digit values, so 10 becomes "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }

    /**
     * progress is a fraction, 0.1 for ten percent, and id is passed through unchanged from the
     * caller.
     */
    static public interface OnDownloadProgressChangedListener {
        void onProgress(float progress, String id);
    };
    /**
     * Makes up to four attempts (i = 0..3). Exceptions are swallowed, and a failed attempt deletes
     * the partial file. A reported size at or above the free space returns false at
     * once, with no retry.
     */
    static public boolean download(String fileURL, String fileNameWithPath, String id, OnDownloadProgressChangedListener delegate) {
        // available bytes on external storage
        StatFs stat_fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free space is measured once, before the first attempt, as available blocks times block
        // size.
        long availableBytes = (long)stat_fs.getAvailableBlocks() * stat_fs.getBlockSize();
        boolean succ = false;
        // The parent directory is the text up to and including the last slash, created if missing.
        String tmpFilePath = fileNameWithPath.substring(0, fileNameWithPath.lastIndexOf('/')+1);
        File tmpDir = new File(tmpFilePath);
        tmpDir.mkdirs();
        for (int i = 0; i <= 3 && !succ; i++)
        {
            HttpURLConnection c = null;
            try
            {
                URL u = new URL(fileURL);
                c = (HttpURLConnection) u.openConnection();
                c.setConnectTimeout(4000);
                c.setRequestMethod("GET");
                c.connect();
                // getContentLength is -1 when the server sends no length, which passes the space
                // check below.
                long fileSize = c.getContentLength();
                Log.d("FILESIZE", ""+fileSize);
                // Returning here still runs the finally block, so the connection is disconnected.
                if (availableBytes <= fileSize)
                {
                    //TODO: show full disk message
                    return false;
                }
                else
                {
                    // An unknown length is treated as 100 KB so the percent arithmetic has a
                    // positive divisor.
                    if (fileSize < 0) fileSize = 100 * 1024;
                    try (FileOutputStream f = new FileOutputStream(new File(fileNameWithPath));
                         InputStream in = c.getInputStream()) {
                        byte[] buffer = new byte[1024 * 10];
                        int len1 = 0;
                        long lenTotle = 0;
                        int percent = 0;
                        while ((len1 = in.read(buffer)) > 0) {
                            // A report is sent only when the whole percent passes the threshold,
                            // which then moves at least 5 points; with fileSize 100000 and 10 KB
                            // reads, the read after 10240 bytes sees percent 10, sends 0.1 and
                            // sets the threshold to 10.
                            if ((lenTotle*100/fileSize)>percent)
                            {
                                if (delegate!=null)
                                {
                                    delegate.onProgress(lenTotle*100/fileSize/100.0f, id);
                                }
                                percent = (int) Math.max(percent + 5, lenTotle*100/fileSize);
                            }
                            f.write(buffer, 0, len1);
                            lenTotle += len1;
                        }
                    } catch (IOException e) {
                        // A cut-off download leaves no partial file behind.
                        new File(fileNameWithPath).delete();
                        // Rethrowing lets the outer catch end this attempt so the loop retries.
                        throw e;
                    }
                    // Reached only when every read and write completed and both streams closed
                    // without error.
                    succ = true;
                }
            }catch(Exception e)
            {

            }
            finally
            {
                // Each attempt opens its own connection and disconnects it here, on success,
                // failure or early return.
                if (c != null) c.disconnect();
            }
        }
        return succ;
    }
    //unzip the file into the given directory.
    static public boolean unpackZip(String path, String zipname, String id, OnDownloadProgressChangedListener delegate)
    {
        // A 0 progress is reported before the archive is opened.
        if (delegate!=null) delegate.onProgress(0, id);

        try (InputStream is = new FileInputStream(zipname);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is)))
        {
            String filename;
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            long lenTotal = 0;
            int percent = 0;
            // For a FileInputStream this is the bytes left to read, here the compressed file size,
            // and progress compares uncompressed bytes written against it.
            int fileSize = is.available();
            while ((ze = zis.getNextEntry()) != null)
            {
                // zapis do souboru
                filename =  ze.getName();
                // Directory entries are skipped; the directories a file needs are created from its
                // own path below.
                if (ze.isDirectory())
                {
                } else
                {
                    // path is joined by plain concatenation, so it must end with a separator.
                    filename = path + filename;
                    // Entries whose canonical path falls outside path, such as "../x.txt", are
                    // skipped rather than written.
                    if (!isInsideDirectory(path, filename))
                    {
                        zis.closeEntry();
                        continue;
                    }

                    // Need to create directories if not exists, or
                    // it will generate an Exception...
                    String filePath = filename.substring(0, filename.lastIndexOf('/')+1);
                    File file = new File(filePath);
                    file.mkdirs();

                    try (FileOutputStream fout = new FileOutputStream(filename))
                    {
                        // cteni zipu a zapis
                        while ((count = zis.read(buffer)) != -1)
                        {
                            if ((lenTotal*100/fileSize)>percent)
                            {
                                if (delegate!=null)
                                {
                                    // Capped at 99, so this method never reports completion
                                    // itself; reports are spaced at least 8 points apart.
                                    int p100 = (int) Math.min(99, lenTotal*100/fileSize);
                                    delegate.onProgress(p100 / 100.0f, id);
                                }
                                percent = (int) Math.max(percent + 8, lenTotal*100/fileSize);
                            }
                            fout.write(buffer, 0, count);
                            lenTotal += count;
                        }
                    }
                }
                zis.closeEntry();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Any IOException, including one from the path check, stops unpacking and returns
            // false; files already written stay on disk.
            return false;
        }

        return true;
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links; the trailing separator
     * keeps a sibling such as /a/bc from matching base /a/b.
     */
    private static boolean isInsideDirectory(String base, String fileName) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String filePath = new File(fileName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }
}
