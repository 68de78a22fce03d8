/*
 * Configures Glide when it initializes: applyOptions gives it a disk cache in the app's internal
 * cache directory, and registerComponents routes every GlideUrl-to-InputStream fetch through an
 * OkHttp loader built on the client from HttpUtils.getClient.
 */
package com.dranerex.podcastguru.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import unnamed.HttpUtils;

/**
 * Glide module that loads images through the app's HTTP client and uses a 1000 MB disk cache.
 */
public class CustomCacheGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The size is in bytes: 1000L * 1024 * 1024 = 1,048,576,000.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 1000L * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace drops any loaders already registered for the GlideUrl/InputStream pair, so only
        // this loader handles remote image fetches.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpUtils.getClient(context)));
    }
}
