package com.velvirix.quickfindplaces.service;

import android.app.IntentService;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvirix.quickfindplaces.prefs.AppPrefs;
import com.velvirix.quickfindplaces.util.UiUtils;

import java.io.File;
import java.util.Date;

/**
 * Started by SplashActivity every 30 days. Deletes the images saved by UiUtils.saveBitmap and
 * Universal Image Loader's caches, then stores now as the date of the last clearing. Runs on the
 * IntentService worker thread and stops itself when done.
 */
public class ClearCacheImagesService extends IntentService {

    public ClearCacheImagesService() {
        super("ClearCacheImagesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File[] images = UiUtils.getImageDir(this).listFiles();
        if (images != null) {
            for (File image : images) {
                image.delete();
            }
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }

        new AppPrefs(this).setLastDateCheck(new Date().getTime());
    }
}
