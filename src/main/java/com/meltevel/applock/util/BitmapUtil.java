package com.meltevel.applock.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Bitmap rotation and centre cropping.
 */
public class BitmapUtil {

	public static int exifToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * A rotated copy of source; 0 degrees returns source itself. The source is recycled when a
	 * new bitmap was made.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int degrees) {
		if (source == null || degrees == 0) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		if (rotated != source) {
			source.recycle();
		}
		return rotated;
	}

	/**
	 * Scales source so that it covers targetWidth x targetHeight, then crops the centre to exactly
	 * that size. The source is left as it is.
	 */
	public static Bitmap cropToSize(Matrix matrix, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp) {
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		float scale = Math.max((float) targetWidth / srcWidth, (float) targetHeight / srcHeight);
		if (scale > 1.0f && !scaleUp) {
			scale = 1.0f;
		}
		matrix.setScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, matrix, true);
		int cropWidth = Math.min(targetWidth, scaled.getWidth());
		int cropHeight = Math.min(targetHeight, scaled.getHeight());
		int x = (scaled.getWidth() - cropWidth) / 2;
		int y = (scaled.getHeight() - cropHeight) / 2;
		Bitmap cropped = Bitmap.createBitmap(scaled, x, y, cropWidth, cropHeight);
		if (scaled != source && scaled != cropped) {
			scaled.recycle();
		}
		return cropped;
	}
}
