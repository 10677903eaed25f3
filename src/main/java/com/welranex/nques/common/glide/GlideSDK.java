/*
 * Static helpers that load images into ImageViews through Glide, for plain, circular and
 * rounded-corner pictures and for user avatars with a colored initials placeholder. imageRealUrl
 * rewrites http(s) strings to ask for an image scaled to the view's width and is used by the
 * corner and avatar loaders. Integer sources bypass the disk cache in the plain and corner
 * loaders. TokenSignature is a cache key built from a token string, and RoundImageDrawable draws a
 * bitmap with rounded corners.
 */
package com.welranex.nques.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.DeviceUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.R;

import java.security.MessageDigest;

/**
 * Glide
 */

public class GlideSDK {
    private static Drawable mPlaceHolderDrawable;

    /**
     * An Integer source skips the disk cache; other sources use Glide's automatic strategy.
     */
    public static void show(Context context, final ImageView imageView, Object url) {
        Glide.with(context).load(url)
                .diskCacheStrategy(url instanceof Integer ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    /**
     * A flat grey circle-cropped placeholder shows while loading.
     */
    public static void showCircleByUrl(Context context, final ImageView imageView, String url) {
        Glide.with(context).load(url)
                .placeholder(new ColorDrawable(0xFFCCD5DA))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }

    public static void showCornerByUrl(Context context, final ImageView imageView, Object url, int radius) {
        // GlideCornerTransform does its own center crop to the output size, so the view is set to
        // FIT_XY instead of cropping again.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context)
                .load(imageRealUrl(imageView, url))
                .placeholder(ViewUtils.getCommonPlaceHolder(ViewUtils.getRectBgDrawable(ProxyApplication.get(), R.color.common_default_window_bg_color, radius, 0f, Color.TRANSPARENT), context.getDrawable(R.drawable.common_glide_place_holder_icon)))
                .apply(RequestOptions.bitmapTransform(new GlideCornerTransform(context, radius)))
                .diskCacheStrategy(url instanceof Integer ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    /**
     * Only strings starting with "http", in any case, are changed: null becomes null and other
     * types or strings are returned as they are. Width comes from the measured width, else from a
     * positive layout width (MATCH_PARENT and WRAP_CONTENT are negative and skipped), else from
     * the first value of the device size; a view 300px wide turns "…/a.png" into
     * "…/a.png?/2/w/300".
     */
    public static Object imageRealUrl(ImageView imageView, Object url){
        if (url == null)
            return null;
        if (!(url instanceof String))
            return url;
        String urlEx = (String) url;
        if (!urlEx.toLowerCase().startsWith("http"))
            return urlEx;

        int width = 0;
        if (imageView != null){
            if (imageView.getWidth() > 0)
                width = imageView.getWidth();
            else if (imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0)
                width = imageView.getLayoutParams().width;
        }
        //按控件宽度请求缩放图，宽度未知时取屏幕宽度
        if (width > 0)
            urlEx = urlEx + "?/2/w/" + width;
        else
            urlEx = urlEx + "?/2/w/" + DeviceUtils.getDeviceSize(ProxyApplication.get())[0];

        return urlEx;
    }

    /**
     * Uses a fixed drawable as placeholder rather than initials.
     */
    @Deprecated
    public static void showUserHeadPortrait(Context context, final ImageView imageView, String url) {
        Glide.with(context).load(imageRealUrl(imageView, url))
                .placeholder(R.drawable.icon_default_head_portrait)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }

    /**
     * A null name gives empty initials and a long one is cut to its first two characters, so
     * "Alexander" shows "Al".
     */
    public static void showUserHeadPortrait(Context context, final ImageView imageView, String url, String name) {
        //缺txt时取默认的
        if (name == null)
            name = "";
        else if (name.length() > 2)
            name = name.substring(0, 2);

        // The initials on a blue fill show while the avatar loads.
        Glide.with(context).load(imageRealUrl(imageView, url))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(new DefaultDrawable(name, 0xFF3187FF))
                .into(imageView);
    }

    public static void showUserHeadPortrait(Context context, final ImageView imageView, String url, String userId, String name) {

        //若头像url为空且有userId,则按userId拼接头像地址
        if((url==null || url.length()==0) && (userId!=null&&userId.length()>0)) {
            // The width-1 flags do not pad non-empty strings, so this is server URL, the picture
            // path, "/" and the formatted userId joined; the URL is only built when none was given
            // and a userId exists.
            url = String.format("%1s%2s/%3s", Constants.API_SERVER_URL, "/api/base/profile/picture", StringUtils.standardPrint(userId));
        }
        //缺txt时取默认的
        if (name == null)
            name = "";
        else if (name.length() > 2)
            name = name.substring(0, 2);

        Glide.with(context).load(imageRealUrl(imageView, url))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(new DefaultDrawable(name, 0xFF3187FF))
                .into(imageView);
    }


    /**
     * 展示用户头像
     *
     * @param isInitialVal true:以首字作为占位图加载
     *                     false:以当前图片作为占位图，加载失败时显示首字
     */
    public static void showUserHeadPortrait(Context context, final ImageView imageView, String url, String name, boolean isInitialVal) {
        //缺txt时取默认的
        if (name == null)
            name = "";
        else if (name.length() > 2)
            name = name.substring(0, 2);
        //不加载默认首字
        if (!isInitialVal) {
            // The current picture stays as placeholder while loading. The initials appear only if
            // the request fails. A picture Glide loaded is copied, since starting this request
            // hands the old bitmap back to Glide's pool, where it can be reused or recycled.
            Drawable current = imageView.getDrawable();
            // A BitmapDrawable is copied so the placeholder does not share a bitmap that Glide may
            // reuse.
            if (current instanceof BitmapDrawable) {
                current = new BitmapDrawable(context.getResources(), ((BitmapDrawable) current).getBitmap().copy(Bitmap.Config.ARGB_8888, false));
            }
            Glide.with(context).load(imageRealUrl(imageView, url))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(current)
                    .error(new DefaultDrawable(name, 0xFF3187FF)) //请求失败时显示
                    .into(imageView);
        } else {
            // With isInitialVal true the initials act as placeholder, as in the four-argument
            // overload.
            showUserHeadPortrait(context, imageView, url, name);
        }
    }


    /**
     * Glide cache key made from a token string, for use where a token should tell cached images
     * apart.
     */
    public static class TokenSignature implements Key {
        String token;

        public TokenSignature(String token) {
            this.token = token;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // A null token adds no bytes; otherwise the token's bytes in the platform default
            // charset.
            messageDigest.update(token == null ? new byte[] {} : token.getBytes());
        }

        @Override
        public boolean equals(Object obj) {
            if (StringUtils.isEmpty(token)) return false;

            if (obj instanceof TokenSignature)
                return token.equals(((TokenSignature) obj).token);
            return false;
        }

        @Override
        public int hashCode() {
            // Depends only on the token, like equals, with null hashing as 0.
            return 17 * 31 + (token == null ? 0 : token.hashCode());
        }
    }


    /**
     * Draws a bitmap through a clamped shader inside a rounded rectangle; the shader is not
     * scaled, so the bitmap is drawn at its own size from the canvas origin and cut by the
     * rectangle.
     */
    public static class RoundImageDrawable extends Drawable {

        private Bitmap bitmap;
        private Paint paint;
        private RectF rectF;

        public RoundImageDrawable(Bitmap bitmap) {
            this.bitmap = bitmap;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }

        @Override
        public void setBounds(int l, int t, int r, int b) {
            super.setBounds(l, t, r, b);
            // draw uses rectF, so setBounds must run before the first draw.
            rectF = new RectF(l, t, r, b);
        }

        @Override
        public void draw(Canvas canvas) {
            // The corner radius is a fixed 40px whatever the bounds.
            canvas.drawRoundRect(rectF, 40, 40, paint);
        }

        @Override
        public int getIntrinsicHeight() {
            // Intrinsic size is the bitmap's pixel size.
            return bitmap.getHeight();
        }


        @Override
        public int getIntrinsicWidth() {
            return bitmap.getWidth();
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter are passed to the paint used by draw.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
