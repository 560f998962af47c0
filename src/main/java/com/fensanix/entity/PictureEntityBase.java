package com.fensanix.entity;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * A picture kept as a local file (a photo to attach to a record).
 */
public class PictureEntityBase extends QaEntityBase {

	private File imageFile;

	/**
	 * A new file name for the camera to write to, in the "tijingling/pics" folder on external
	 * storage (the folder is created).
	 */
	public static Uri CreatePicUri() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/tijingling/pics");
		if (!dir.exists())
			dir.mkdirs();
		return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
	}

	public void setImageFile(File file) {
		imageFile = file;
	}

	public File getImageFile() {
		return imageFile;
	}

	/** Deletes the picture file and the .xml file of the same name beside it, if any. */
	public void DeleteImageFileAndXml() {
		if (imageFile == null)
			return;
		String path = imageFile.getPath();
		int dot = path.lastIndexOf('.');
		new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".xml").delete();
		imageFile.delete();
	}
}
