/*
 * Builds every server address and local storage path the app uses by appending fixed folder and
 * file names to Config.serverUrl or to storageRoot. The URL getters only join strings. Four
 * directory getters (border theme, music, input image, effect video) create their folder before
 * returning it. The file getters and the other directory getters return bare paths and depend on
 * createAppDirectories having run first. The output file getters add a generated prefix, so each
 * call can give a new path.
 */
package com.lanvorix;

import android.os.Environment;
import android.util.Log;

import com.lanvorix.utils.FileUtils;

import java.io.File;

/**
 * Centralizes server URLs and storage paths used by the app.
 */
public class AppPaths {

    public static String getAllMusicUrl() {
        return Config.serverUrl + "/public_html/android_ads/get_all_music.php";
    }

    public static String getLanvoRixFileUrl(String fileName) {
        return Config.serverUrl + "/public_html/android_ads/BIRTHDAY_VIN/" + fileName;
    }

    /**
     * Returns exactly the same server URL as getLanvoRixFileUrl, not a path on local storage.
     */
    public static String getLanvoRixPath(String fileName) {
        return Config.serverUrl + "/public_html/android_ads/BIRTHDAY_VIN/" + fileName;
    }

    public static String getThemeLanvoRixListUrl() {
        return Config.serverUrl + "/public_html/android_ads/get_all_theme_birthday_vin.php";
    }

    public static String getCreativeAniVideoThemeListUrl() {
        return Config.serverUrl + "/public_html/android_ads/get_all_theme_creative_ani_video.php";
    }

    public static String getEffectVideoListUrl() {
        return Config.serverUrl + "/public_html/android_ads/get_all_effect_video.php";
    }

    public static String getEffectVideoUrl(String fileName) {
        return Config.serverUrl + "/public_html/android_ads/Effect_Video/" + fileName;
    }

    public static String getCreativeMusicAniUrl(String folder, String fileName) {
        return Config.serverUrl + "/public_html/android_ads/CREATIVE_MUSIC_ANI/" + folder + "/" + fileName;
    }

    /**
     * Repeats the folder name as the file stem, so videoFolder "a1" gives
     * .../CREATIVE_MUSIC_ANI/a1/a1.ip.
     */
    public static String getCreativeMusicAniIpUrl(String videoFolder) {
        return Config.serverUrl + "/public_html/android_ads/CREATIVE_MUSIC_ANI/" + videoFolder + "/" + videoFolder + ".ip";
    }

    public static String getSoundUrl(String fileName) {
        return Config.serverUrl + "/public_html/android_ads/sound/" + fileName;
    }

    /**
     * Computed once when the class loads, from the external storage directory plus
     * Config.storageFolderName, and every local path below is built from it. Changing
     * Config.storageFolderName later does not change this value.
     */
    public static String storageRoot = Environment.getExternalStorageDirectory()
            .getPath() + "/" + Config.storageFolderName;

    /**
     * Creates the folder as a side effect on every call; the string returned equals dirPath.
     */
    public static String getBorderThemeDir() {
        String dirPath = storageRoot + "/border_theme";
        FileUtils.createDirectory(dirPath);
        return storageRoot + "/border_theme";
    }

    public static String getMusicDir() {
        String dirPath = storageRoot + "/music";
        FileUtils.createDirectory(dirPath);
        return dirPath;
    }

    // Music file path using the source file name
    public static String getMusicFile(String fileName) {
        // Does not create the music folder, so call getMusicDir or createAppDirectories before
        // writing to this path.
        return storageRoot + "/music/" + fileName;
    }

    public static String getInputImageDir() {
        String dirPath = storageRoot + "/input_image";
        FileUtils.createDirectory(dirPath);
        return dirPath;
    }


    public static String getEffectVideoFile(String fileName) {
        return storageRoot + "/effect_video/" + fileName;
    }

    public static String getEffectVideoDir() {
        String dirPath = storageRoot + "/effect_video";
        FileUtils.createDirectory(dirPath);
        return dirPath;
    }

    // Input image file name pattern
    public static String getInputImagePattern() {
        // Returns a format string with a %d slot, so String.format(pattern, 3) yields
        // storageRoot/input_image/3.jpg.
        return storageRoot + "/input_image/%d.jpg";
    }

    // Temp file in temp directory
    public static String getOutputTempFile(String fileName) {
        // FileUtils.generateUniquePrefix is called on every call. A caller that needs the same
        // temp path twice, such as one command's output and a later command's input, must keep the
        // returned string rather than call again.
        return storageRoot + "/output_temp/" + FileUtils.generateUniquePrefix() + fileName;
    }

    // Temp directory
    public static String getOutputTempDir() {
        return storageRoot + "/output_temp";
    }

    // Output file
    public static String getOutputFile(String fileName) {
        return storageRoot + "/output/" + FileUtils.generateUniquePrefix() + fileName;
    }

    // Output directory
    public static String getOutputDir() {
        return storageRoot + "/output";
    }

    public static String getAniThemeDir() {
        return storageRoot + "/ani_theme";
    }

    public static String getBorderThemeFile(String fileName) {
        return storageRoot + "/border_theme/" + fileName;
    }

    public static String getAniThemeFile(String fileName) {
        return storageRoot + "/ani_theme/" + fileName;
    }

    public static String getTempDataDir() {
        return storageRoot + "/temp_data";
    }


    public static String getImageTempFile(String fileName) {
        return storageRoot + "/image_temp/" + fileName;
    }

    public static String getImageTempDir() {
        return storageRoot + "/image_temp";
    }


    public static String getMusicBackgroundDir() {
        return storageRoot + "/data_music_background";
    }

    // Create application directories on external storage
    public static void createAppDirectories() {
        // Folders are created before any .nomedia marker because File.createNewFile throws
        // IOException when the parent folder is missing.
        FileUtils.createDirectory(storageRoot + "/input_image");
        FileUtils.createDirectory(storageRoot + "/output_temp");
        FileUtils.createDirectory(storageRoot + "/music");
        FileUtils.createDirectory(storageRoot + "/border_theme");
        FileUtils.createDirectory(storageRoot + "/effect_video");
        FileUtils.createDirectory(storageRoot + "/photocollage");
        FileUtils.createDirectory(storageRoot + "/ani_theme");
        FileUtils.createDirectory(storageRoot + "/image_temp");
        FileUtils.createDirectory(storageRoot + "/temp_data");
        FileUtils.createDirectory(storageRoot + "/data_music_background");
        FileUtils.createDirectory(storageRoot + "/output");
        FileUtils.createDirectory(storageRoot + "/anishowdata");


        // A .nomedia file makes the Android media scanner skip its folder, so theme, effect, input
        // and temp images stay out of the device gallery. Output, output_temp, music and the
        // remaining folders get no marker.
        createNoMediaFile(storageRoot + "/data_music_background", ".nomedia");
        createNoMediaFile(storageRoot + "/input_image", ".nomedia");
        createNoMediaFile(storageRoot + "/border_theme", ".nomedia");
        createNoMediaFile(storageRoot + "/effect_video", ".nomedia");
        createNoMediaFile(storageRoot + "/ani_theme", ".nomedia");
        createNoMediaFile(storageRoot + "/image_temp", ".nomedia");
    }

    /**
     * Builds dir/name and creates an empty file. createNewFile returns false without error when
     * the file already exists, so calling this again does no harm, and any exception is only
     * logged.
     */
    public static void createNoMediaFile(String dir, String name) {
        try {
            File f = new File(dir + "/" + name);
            f.createNewFile();
        } catch (Exception e) {
            Log.d("xx", "can't create new file");
        }
    }

}
