/*
 * Scales bitmaps and stores them as PNG files named "<name>.png" in a caller-given folder. The two
 * scaling methods keep the aspect ratio: one pins the image's longer side to the target, the other
 * pins its shorter side. The cache methods share the same naming, so an image written by
 * writeImageToCache is found by getImageFromCache and removed by removeImageFromCache.
 */
package co.qualezo.badge_sdk.shared.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

object ImageHelper {

	/**
	 * Pins the longer side to its target and derives the other side, truncating it. For example, a
	 * 400x800 image with target 100x100 becomes 50x100. A square image takes the height branch.
	 */
	fun scaleImageToFit(width: Int, height: Int, image: Bitmap): Bitmap {
		if (image.height >= image.width) {
			return Bitmap.createScaledBitmap(
				image,
				(height.toDouble() * (image.width.toDouble() / image.height.toDouble())).toInt(),
				height,
				false
			)
		}
		return Bitmap.createScaledBitmap(
			image,
			width,
			(width.toDouble() * (image.height.toDouble() / image.width.toDouble())).toInt(),
			false
		)
	}

	/**
	 * Pins the shorter side to its target, so the other side can exceed it. For example, an
	 * 800x400 image with target 100x100 becomes 200x100.
	 */
	fun scaleImageToSize(width: Int, height: Int, image: Bitmap): Bitmap {
		if (image.height <= image.width) {
			return Bitmap.createScaledBitmap(
				image,
				(height.toDouble() * (image.width.toDouble() / image.height.toDouble())).toInt(),
				height,
				false
			)
		}
		return Bitmap.createScaledBitmap(
			image,
			width,
			(width.toDouble() * (image.height.toDouble() / image.width.toDouble())).toInt(),
			false
		)
	}

	fun imageToBase64(image: Bitmap): String {
		val outputStream = ByteArrayOutputStream()
		// PNG is lossless, so the quality value 100 has no effect on the output.
		image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
		return outputStream.toByteArray().toBase64()
	}

	fun getImageFromCache(folder: File, name: String): Bitmap? {
		val imageFile = File(folder, "$name.png")
		// Returns null when the file is missing, is a directory, or decoding throws.
		if (imageFile.exists() && imageFile.isFile) {
			try {
				return imageFile.absolutePath.let { BitmapFactory.decodeFile(it) }
			} catch (e: Exception) {
				return null
			}
		}
		return null
	}

	fun removeImageFromCache(folder: File, name: String) {
		if (folder.exists()) {
			val imageFile = File(folder, "$name.png")
			if (imageFile.exists()) {
				try {
					// The delete result is ignored, so a failed removal is silent.
					imageFile.delete()
				} catch (_: Exception) {}
			}
		}
	}

	/**
	 * Returns false if any step throws or the final rename fails. mkdir creates only the last folder
	 * level.
	 */
	fun writeImageToCache(folder: File, name: String, image: Bitmap): Boolean {
		try {
			if (!folder.exists()) {
				folder.mkdir()
			}
			val imageFile = File(folder, "$name.png")
			val nextImageFile = File(folder, "$name.new")
			// The old image is deleted before the new bytes exist, so getImageFromCache returns
			// null until the rename below succeeds.
			if (imageFile.exists()) {
				try {
					imageFile.delete()
				} catch (_: Exception) {}
			}
			if (nextImageFile.exists()) {
				try {
					nextImageFile.delete()
				} catch (_: Exception) {}
			}
			val stream = ByteArrayOutputStream()
			image.compress(Bitmap.CompressFormat.PNG, 100, stream)
			// Written to a temporary file first, then moved over the final name
			nextImageFile.writeBytes(stream.toByteArray())
			return nextImageFile.renameTo(imageFile)
		} catch (e: Exception) {
			return false
		}
	}
}
