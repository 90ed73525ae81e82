/*
 * Glide transformation that rounds an image's corners with a fixed radius and keeps its size.
 * transform ignores the requested output size and passes the input to roundBitmap. roundBitmap
 * takes an ARGB_8888 bitmap of the same size from Glide's pool, or creates one. It then paints a
 * rounded rectangle filled through a BitmapShader of the source.
 */
package com.beltara.jinhuobao.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransform extends BitmapTransformation {

    /**
     * Radius in bitmap pixels, not dp, so corners look relatively smaller on larger images.
     */
    private float cornerRadius = 10.0f;

    public RoundedCornerTransform(Context context) {
        super(context);

    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap toTransform) {
        if (toTransform == null) {
            return null;
        }
        // 从缓存池获取bitmap
        Bitmap roundBitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (roundBitmap == null) {
            roundBitmap = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // 用bitmap来初始化运算该bitmap的canvas
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        // 初始化一个用bitmap来实例化的Shader（渲染器），此类继承自Shader
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
        // 把图片圆角化
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        return roundBitmap;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }

}
