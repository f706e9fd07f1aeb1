/*
 * Shows a two-item chooser that starts either the gallery picker or the camera. The request code
 * (0 for album, 1 for camera) comes back to the given activity's onActivityResult. For the camera,
 * the photo is written to filePath plus ".jpg" under the external storage root, so the caller must
 * read that same file.
 */
package com.evvovio.appplatform.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evvovio.txds.R;

import java.io.File;

/**
 * 选图片：相册（requestCode 0）或拍照（requestCode 1，照片存到 SD 卡根目录的 filePath.jpg）。
 * 结果回到传入 Activity 的 onActivityResult
 */
public class CammerDialogTwo {

	private static final int ALBUM = 0, CAMERA = 1;

	/**
	 * Base name without extension; ".jpg" is added when the camera output file is built.
	 */
	private final String filePath;

	public CammerDialogTwo(String filePath) {
		this.filePath = filePath;
	}

	/** xScale、yScale、width、height 是裁剪参数，调用方不处理裁剪结果，这里不用 */
	public void showCammer(final Activity activity, int xScale, int yScale, int width, int height) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.choose_pic)
				.setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the clicked item index, so index 0 opens the album and every
						// other index opens the camera.
						if (which == ALBUM) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intent, ALBUM);
						} else {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File file = new File(Environment.getExternalStorageDirectory(), filePath + ".jpg");
							// EXTRA_OUTPUT makes the camera write the image to this file, so the
							// caller reads the picture from the file rather than from the result
							// intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							activity.startActivityForResult(intent, CAMERA);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
