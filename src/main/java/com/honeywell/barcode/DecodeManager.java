/*
 * Wraps a native barcode decoder and turns each decoded frame into BarcodeResult objects.
 * Construction loads the native library and initializes the decoder with the context.
 * decodeResults passes one frame to DecodeImage, then reads each result back by index through the
 * native getters. A single shared instance is kept in a static field.
 */
package com.honeywell.barcode;

import android.content.Context;

import app.barcode.BarcodeResult;
import app.barcode.CornerPoints;
import app.log.ErrorLogger;

public class DecodeManager {

    public static DecodeManager instance;
    public Context context;
    /**
     * When false, decodeResults returns an empty array without calling the native decoder.
     */
    public boolean decodeEnabled = true;
    public int resultCount = 0;
    /** Aimer flag: BarcodeReader.setAimerEnabled writes it, the camera's autofocus counter reads it. */
    public boolean b;

    /**
     * Creates the instance only on the first call; later calls ignore c and return that same
     * object.
     */
    public static DecodeManager getInstance(Context c)
    {
        if(instance== null)
            instance = new DecodeManager(c);
        return instance;
    }

    public DecodeManager(Context context){

        try {
            this.context = context;
            // Must run before LoadDecoder, since the native methods are bound from this library.
            System.loadLibrary("jniload");
            LoadDecoder(context);
        }
        catch (Exception e){
            ErrorLogger.logException(e);
        }
    }

    public BarcodeResult[] decodeResults(byte[] imgData,int width,int height){
        // Returned as is when decoding is disabled or an exception is caught, so callers get an
        // empty array rather than null.
        BarcodeResult[] results = new BarcodeResult[0];
        try{
            if (!decodeEnabled)
                //check if decode is enabled
                return results;

            //decode the frame passed(call native decodeImage function)
            int rc = DecodeImage(imgData, width, height);
            // rc is the number of results found. With rc of 2, indexes 0 and 1 are read, each from
            // the same decoded frame.
            results = new BarcodeResult[rc];
            for(int i=0;i< rc;i++){
                byte[] resultData = GetResultByteData(i);
                int length = GetLength(i);
                String symbology= GetSymbologyString(i);
                Double decodeTime= GetDecodeTime(i);
                // Raw bounds are paired with the frame's width and height.
                CornerPoints cornerPoints = new CornerPoints(GetBounds(i),width,height);
                long[] symIds = GetSymIds(i);
                BarcodeResult result = new BarcodeResult(resultData,length,symbology,decodeTime,cornerPoints,symIds);
                results[i]= result;
            }
            return results;
        }catch (Exception e){
            ErrorLogger.logException(e);
        }
        return results;
    }

    public final native int LoadDecoder(Context context);
    public final native int CreateDecoder(int mode, int imageFormat);
    public final native int LocalFileActivation(Context context, byte[] hwd, byte[] hwc);
    public final native int DecodeImage(byte[] inputImage, int imageWidth, int imageHeight);

    public native int SetProperty(int nPtyType, int nPtyValue);
    public native void SetMaxResults(int nMax);
    public native int SetStringProperty(int nPtyType, byte[] ptnPtyValue);
    public native byte[] GetResultByteData(int nIndex);
    public native int GetLength(int nIndex);
    public native String GetSymbologyString(int nIndex);
    public native double GetDecodeTime(int nIndex);
    public native int[] GetBounds(int nIndex);

    public native long[] GetSymIds(int nIndex);
}
