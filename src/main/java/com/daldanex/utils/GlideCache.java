/*
 * Glide module that swaps the default disk cache for an LRU disk cache stored under
 * PathUtil.CACHE_IMAGE_PATH, and registers no extra components.
 */
package com.daldanex.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;

/**
 * 描述: 图片加载 <br>
 */


public class GlideCache implements GlideModule, IConstant {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //缓存路径

        int diskCacheSize = 100 * 1024 * 1024;//大小是100M
        // 100 * 1024 * 1024 = 104857600 bytes; once the cache grows past this, the least recently
        // used entries are evicted.
        builder.setDiskCache(new DiskLruCacheFactory(PathUtil.CACHE_IMAGE_PATH, diskCacheSize));
    }

    /**
     * Left empty, so Glide keeps its default loaders and decoders.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
