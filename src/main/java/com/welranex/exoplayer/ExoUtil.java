/*
 * Builds the two factories an ExoPlayer needs. One is a renderers factory that sets how extension
 * decoders rank against the platform decoders. The other is a data source factory for reading
 * media. Both methods are static and return a new factory on every call.
 */
package com.welranex.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * ExoPlayer 的渲染器与数据源
 */
public class ExoUtil {

    /**
     * @param preferExtensionRenderer 是否优先使用扩展解码器（否则仅在系统解码器之外可用时才用）
     */
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        // PREFER tries extension renderers ahead of the platform decoders. ON keeps them but
        // places them after the platform ones, so they serve only formats no platform decoder
        // handles.
        int mode = preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        // The factory is given the application context rather than the passed one, so it does not
        // depend on the caller's lifetime.
        return new DefaultRenderersFactory(context.getApplicationContext()).setExtensionRendererMode(mode);
    }

    /**
     * 本地文件与 http(s) 地址都可播放
     */
    public static DataSource.Factory getDataSourceFactory(Context context) {
        // The user agent is built from the app's package name. DefaultDataSourceFactory picks a
        // file, asset or http source from each URI's scheme.
        return new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()));
    }
}
