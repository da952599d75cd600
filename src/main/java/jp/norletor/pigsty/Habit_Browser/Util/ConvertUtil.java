/*
 * Converts between Bitmap, Drawable and byte arrays: the two encoders write PNG at quality 100
 * into an in-memory buffer, and the decoder uses BitmapFactory. Each method returns null instead
 * of throwing when the input is null, empty or cannot be converted.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 変換処理系クラス
 */
public class ConvertUtil {

    /**
     * bitmapをPNG形式のbyte配列に変換する
     * @param bitmap 変換したいbitmap
     * @return byte配列
     */
    public static byte[] convertBitmapBytes(Bitmap bitmap) {
        byte[] imageByte = null;
        if(bitmap != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // PNG is lossless, so the encoder ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                imageByte= baos.toByteArray();
            }
            catch(Exception e) {
            }
            finally {
                // The buffer is closed in finally; if compress throws, the result stays null.
                Util.close(baos);
            }
        }

        return imageByte;
    }

    /**
     * byte配列をbitmapに変換する
     * @param imageByte 変換したいbyte[]
     * @return Bitmap
     */
    public static Bitmap convertBytesBitmap(byte[] imageByte) {
        Bitmap bitmap = null;
        // Null or zero-length input returns null without decoding, and undecodable bytes also give
        // null.
        if(imageByte != null && imageByte.length != 0){
            try{
                bitmap =  BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            }
            catch(Exception e) {
            }
        }

        return bitmap;
    }

    /**
     * DrawableをPNG形式のbyte配列に変換する
     * @param drawable 変換したいDrawable（BitmapDrawable）
     * @return byte配列
     */
    public static byte[] convertDrawableBytes(Drawable drawable) {
        byte[] imageByte = null;
        if(drawable != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The cast throws for any Drawable that is not a BitmapDrawable; the catch then leaves
            // the result null.
            try {
                ((BitmapDrawable)drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
                imageByte= baos.toByteArray();
            }
            catch(Exception e) {
            }
            finally {
                Util.close(baos);
            }
        }

        return imageByte;
    }
}
