/*
 * Draws the view's drawable masked by a bitmap that the subclass supplies through getBitmap, so
 * drawable pixels are kept only where the mask is opaque. onDraw renders the drawable at view
 * size, applies the mask with DST_IN and keeps the result behind a weak reference so that later
 * draws reuse it. invalidate drops that result and recycles the mask, so the next draw rebuilds
 * both.
 */
package cn.pelmevia.cardmanager.ui.adviser.chatting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class BaseImageView extends ImageView
{
    private static final String TAG = BaseImageView.class.getSimpleName();
    /**
     * DST_IN keeps the destination (the drawable) and scales it by the source (the mask) alpha.
     */
    private static final Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private Paint paint;

    private Bitmap maskBitmap;

    /**
     * Weak, so the masked bitmap can be reclaimed under memory pressure; onDraw then rebuilds it.
     */
    private WeakReference<Bitmap> cachedBitmapRef;
    protected Context context;

    /**
     * Returns the mask. It is drawn at 0,0 over a bitmap the size of the view.
     */
    public abstract Bitmap getBitmap();

    public BaseImageView(Context context)
    {
        super(context);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void invalidate()
    {
        // Forces the next onDraw to rebuild the masked bitmap and, because the mask is recycled,
        // to request a new one from getBitmap.
        cachedBitmapRef = null;

        if (maskBitmap != null)
        {
            maskBitmap.recycle();
        }
        super.invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas)
    {
        // The layout editor preview uses the plain ImageView drawing.
        if(!isInEditMode())
        {
            // Draw into an offscreen layer so the mask only affects this view.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.ALL_SAVE_FLAG);
            try
            {
                Bitmap bitmap = null;
                if (cachedBitmapRef != null)
                {
                    bitmap = cachedBitmapRef.get();
                }
                if (bitmap == null || bitmap.isRecycled())
                {
                    Drawable drawable = getDrawable();
                    if (drawable != null)
                    {
                        bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas bitmapCanvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, getWidth(), getHeight());
                        drawable.draw(bitmapCanvas);

                        // The mask is fetched once and reused until it is recycled.
                        if (maskBitmap == null || maskBitmap.isRecycled())
                        {
                            maskBitmap = getBitmap();
                        }

                        paint.reset();
                        paint.setFilterBitmap(false);
                        paint.setXfermode(dstInXfermode);
                        bitmapCanvas.drawBitmap(maskBitmap, 0, 0, paint);

                        cachedBitmapRef = new WeakReference<Bitmap>(bitmap);
                    }
                }

                if (bitmap != null)
                {
                    // The mask mode is cleared so the finished bitmap is drawn normally.
                    paint.setXfermode(null);
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                }
            } 
           catch (Exception | OutOfMemoryError e)
            {
                // Out-of-memory errors are caught too: the draw is skipped, a collection is
                // requested and the failure is logged.
                System.gc();

                Log.e(TAG, String.format("Failed to draw, Id :: %s. Error occurred :: %s",
                        getId(), e.toString()));
            } finally
            {
                // Always balances the saveLayer call, even after a failure.
                canvas.restoreToCount(saveCount);
            }
        }
        else
        {
            super.onDraw(canvas);
        }
    }
}
