/*
 * Works out the app's file system paths once, in the constructor: the APK, data and native library
 * directories from ApplicationInfo, a TwoNavData folder under the external storage root, the first
 * extra mounted volume found in /proc/mounts, and the primary and secondary app-specific external
 * files directories. The prefix and file system lists drive the /proc/mounts filter in
 * findMountedVolumes, so they are filled before it runs. externalStoragePath and the two files
 * paths stay "" when nothing suitable is found.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class StorageLocations
{

    String apkPath = "";
    String nativeLibraryPath = "";
    String dataPath = "";
    String primaryExternalFilesPath = "";
    String secondaryExternalFilesPath = "";
    String externalStoragePath = "";
    String twoNavDataPath = "";
    /**
     * Captured at construction; it is both an excluded mount prefix and removed outright from the
     * search result, so the primary storage is never reported as externalStoragePath.
     */
    final String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
    private ArrayList<String> fileSystemTypes;
    private ArrayList<String> ignoredFsTypes;
    private ArrayList<String> removableMountPrefixes;
    private ArrayList<String> excludedMountPrefixes;
    private ArrayList<String> deviceNodePrefixes;

    public StorageLocations(Context context)
    {
        // An entry with one of these file system types can pass the filter even when its mount
        // point lacks a listed prefix.
        this.fileSystemTypes = new ArrayList<String>(Arrays.asList(new String[]
                {
                    "vfat", "exfat", "sdcardfs", "fuse",
                    "ntfs", "fat32", "ext3", "ext4",
                    "esdfs"
                }));

        this.ignoredFsTypes = new ArrayList<String>(Arrays.asList(new String[]
                {
                    "tmpfs"
                }));

        this.removableMountPrefixes = new ArrayList<String>(Arrays.asList(new String[]
                {
                    "/mnt", "/Removable", "/storage"
                }));

        // Any mount point starting with one of these is dropped before the other checks.
        this.excludedMountPrefixes = new ArrayList<String>(Arrays.asList(new String[]
                {
                    externalStorageRoot, "/mnt/secure", "/mnt/shell",
                    "/mnt/asec", "/mnt/nand", "/mnt/runtime",
                    "/mnt/obb", "/mnt/media_rw/extSdCard",
                    "/mnt/media_rw/sdcard", "/storage/emulated",
                    "/var/run/arc"
                }));

        // The device field must start with one of these for an entry to be kept.
        this.deviceNodePrefixes = new ArrayList<String>(Arrays.asList(new String[]
                {
                    "/dev/block/vold", "/dev/fuse",
                    "/mnt/media_rw", "passthrough"
                }));

        apkPath = context.getApplicationInfo().sourceDir;

        dataPath = context.getApplicationInfo().dataDir;

        nativeLibraryPath = context.getApplicationInfo().nativeLibraryDir;

        twoNavDataPath = externalStorageRoot + "/TwoNavData";

        try
        {
            // The first listed volume that exists as a directory wins; if none does, or reading
            // fails, externalStoragePath stays "".
            for (String mount : findMountedVolumes())
            {
                File f = new File(mount);
                if (f.isDirectory())
                {
                    externalStoragePath = mount;
                    break;
                }
            }
        }
        catch (IOException e)
        {
            Log.v("twonav", "Couldn't get external storage directories");
        }

        secondaryExternalFilesPath = getExternalFilesDir(context, 1);

        primaryExternalFilesPath = getExternalFilesDir(context, 0);

    }

    /**
     * Index 0 of getExternalFilesDirs is the primary volume and 1 the first secondary one; a
     * missing index or a null entry, which Android returns for an unavailable volume, yields "".
     * mkdirs makes sure the directory exists before its path is returned.
     */
    private String getExternalFilesDir(Context context, int volumIndex)
    {
        String files_dir_path = "";

        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        if (externalFilesDirs.length > volumIndex)
        {
            if (externalFilesDirs[volumIndex] != null)
            {
                externalFilesDirs[volumIndex].mkdirs();
                files_dir_path = externalFilesDirs[volumIndex].getAbsolutePath();
            }
        }

        return files_dir_path;
    }

    private ArrayList<String> findMountedVolumes() throws IOException
    {
        ArrayList<String> mExternalDirs = new ArrayList<String>();

        BufferedReader reader = null;

        try
        {
            // Each /proc/mounts line has the device, mount point and file system type as its first
            // three space-separated fields.
            reader = new BufferedReader(new FileReader("/proc/mounts"));

            for (String line; (line = reader.readLine()) != null;)
            {
                StringTokenizer tokens = new StringTokenizer(line, " ");
                String device = tokens.nextToken();
                // /proc/mounts writes a space inside a path as the octal escape \040, so
                // "/storage/My\040Card" becomes "/storage/My Card".
                Pattern pattern = Pattern.compile("\\\\040");

                String mountPoint = pattern.matcher(tokens.nextToken()).replaceAll(" ");

                // With no third field the type is null, which matches neither list, so such an
                // entry needs a listed mount prefix to pass.
                String fileSystem = tokens.hasMoreTokens() ? tokens.nextToken() : null;

                boolean isExcluded = false;
                for (String exMP : excludedMountPrefixes)
                {
                    if (mountPoint.startsWith(exMP))
                    {
                        isExcluded = true;
                        break;
                    }
                }

                // Duplicates, tmpfs mounts and excluded prefixes are skipped first.
                if (mExternalDirs.contains(mountPoint) || ignoredFsTypes.contains(fileSystem) || isExcluded)
                {
                    continue;
                }

                boolean deviceNodeMatch = false;
                for(String deviceNodePrefix : deviceNodePrefixes)
                {
                    if(device.startsWith(deviceNodePrefix))
                    {
                        deviceNodeMatch = true;
                        break;
                    }
                }

                boolean isRemovable = false;
                for (String rmMP : removableMountPrefixes)
                {
                    if (mountPoint.startsWith(rmMP))
                    {
                        isRemovable = true;
                        break;
                    }
                }
                // Kept only if the device prefix matches and either the mount point prefix or the
                // file system type qualifies; e.g. "/dev/block/vold/x" on "/storage/ABCD" passes,
                // while "/dev/sda1" on "/storage/ABCD" fails the device test.
                if (!(deviceNodeMatch && (isRemovable
                        || fileSystemTypes.contains(fileSystem))))
                {
                    continue;
                }

                String parentPath = new File(mountPoint).getParent();
                Log.v("twonav","LDU: "+parentPath);
                // Drops earlier entries whose path ends with this mount point's parent, so for
                // "/storage/ABCD/sub" an earlier "/storage/ABCD" is replaced by the nested mount.
                for (ListIterator<String> iterator = mExternalDirs.listIterator();
                        iterator.hasNext();)
                {
                    if (iterator.next().endsWith(parentPath))
                    {
                        iterator.remove();
                    }
                }
                mExternalDirs.add(mountPoint);
            }
        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
        }
        mExternalDirs.remove(externalStorageRoot);
        return mExternalDirs;
    }

    public String getApkPath()
    {
        return apkPath;
    }

    public String getDataPath()
    {
        return dataPath;
    }

    public String getExternalStoragePath()
    {
        return externalStoragePath;
    }

    public String getSecondaryExternalFilesPath()
    {
        return secondaryExternalFilesPath;
    }

    public String getPrimaryExternalFilesPath()
    {
        return primaryExternalFilesPath;
    }

    public String getNativeLibraryPath()
    {
        return nativeLibraryPath;
    }

    public String getTwoNavDataPath()
    {
        return twoNavDataPath;
    }

    public String getRootStoragePath()
    {
        return externalStorageRoot;
    }
}
