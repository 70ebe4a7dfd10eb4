/*
 * Loads the opencvjni native library and declares its detection and stitching entry points.
 * initFile copies six model files from raw resources into PathUtil.DETE_PATH on a background
 * thread, then initialises native face and palm detection from that directory. ProcessFrame,
 * setMinSize and setMaxSize are plain Java stubs that return "" or do nothing.
 */
package com.nortavel;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fh.hdutil.PathUtil;
import com.fh.util.Dbug;
import com.fh.util.StorageUtil;
import com.raltenia.rxdrone.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class openCVJni
{
    private static final String TAG = "FILEUTIL";

    /**
     * Runs once when the class is first loaded, so the native methods are bound before any of them
     * is called; a failed load surfaces as an UnsatisfiedLinkError during class initialisation.
     */
    static
    {
        System.loadLibrary("opencvjni");
    }

    public static String ProcessFrame(long addr,String path,String model_number){
        return "";};
    public static void setMinSize( int width, int height){}	//设置检测最小尺寸
    public static void setMaxSize( int width, int height){}	//设置检测最大尺寸

    /**
     * Runs on a new thread, so it returns before the copies finish. DeteFaceAndPlamInit is reached
     * only after every copy returns.
     */
    public static void initFile(final Context context)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                copyFileFromRaw(context, R.raw._face2, "face.prototxt");
                copyFileFromRaw(context, R.raw._face1, "face.caffemodel");
                copyFileFromRaw(context, R.raw._haarcascade_frontalface, "haarcascade_frontalface.xml");
                copyFileFromRaw(context, R.raw._palm, "palm.xml");
                copyFileFromRaw(context, R.raw._vandhandobjs, "vandhandobjs.caffemodel");
                copyFileFromRaw(context, R.raw._vandhandobjs2, "vandhandobjs.prototxt");
                // The length > 5 test needs at least six entries, matching the six files copied
                // above, though any other files in the directory also count.
                File localFile = new File(PathUtil.DETE_PATH);
                // Initialise detection only once the model files are in place
                if ((localFile.exists()) && (localFile.listFiles().length > 5)){
                    try {
                        // Any exception from native initialisation is swallowed, so the caller
                        // gets no signal of failure.
                        DeteFaceAndPlamInit(PathUtil.DETE_PATH);
                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }

    /**
     * Writes into an "app" subdirectory and skips the copy when external storage is not mounted or
     * has 50 MiB or less free (50 × 1024 × 1024 = 52,428,800 bytes).
     */
    public static void copyFileFromRaw_(Context context, int id, String fileName)
    {
        String mDirs = PathUtil.DETE_PATH + "/app";
        String mSub = "/app/";
        String sdState = Environment.getExternalStorageState();

        if(!Environment.MEDIA_MOUNTED.equals(sdState)|| (StorageUtil.getSdCardFreeBytes() <= 50L * 1024L * 1024L))
        {
            return;
        }



        if (TextUtils.isEmpty(mDirs))
        {
            Dbug.e(TAG, "Record dir is null");
            return;
        }
        File dirFile = new File(mDirs);
        if (!dirFile.exists()) {
            // mkdir creates only the last path level, so the parent DETE_PATH must already exist.
            if (!dirFile.mkdir()) {
                throw new IllegalAccessError("Create " + mDirs + " failure.");
            }
        }
        if (!dirFile.exists()) {
            return;
        }
        InputStream localInputStream = context.getResources().openRawResource(id);
        readInputStream(PathUtil.DETE_PATH + mSub + fileName, localInputStream);
    }

    /**
     * Like copyFileFromRaw_ but writes straight into DETE_PATH and checks neither storage state
     * nor free space.
     */
    public static void copyFileFromRaw(Context context, int id, String fileName)
    {
        String mDir = PathUtil.DETE_PATH;
        if (TextUtils.isEmpty(mDir))
        {
            Dbug.e(TAG, "Record dir is null");
            return;
        }
        File dirFile = new File(mDir);
        if (!dirFile.exists()) {
            if (!dirFile.mkdir()) {
                throw new IllegalAccessError("Create " + mDir + " failure.");
            }
        }
        if (!dirFile.exists()) {
            return;
        }
        InputStream localInputStream = context.getResources().openRawResource(id);
        readInputStream(PathUtil.DETE_PATH + File.separator + fileName, localInputStream);
    }

    /**
     * Copies only when the target file is absent, so an existing file is never overwritten and
     * later calls skip it. I/O errors are printed and swallowed.
     */
    public static void readInputStream(String path, InputStream inputStream)
    {
        File file = new File(path);
        try {
            if(!file.exists())
            {
                FileOutputStream fos = new FileOutputStream(file);
                // Sizes the buffer from available() and writes out whatever each read returns, up
                // to end of stream.
                byte[] buffer = new byte[inputStream.available()];
                int lenght = 0;
                while((lenght = inputStream.read(buffer))!= -1)
                {
                    fos.write(buffer, 0, lenght);
                }
                fos.flush();
                fos.close();
                inputStream.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Native detector calls return their results as strings.
     */
    public static native String DeteFaceAndPlam(long matAddr);
    public static native void DeteFaceAndPlamInit(String modelDir);

    public native static String StreamDeteFaceAndPlam(String stream);

    public native static String JpegDeteFaceAndPlam(byte[] jpegData, String model);

    public static native void SetInixy(int x, int y);

    public static native void SetModel(int model);

    /**
     * Backs CyvoRo.stitchImage: each call passes one frame by its Mat address.
     */
    public static native int addImage(long matAddr);

    /**
     * Writes the stitched image into the Mat at dstMatAddr and returns a status code.
     */
    public static native int stitchImageStart(long srcMatAddr, long dstMatAddr);
    public static native void stitchImageRelease();

}
