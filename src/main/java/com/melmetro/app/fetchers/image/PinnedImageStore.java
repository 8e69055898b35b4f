/*
 * Keeps bitmaps for pinned URLs as PNG files in a private folder under the app's files directory,
 * while PinnedImagesPreferences holds each URL's file path and the identifiers that pin it. A
 * caller first registers a URL with addIdentifierForImage, which names the file after the URL's
 * SHA-1 hash and records that path. pinImage then writes the bitmap only when a path is recorded
 * and no file is there yet, and getImage reads it back. Unpinning removes identifiers and deletes
 * the file once the preferences no longer hold the URL; clear wipes both the preferences and the
 * folder.
 */
package com.melmetro.app.fetchers.image;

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

public class PinnedImageStore
{

    /**
     * Name of the folder under getFilesDir(); the constructor creates it and clear() creates it
     * again.
     */
    private static final String PINNED_IMAGE_DIRECTORY = "pinned_images";

    private PinnedImagesPreferences pinnedImagesPreferences;
    
    /**
     * Full path of that folder; every hashed file path and every entry from getFilesOnDisk starts
     * with it.
     */
    private String pinnedDirectory;

    public PinnedImageStore(Context context)
    {
        this.pinnedImagesPreferences = new PinnedImagesPreferences(context);
        File pinnedDir = new File(context.getFilesDir() + File.separator + PINNED_IMAGE_DIRECTORY);
        // mkdir just returns false when the folder already exists, so building another store keeps
        // earlier images in place.
        pinnedDir.mkdir();
        pinnedDirectory = pinnedDir.getPath();
    }

    /**
     * Returns null when the URL has no recorded path, when its file is missing, or when reading or
     * decoding fails.
     */
    public Bitmap getImage(String url)
    {
        String filePath = pinnedImagesPreferences.getImageFilePath(url);
        if (filePath != null)
        {
            File imageFile = new File(filePath);
            if (imageFile.exists())
            {
                return readImageFromDisk(filePath);  
            }
        }
        return null;
    }

    private Bitmap readImageFromDisk(String filePath)
    {
        Bitmap bitmap = null;
        BufferedInputStream in = null;

        try
        {
            in = new BufferedInputStream(new FileInputStream(filePath));
            int numBytes = in.available();
            byte[] imageBytes = new byte[numBytes];
            in.read(imageBytes);
            // decodeByteArray returns null for bytes it cannot decode, and that null is passed on
            // to the caller.
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        catch (FileNotFoundException e1)
        {
            // There should always be a match to the file path and the file so we don't expect to get here ever.
        }
        catch (IOException e)
        {
            // Something went wrong reading the file but nothing we can do here.  
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // Nothing to do.  
                }
            }
        }
        return bitmap;
    }

    /**
     * A null bitmap is ignored, and nothing is written unless addIdentifierForImage recorded a
     * path first; an existing file is never replaced, so the first bitmap stored for a URL stays.
     */
    public void pinImage(String url, Bitmap bitmap)
    {
        if (bitmap != null)
        {
            String filePath = pinnedImagesPreferences.getImageFilePath(url);        
            if (filePath != null)
            {
                File f = new File(filePath);
                if (!f.exists())
                {
                    writeImageToDisk(pinnedImagesPreferences.getImageFilePath(url), bitmap);
                }
            }
        }
    }

    private void writeImageToDisk(String filePath, Bitmap bitmap)
    {
        BufferedOutputStream out = null;
        try
        {
            File imageFile = new File(filePath);

            // An existing file is left as it is rather than rewritten.
            if (imageFile.exists())
            {
                return;
            }

            out = new BufferedOutputStream(new FileOutputStream(imageFile));

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 100 here; the whole image
            // is compressed in memory before one write to the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            out.write(stream.toByteArray());
            out.flush();
        }
        catch (FileNotFoundException e)
        {
            // We know that the file does not exist so this shouldn't be thrown.
        }
        catch (IOException e)
        {
            // Something went wrong writing the file, so remove the partial file.
            new File(filePath).delete();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    // Nothing to do.  
                }
            }
        }
    }

    /**
     * The path comes from hashing the URL rather than from the preferences, so the same URL always
     * maps to the same file; it is null only if SHA-1 or UTF-8 is unavailable, and then nothing is
     * recorded.
     */
    public void addIdentifierForImage(String url, String identifier)
    {
        String filePath = constructFilePathForKey(url);
        if (filePath != null)
        {
            pinnedImagesPreferences.addPinnedImage(url, filePath, identifier);
        }
    }

    public void unpinImageWithIdentifier(String url, String identifier)
    {
        // The path is read before the identifier is removed, so it is still at hand if that
        // removal leaves the URL unpinned.
        String imageFilePath = pinnedImagesPreferences.getImageFilePath(url);

        //Remove the identifier from the list for this url
        pinnedImagesPreferences.removeIdentifierForKey(url, identifier);

        //if its no longer used for any identifiers then remove it from the cache
        boolean containsKey = pinnedImagesPreferences.containsKey(url);
        boolean imageNotInUse = !containsKey;
        // The file is deleted only when containsKey reports that no entry is left for the URL.
        if (imageNotInUse && imageFilePath != null)
        {
            removeImageFromDisk(imageFilePath);
        }
    }

    /**
     * The preferences choose which files to delete from the current folder listing; each returned
     * entry is used directly as a path to delete.
     */
    public void unpinPrefixExcludingIdentifierSet(String prefix, Set<String> identifierSet)
    {
        ArrayList<String> filesToRemove = 
                pinnedImagesPreferences.getUnpinnedItemsWithPrefixExcludingIdentifierSet(prefix, identifierSet, getFilesOnDisk());
        for (String fileName : filesToRemove)
        {
            removeImageFromDisk(fileName);
        }
    }

    private void removeImageFromDisk(String filePath)
    {
        File fileToRemove = new File(filePath);
        // The result of delete is ignored, so a file that is already gone is not an error.
        fileToRemove.delete();
    }

    /**
     * A URL can be pinned (isPinnedUrl true) while this still returns false, because the bitmap
     * has not been written yet or its file was removed.
     */
    public boolean hasImageForPinnedUrl(String key)
    {
        boolean hasImage = false;
        String filePath = pinnedImagesPreferences.getImageFilePath(key);
        if (filePath == null)
        {
            hasImage = false;
        }
        else
        {
            // Make sure the file still exists. 
            File f = new File(filePath);
            hasImage = f.exists();
        }

        return hasImage;
    }

    public boolean isPinnedUrl(String key)
    {
        return pinnedImagesPreferences.containsKey(key);
    }

    /**
     * Example: SHA-1 gives 20 bytes, so the format is "%040X", 40 uppercase hex digits;
     * BigInteger(1, ...) reads the digest as positive, and the zero padding restores leading zero
     * bytes that the number would drop.
     */
    private String constructFilePathForKey(String key)
    {
        String filePath;
        try
        {
            MessageDigest md = java.security.MessageDigest.getInstance("SHA-1");
            // All UTF-8 bytes of the key are hashed, including multi-byte characters.
            md.update(key.getBytes("UTF-8"));
            byte[] sha1hash = md.digest();
            String hex = String.format("%0" + (sha1hash.length * 2) + "X", new BigInteger(1, sha1hash));

            filePath = pinnedDirectory + File.separator + hex;
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
        {
            filePath = null;
        }

        return filePath;
    }

    private ArrayList<String> getFilesOnDisk()
    {
        File pinnedDir = new File(pinnedDirectory);
        // listFiles returns null when the folder does not exist or cannot be listed.
        File[] pinnedImages = pinnedDir.listFiles();
        ArrayList<String> filesOnDisk = new ArrayList<String>();

        // The directory may be missing, e.g. after clear()
        if (pinnedImages == null)
        {
            return filesOnDisk;
        }

        for (File pinnedImage : pinnedImages)
        {
            filesOnDisk.add(pinnedImage.getPath());
        }

        return filesOnDisk;
    }

    /**
     * After this, isPinnedUrl is false for every URL and the folder is empty but present.
     */
    public void clear()
    {
        // Preferences are cleared first, then the files; the folder is removed and made again,
        // so later writes still work.
        pinnedImagesPreferences.clear();
        File pinnedDir = new File(pinnedDirectory);
        if (pinnedDir.exists())
        {
            File[] images = pinnedDir.listFiles();
            if (images != null)
            {
                for (File image : images)
                {
                    image.delete();
                }
                // The folder is deleted only after its files, since File.delete does not remove a
                // folder that still has files in it.
                pinnedDir.delete();
            }

        }
        // Runs whether or not the folder existed before, so the store always has a folder to write
        // into.
        pinnedDir.mkdir();
    }

    /**
     * Only the records are cleared; image files stay on disk until something deletes them.
     */
    public void clearPinnedImagesPreferences()
    {
        pinnedImagesPreferences.clear();
    }

    public String getFilePath(String key)
    {
        return pinnedImagesPreferences.getImageFilePath(key);
    }

    public boolean pinnedImagesPreferencesContainsKey(String key)
    {
        return pinnedImagesPreferences.containsKey(key);
    }

    public int numIdsForImageUrl(String url)
    {
        return pinnedImagesPreferences.numIdsForKey(url);
    }

    public ArrayList<String> idsForKey(String key)
    {
        return pinnedImagesPreferences.idsForKey(key);
    }
}
