/*
 * Prepares an image for upload. It reads the source's bounds, decodes it with a power-of-two
 * sample size, scales it down exactly if the longest side is still over the limit, and writes it
 * as JPEG to a new file in the app cache directory. A file that cannot be decoded is copied byte
 * for byte instead. The caller gets the new path, or null when nothing could be written.
 */
package com.alvavia.cointrade.httprequest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvavia.cointrade.application.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 上传前压缩图片：按最长边不超过 pixelMax 缩放，按 quality 压缩为JPEG，写入新的临时文件（上传后由调用方删除）
 */
public class CompressPictureUtil {

	public CompressPictureUtil() {
	}

	/**
	 * @param srcPath  原图片路径
	 * @param quality  压缩质量（0-100，超出范围按边界处理）
	 * @param pixelMax 最长边的最大像素
	 * @return 压缩后的临时文件路径
	 */
	public String compressImage(String srcPath, int quality, int pixelMax) {
		// Bitmap.compress 只接受 0-100
		if (quality > 100) {
			quality = 100;
		} else if (quality < 0) {
			quality = 0;
		}
		File outFile = new File(AppApplication.context.getCacheDir(), "compress_" + System.currentTimeMillis() + ".jpg");
		// 先只读取尺寸，计算采样率
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int maxSide = Math.max(options.outWidth, options.outHeight);
		int inSampleSize = 1;
		if (pixelMax > 0) {
			// Doubles the sample size while the halved side still reaches the limit, so the
			// decoded side stays at or above pixelMax. Example: side 3000 and limit 1000 give 2,
			// because 3000/4=750 ends the loop, so the image decodes to about 1500. A failed
			// bounds read leaves a non-positive side, and the sample size stays 1.
			while (maxSide / (inSampleSize * 2) >= pixelMax) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			// 无法解码的文件原样复制，保证上传的是临时文件
			copyFile(srcPath, outFile);
			return outFile.exists() ? outFile.getPath() : null;
		}
		// 采样后仍超出则精确缩放
		int bitmapMax = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Continuing the example, a 1500-pixel side scales by 1000/1500, so 3000x2000 ends near
		// 1000x667; Math.max keeps each side at least 1 pixel.
		if (pixelMax > 0 && bitmapMax > pixelMax) {
			float scale = (float) pixelMax / bitmapMax;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			// createScaledBitmap can return the same object when the size does not change, and
			// recycling it then would destroy the bitmap that is still to be written.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		OutputStream outputStream = null;
		boolean written = false;
		try {
			outputStream = new FileOutputStream(outFile);
			written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
		} catch (Exception e) {
			written = false;
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitmap.recycle();
		}
		// A failed compress or a stream error deletes the partial file, so no broken JPEG stays in
		// the cache.
		if (!written) {
			outFile.delete();
			return null;
		}
		return outFile.getPath();
	}

	/**
	 * A read or write failure deletes the partial copy, which makes compressImage return null
	 * through its exists check.
	 */
	private void copyFile(String srcPath, File outFile) {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(srcPath);
			outputStream = new FileOutputStream(outFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			outFile.delete();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
