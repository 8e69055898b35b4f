/*
 * Keeps pinned bitmaps as PNG files in a "pinned_images" directory under the app's files dir,
 * while a preferences object records, per image URL, a file path and the identifiers that pin it.
 * addIdentifierForImage derives the path from a SHA-1 hash of the URL and hands it to the
 * preferences; pinImage, getImage and hasImageForPinnedUrl then look the path up through the
 * preferences, so they act only on URLs with a recorded path. Unpinning drops identifiers and
 * deletes a file only once the preferences no longer hold its URL. Disk errors are swallowed,
 * leaving a null bitmap or no file.
 */
package com.melmetro.fetchers.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melmetro.app.application.PinnedImagesPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Set;

/**
 * Manages a basic, limitless disk store of pinned images.  Keys are URLs of images, which
 * are converted into file paths named after the SHA-1 hash of the URL.
 * Note that we'll read images fully off the disk.
 *
 */
public class PinnedImageStore {
	private static final String PINNED_IMAGE_DIRECTORY = "pinned_images";
	/**
	 * Source of every URL-to-path lookup; the hash is only computed when an identifier is added.
	 */
	private PinnedImagesPreferences pinnedImagesPreferences;
	private String pinnedDirectory;
	
	public PinnedImageStore(Context context) {
		pinnedImagesPreferences = new PinnedImagesPreferences(context);
		
		File pinnedDir = new File(context.getFilesDir() + File.separator + PINNED_IMAGE_DIRECTORY);
		pinnedDir.mkdir(); // creates the directory if it is missing
		pinnedDirectory = pinnedDir.getPath();
	}
	
	/**
	 * Returns null when no path is recorded, the file is missing, or reading or decoding fails.
	 */
	public Bitmap getImage(String imageUrl) {
		Bitmap ret = null;
		
		String imagePath = pinnedImagesPreferences.getImageFilePath(imageUrl);
		if (imagePath != null) {
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				ret = readImageFromDisk(imagePath);
			}
		}
		
		return ret;
	}
	
	/**
	 * The buffer length comes from available() and a single read() fills it before decoding.
	 */
	private Bitmap readImageFromDisk(String pathToRead) {
		Bitmap ret = null;
		
		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(pathToRead));
			int bytesAvailable = is.available();
			byte[] imageData = new byte[bytesAvailable];
			is.read(imageData);
			// decodeByteArray yields null for bytes it cannot decode, which getImage passes on
			// unchanged.
			ret = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			// Closing in finally releases the file on both the success and the exception path;
			// close failures are ignored.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return ret;
	}
	
	// the image is only written if no file exists yet at its path
	public void pinImage(String imageUrl, Bitmap imageData) {
		// A null bitmap is ignored rather than written as an empty file.
		if (imageData != null) {
			String imagePath = pinnedImagesPreferences.getImageFilePath(imageUrl);
			if (imagePath != null) {
				File imageFile = new File(imagePath);
				// An existing file is never overwritten, so pinning the same URL again keeps the
				// first bitmap.
				if (!imageFile.exists()) {
					writeImageToDisk(pinnedImagesPreferences.getImageFilePath(imageUrl), imageData);
				}
			} 
		}
	}
	
	/**
	 * Compresses to PNG in memory first, then writes the bytes in one call; PNG is lossless, so
	 * the quality argument 100 has no effect.
	 */
	private void writeImageToDisk(String filePath, Bitmap image) {
		BufferedOutputStream os = null;
		try {
			File imageFile = new File(filePath);
			// Checked again before opening the stream, because FileOutputStream would truncate an
			// existing file.
			if (imageFile.exists()) {
				return;
			}
			
			os = new BufferedOutputStream(new FileOutputStream(imageFile));
			ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, imageBytes);
			os.write(imageBytes.toByteArray());
			os.flush();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			// A partly written file is deleted so later exists() checks do not report it as a
			// stored image.
			new File(filePath).delete();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * The same URL always hashes to the same path, so several identifiers share one file; a null
	 * path, from a missing SHA-1 or UTF-8 support, records nothing.
	 */
	public void addIdentifierForImage(String imageUrl, String identifier) {
		String imagePath = constructFilePathForKey(imageUrl);
		
		if (imagePath != null) {
			pinnedImagesPreferences.addPinnedImage(imageUrl, imagePath, identifier);
		}
	}
	
	public void unpinImageWithIdentifier(String imageUrl, String identifier) {
		// The path is read before the identifier is removed, so it is still known if that removal
		// drops the URL entry.
		String imagePathToRemove = pinnedImagesPreferences.getImageFilePath(imageUrl);
		pinnedImagesPreferences.removeIdentifierForKey(imageUrl, identifier);
		
		// While other identifiers keep the URL in the preferences, its file stays on disk.
		boolean shouldRemoveImageFile = !pinnedImagesPreferences.containsKey(imageUrl);
		if (shouldRemoveImageFile && imagePathToRemove != null) {
			removeImageFromDisk(imagePathToRemove);
		}
	}

	// removes the files of items with the given prefix that are no longer pinned, keeping those in the identifier set
	public void unpinPrefixExcludingIdentifierSet(String imageUrlPrefix, Set<String> preservedIdentifierSet) {
		// The preferences receive the full path of every file in the directory, and each returned
		// entry is passed as is to new File for deletion.
		ArrayList<String> fileNames = pinnedImagesPreferences.getUnpinnedItemsWithPrefixExcludingIdentifierSet(imageUrlPrefix, preservedIdentifierSet, getFilesOnDisk());
		for (String fileName : fileNames) {
			removeImageFromDisk(fileName);
		}
	}
	
	private void removeImageFromDisk(String pathToRemove) {
		File fileToRemove = new File(pathToRemove);
		// The delete result is ignored; a missing file is a no-op.
		fileToRemove.delete();
	}
	
	// true only if the pinned image file actually exists on disk
	public boolean hasImageForPinnedUrl(String imageUrl) {
		String imageFilePath = pinnedImagesPreferences.getImageFilePath(imageUrl);
		boolean hasImageForPinnedUrl;
		if (imageFilePath == null) {
			hasImageForPinnedUrl = false;
		} else {
			File file = new File(imageFilePath);
			hasImageForPinnedUrl = file.exists();
		}
		return hasImageForPinnedUrl;
	}
	
	/**
	 * Checks only the preferences; the file may still be absent, unlike hasImageForPinnedUrl.
	 */
	public boolean isPinnedUrl(String imageUrl) {
		return pinnedImagesPreferences.containsKey(imageUrl);
	}
	
	/**
	 * A SHA-1 digest is 20 bytes, so the format becomes "%040X" and gives 40 uppercase hex digits.
	 */
	private String constructFilePathForKey(String key) {
		String ret;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(key.getBytes("UTF-8"));
			byte[] digest = md.digest();
			String hexFormatString = "%0" + (digest.length * 2) + "X";
			// BigInteger drops leading zero bytes, so a digest starting with 0x00 would print only
			// 38 digits without the zero padding from the width.
			String format = String.format(hexFormatString, new BigInteger(1, digest));
			ret = pinnedDirectory + File.separator + format;
		} catch (NoSuchAlgorithmException e) {
			ret = null;
		} catch (UnsupportedEncodingException e) {
			ret = null;
		}
		return ret;
	}
	
	private ArrayList<String> getFilesOnDisk() {
		File pinnedFileDir = new File(pinnedDirectory);
		// listFiles returns null when the directory is missing or cannot be read, which yields an
		// empty list here.
		File[] files = pinnedFileDir.listFiles();
		ArrayList<String> fileNamesOnDisk = new ArrayList<String>();
		if (files == null) {
			return fileNamesOnDisk;
		}
		for (File file : files) {
			fileNamesOnDisk.add(file.getPath());
		}
		return fileNamesOnDisk;
	}
	
	/**
	 * Wipes the records, deletes every file and the directory, then recreates the directory so
	 * later writes still have a target.
	 */
	public void clear() {
		pinnedImagesPreferences.clear();
		
		File dir = new File(pinnedDirectory);
		if (dir.exists()) {
			File[] imageFiles = dir.listFiles();
		    if (imageFiles != null) {
		    	for (File imageFile : imageFiles) {
		    		imageFile.delete();
		    	}
		    	dir.delete();
		    }
		}
		// Runs even when listing failed, so the directory exists after clear().
		dir.mkdir();
	}
	
	/**
	 * Drops the records only; image files stay on disk.
	 */
	public void clearPinnedImagesPreferences() {
		pinnedImagesPreferences.clear();
	}
	
	public String getFilePath(String key) {
		return pinnedImagesPreferences.getImageFilePath(key);
	}
	
	public boolean pinnedImagesPreferencesContainsKey(String key) {
		return pinnedImagesPreferences.containsKey(key);
	}
	
	public int numIdsForImageUrl(String imageUrl) {
		return pinnedImagesPreferences.numIdsForKey(imageUrl);
	}
	
	public ArrayList<String> idsForKey(String key) {
		return pinnedImagesPreferences.idsForKey(key);
	}
}
