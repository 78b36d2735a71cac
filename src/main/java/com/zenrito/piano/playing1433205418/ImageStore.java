/*
 * Copies the image at a URL into the public Pictures directory, then asks the media scanner to
 * index the new file. The file name is the URL's last path segment, or a timestamped .jpg name
 * when the URL has none.
 */
package com.zenrito.piano.playing1433205418;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/*
 * Saves the page's images where the user's pictures are, so the gallery shows them.
 * It downloads on the calling thread: call it off the UI thread.
 */
public class ImageStore {

	private final Context context;

	public ImageStore(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void save(String imageUrl) {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String name = Uri.parse(imageUrl).getLastPathSegment();
		if (name == null) {
			name = "image" + System.currentTimeMillis() + ".jpg";
		}
		// A file of the same name is overwritten, because FileOutputStream truncates it.
		File file = new File(pictures, name);

		// The mkdirs result is not checked; if the directory cannot be made, opening the output
		// stream fails and the catch handles it.
		pictures.mkdirs();
		try (InputStream in = new URL(imageUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Log.e("ImageStore", "Could not store " + imageUrl, e);
			// Removes the partial file, and the return below skips the scan, so the gallery never
			// lists a truncated image.
			file.delete();
			return;
		}
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
