/*
 * Supplies one page per product image to a ViewPager and adds pinch zoom to each page.
 * instantiateItem inflates a page, decodes the image file, and falls back to a default large image
 * if decoding fails. It records the bitmap in bitmapMap under the page position and attaches a
 * touch listener. destroyItem drops that entry and removes the page. The touch state (mode,
 * oldDist, scale, bmp) is held in adapter fields, so the listeners of all pages share one zoom
 * rate, which resetScale sets back to 1.0.
 */
package com.soldelio.showcase.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldelio.showcase.activity.SlideShowActivity;
import com.soldelio.showcase.bean.ProductImageBean;
import com.soldelio.showcase.utils.BitmapUtil;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcasecn.dev.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlideShowViewPagerAdapter extends PagerAdapter {

    /**
     * Positions passed in by the pager index this list, and its size is the page count.
     */
    private List<ProductImageBean> imageList;
    private SlideShowActivity activity;
    /**
     * Keyed by String.valueOf(position), it holds the unscaled bitmap of each live page. Zooming
     * reads from here, so each step scales the original image, not the previous zoomed copy.
     */
    private Map<String, Bitmap> bitmapMap;

    // Different mode for touch
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * NONE between gestures, DRAG after the first finger lands, and ZOOM only after a second
     * finger lands more than 10 px away. Move handling does nothing in DRAG mode.
     */
    private int mode = NONE;
    // Point for Drag
    private PointF start = new PointF();
    // Point save the mid point of zoom
    private PointF mid = new PointF();
    private float oldDist;
    // Rate for zooming bmp
    private float scale = 1.0f;
    // Temporary bmp save the fixed size bmp
    private Bitmap zoomedBMP;
    private Bitmap bmp;

    public SlideShowViewPagerAdapter(SlideShowActivity activity, List<ProductImageBean> beanList) {
        this.activity = activity;
        imageList = beanList;
        bitmapMap = new HashMap<String, Bitmap>();
    }

    /**
     * Resets the zoom rate of the image bmp
     */
    public void resetScale(int index) {
        scale = 1.0f;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The bitmap is looked up first so that remove runs only when this position still has an
        // entry.
        Bitmap bitmap = bitmapMap.get(String.valueOf(position));
        if(bitmap != null) {
            bitmapMap.remove(String.valueOf(position));
        }
        ((ViewGroup) container).removeView((View) object);
    }

    @SuppressLint("CutPasteId")
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated with no parent; the page is attached to the container only at the end of this
        // method.
        View view = LayoutInflater.from(activity).inflate(R.layout.product_image_slide_viewpager_item,
            null);
        final ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        ProductImageBean imageBean = imageList.get(position);
        Bitmap bitmap = BitmapUtil.getInstance().decodeBitmapFromFile(imageBean.getFullAddress(),
            FileConsts.PRODUCT_IMG_DIR_NAME);
        // This fallback guarantees that every page has a non-null entry in bitmapMap for zooming
        // to read.
        if(bitmap == null) {
            bitmap = BitmapUtil.getInstance().getDefaultBigImage();
        }
        bitmapMap.put(String.valueOf(position), bitmap);
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match
                // whichever finger caused them.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Fired when the first finger touch the screen
                    case MotionEvent.ACTION_DOWN:
                        start.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;
                    // Fired when the second finger touch the screen
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A snapshot of this page's original bitmap, used for every rescale in the
                        // gesture until release sets it back to null.
                        bmp = bitmapMap.get(String.valueOf(position));
                        oldDist = spacing(event);// get the distance between
                                                 // two fingers
                        if (oldDist > 10) {
                            midPoint(mid, event); // get mid point of the two
                                                  // fingers
                            mode = ZOOM;
                        }
                        break;
                    // Fired when the two fingers are both move the screen
                    case MotionEvent.ACTION_MOVE:
                        if (mode != DRAG) {
                            if (mode == ZOOM) {
                                float newDistance = spacing(event);
                                // The range is checked before stepping, so the rate can overshoot
                                // by one step. For example, at 1.5 one more spread gives about
                                // 1.6, further moves then fail the check, and release clamps back
                                // to 1.5. A move with unchanged spacing has ratio 1 and counts as
                                // zooming in.
                                if (newDistance > 10&&scale>=0.5&&scale<=1.5) {
                                    // Step the rate by 0.1 while it stays between 0.5 and 1.5
                                    if (newDistance / oldDist >= 1) {
                                        scale += 0.1;
                                    } else {
                                        scale -= 0.1;
                                    }
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale, scale);
                                    // Updata bmp to the scaled bmp
                                    ImageView imageView = (ImageView)v
                                        .findViewById(R.id.imageView);
                                    // Builds a new bitmap of bmp's size times scale; filtering is
                                    // on for smoother scaling.
                                    zoomedBMP = Bitmap.createBitmap(bmp, 0, 0,
                                        bmp.getWidth(), bmp.getHeight(), matrix, true);
                                    imageView
                                        .setImageBitmap(zoomedBMP);
                                    // The baseline moves only when a step is applied, so the next
                                    // direction is judged against the last applied spacing.
                                    oldDist = newDistance;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:// Fired when the finger leave
                                                // the screen
                    case MotionEvent.ACTION_CANCEL:
                    // The three end events share one path, so lifting either finger ends the zoom
                    // even while the other stays down.
                    case MotionEvent.ACTION_POINTER_UP:
                        // If ZOOM mode, with rate<=0.5, set rate = 0.5
                        if (mode == ZOOM && scale <= 0.5f) {
                            scale = 0.5f;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            // Updata bmp to the scaled bmp
                            ImageView imageView = (ImageView)v
                                .findViewById(R.id.imageView);
                            zoomedBMP = Bitmap.createBitmap(bmp, 0, 0,
                                bmp.getWidth(), bmp.getHeight(), matrix, true);
                            imageView
                                .setImageBitmap(zoomedBMP);
                            // If ZOOM mode, with rate>=1.5, set rate = 1.5
                        } else if (mode == ZOOM && scale >= 1.5f) {
                            scale = 1.5f;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            ImageView imageView = (ImageView)v
                                .findViewById(R.id.imageView);
                            zoomedBMP = Bitmap.createBitmap(bmp, 0, 0,
                                bmp.getWidth(), bmp.getHeight(), matrix, true);
                            imageView
                                .setImageBitmap(zoomedBMP);
                        }
                        // Cleared after the clamp so the next gesture starts fresh. Execution then
                        // falls into default, which only breaks.
                        mode = NONE;
                        bmp = null;
                    default:
                        break;
                }
                // Returning true consumes every event, so this listener keeps receiving the rest
                // of the gesture.
                return true;
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    // distance between two fingers
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // midpoint of two fingers
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
