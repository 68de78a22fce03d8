package com.dranerex.podcastguru.util;

import android.content.Context;

import com.bumptech.glide.a;
import com.bumptech.glide.integration.okhttp3.b;

import java.io.InputStream;

import unnamed.DiskLruCacheFactory;
import unnamed.GlideModuleBase;
import unnamed.GlideUrl;
import unnamed.HttpUtils;
import unnamed.ImageTarget2;

/**
 * Glide module that loads images through the app's HTTP client and uses a 1000 MB disk cache.
 */
public class CustomCacheGlideModule extends GlideModuleBase {
    @Override
    public void applyOptions(Context context, com.bumptech.glide.b builder) {
        // 1000L * 1024 * 1024 = 1,048,576,000 bytes (1000 MiB) of disk cache for decoded and
        // fetched images.
        builder.b(new DiskLruCacheFactory(context, 1000L * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, a glide, ImageTarget2 registry) {
        // Replacing the GlideUrl loader sends every URL image fetch through the app's shared HTTP
        // client.
        registry.replace(GlideUrl.class, InputStream.class, new b.a(HttpUtils.getClient(context)));
    }
}
