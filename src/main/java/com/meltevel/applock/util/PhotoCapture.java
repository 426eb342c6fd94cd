package com.meltevel.applock.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes one still picture with the front camera and then one with the back camera, without a
 * preview on screen, and saves them as JPEG files in AppConstants.photoDir. Must be used on a
 * thread with a Looper: the camera callbacks arrive there.
 */
@SuppressWarnings("deprecation")
public class PhotoCapture {

	/** false while a capture is running; the finish listener sets it back. */
	public static boolean ready = true;

	public interface OnFinishListener {
		void onFinish();
	}

	private final Context context;
	private final String frontFileName;
	private final String backFileName;
	private OnFinishListener onFinishListener;

	public PhotoCapture(Context context, String frontFileName, String backFileName) {
		this.context = context;
		this.frontFileName = frontFileName;
		this.backFileName = backFileName;
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.onFinishListener = listener;
	}

	/**
	 * Starts the capture: front camera first, then back. A camera that is missing or busy is
	 * skipped. The listener is called once at the end in every case.
	 */
	public void takePictures() {
		ready = false;
		capture(Camera.CameraInfo.CAMERA_FACING_FRONT, frontFileName, new Runnable() {
			public void run() {
				capture(Camera.CameraInfo.CAMERA_FACING_BACK, backFileName, new Runnable() {
					public void run() {
						finish();
					}
				});
			}
		});
	}

	private void finish() {
		if (onFinishListener != null) {
			onFinishListener.onFinish();
		}
	}

	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	private void capture(int facing, final String fileName, final Runnable next) {
		Camera camera = null;
		try {
			int id = findCamera(facing);
			if (id == -1) {
				next.run();
				return;
			}
			camera = Camera.open(id);
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			final Camera openCamera = camera;
			camera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera cam) {
					save(data, fileName);
					try {
						openCamera.stopPreview();
						openCamera.release();
					} catch (Exception e) {
					}
					next.run();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (camera != null) {
				try {
					camera.release();
				} catch (Exception e2) {
				}
			}
			next.run();
		}
	}

	private void save(byte[] data, String fileName) {
		if (data == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			File dir = new File(AppConstants.photoDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(new File(dir, fileName + ".jpg"));
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
