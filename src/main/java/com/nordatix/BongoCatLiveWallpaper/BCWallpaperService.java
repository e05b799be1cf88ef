/*
 * Draws a live wallpaper that centres a cat image on a solid background color and picks one of
 * four paw images from where the screen is touched. The service only creates engines. Each engine
 * keeps its own surface size, paw pose and preference values in fields. onSurfaceChanged records
 * the size, reads the preferences, builds a surface-sized bitmap filled with the color and draws.
 * onVisibilityChanged refills that bitmap and redraws when the wallpaper shows again, and
 * onTouchEvent updates the pose and redraws. drawFrame relies on onSurfaceChanged having already
 * set the size and created the bitmap.
 */
package com.nordatix.BongoCatLiveWallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class BCWallpaperService extends WallpaperService
{
    /**
     * The four paw poses chosen by touch zone. DOWN is the resting pose, used at start and after a
     * finger lifts.
     */
    private enum pawStatus{
        UP, DOWN, RIGHT, LEFT
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("enyem", "service onCreate ran");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("enyem", "service onDestroy ran");
    }

    @Override
    public WallpaperService.Engine onCreateEngine()
    {
        // Each call builds a new engine, so every engine the system asks for keeps its own size,
        // color and pose.
        return new BCWallpaperEngine();
    }

    public class BCWallpaperEngine extends WallpaperService.Engine
    {
        /**
         * A surface-sized bitmap that holds only the background color. drawFrame copies it first
         * on every frame, which clears whatever the previous frame left on the canvas.
         */
        private Bitmap mBackgroundBitmap;

        /**
         * The size of this engine's own surface, from its latest onSurfaceChanged. The touch zones
         * and the image centring both read these values.
         */
        private int mViewWidth, mViewHeight;

        private boolean mVisible;

        /**
         * Filled by setPreferences from the "color" key (default black) and the "invert_paws" key
         * (default false).
         */
        private int mBackgroundColor;
        private boolean mInvertPaws;

        /**
         * The target size in pixels for every paw image. drawFrame scales whatever the decoded
         * resource is into a 619 by 246 rectangle.
         */
        private static final int pictureWidth = 619;
        private static final int pictureHeight = 246;

        /**
         * Written only by the constructor and onTouchEvent, and read by drawFrame to choose the
         * image.
         */
        private pawStatus mPaw;

        public BCWallpaperEngine()
        {
            super();

            mPaw = pawStatus.DOWN;

            Log.d("enyem", "engine constructor ran");
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);

            // Without this, onTouchEvent receives no events and the pose stays at DOWN.
            setTouchEventsEnabled(true);
            setPreferences();

            Log.d("enyem", "engine onCreate ran");
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();

            Log.d("enyem", "engine onDestroy ran");
        }

        @Override
        public void onVisibilityChanged(boolean visible)
        {
            mVisible = visible;
            Log.d("enyem", "visibility changed to " + mVisible);

            // check if visible, if so then draw the frame again
            if (visible)
            {
                // reload preferences that may have been changed while the wallpaper was hidden
                setPreferences();
                // The bitmap is only refilled here and in onSurfaceChanged, so a color chosen
                // while the wallpaper was hidden appears when it next becomes visible.
                mBackgroundBitmap.eraseColor(mBackgroundColor);

                drawFrame();
            }

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            super.onSurfaceChanged(holder, format, width, height);

            mViewWidth = width;
            mViewHeight = height;

            Log.d("enyem", "surface changed");
            setPreferences();
            Log.d("enyem", "width=" + mViewWidth);
            Log.d("enyem", "height=" + mViewHeight);

            // A new bitmap is created on every size change so it always covers the whole surface.
            // For example, rotation swaps the width and height.
            mBackgroundBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
            mBackgroundBitmap.eraseColor(mBackgroundColor);

            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            super.onSurfaceCreated(holder);

            Log.d("enyem", "surface created");
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            super.onSurfaceDestroyed(holder);

            mVisible = false;

            Log.d("enyem", "surface destroyed");
        }

        private void setPreferences()
        {
            // This is the same default preference store the settings screen writes "color" into.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BCWallpaperService.this);

            mBackgroundColor = pref.getInt("color", Color.BLACK);
            mInvertPaws = pref.getBoolean("invert_paws", false);
        }

        @Override
        public void onTouchEvent(MotionEvent event)
        {
            float eventX = event.getX();

            // Zones depend on X only. On a 1080-pixel-wide surface, x below 270 gives RIGHT, 270
            // up to 809 gives UP, and 810 or more gives LEFT. Moving keeps updating the pose while
            // the finger is down.
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:{
                    if(eventX < mViewWidth/4){
                        mPaw = pawStatus.RIGHT;
                    } else if(eventX < 3*mViewWidth/4){
                        mPaw = pawStatus.UP;
                    } else {
                        mPaw = pawStatus.LEFT;
                    }
                    drawFrame();
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    // Lifting the finger returns the cat to its resting pose.
                    mPaw = pawStatus.DOWN;
                    drawFrame();
                    break;
                }
                default:{
                    // Other actions, such as a cancel, redraw without changing the pose.
                    drawFrame();
                    break;
                }
            }

            super.onTouchEvent(event);
        }

        /*
         * locks the surface's canvas, draws the background bitmap and then the
         * paw image for the current paw state centered on the screen, and finally
         * posts the canvas back to the surface holder.
         */
        void drawFrame()
        {

            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try{

                canvas = holder.lockCanvas();
                // lockCanvas can return null when the surface is not ready. In that case nothing
                // is drawn and nothing is posted.
                if(canvas != null)
                {
                    // here is where we would do our actual drawing
                    canvas.drawBitmap(mBackgroundBitmap, 0.0F, 0.0F, null);

                    // When inversion is on, each pose shows the opposite image: the RIGHT and LEFT
                    // images swap, and so do UP and DOWN.
                    if(mInvertPaws){
                        switch(mPaw){
                            case RIGHT:
                                // The rectangle centres the image with integer division. On a 1080
                                // by 1920 surface it is left 230, top 837, right 849 and bottom
                                // 1083.
                                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.left), null, new Rect((mViewWidth-pictureWidth)/2, (mViewHeight-pictureHeight)/2, (mViewWidth+pictureWidth)/2, (mViewHeight+pictureHeight)/2), null);
                                break;
                            case UP:
                                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.down), null, new Rect((mViewWidth-pictureWidth)/2, (mViewHeight-pictureHeight)/2, (mViewWidth+pictureWidth)/2, (mViewHeight+pictureHeight)/2), null);
                                break;
                            case LEFT:
                                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.right), null, new Rect((mViewWidth-pictureWidth)/2, (mViewHeight-pictureHeight)/2, (mViewWidth+pictureWidth)/2, (mViewHeight+pictureHeight)/2), null);
                                break;
                            case DOWN:
                            default:
                                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.up), null, new Rect((mViewWidth-pictureWidth)/2, (mViewHeight-pictureHeight)/2, (mViewWidth+pictureWidth)/2, (mViewHeight+pictureHeight)/2), null);
                        }
                    }
                    else{
                        switch(mPaw){
                            case RIGHT:
                                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.right), null, new Rect((mViewWidth-pictureWidth)/2, (mViewHeight-pictureHeight)/2, (mViewWidth+pictureWidth)/2, (mViewHeight+pictureHeight)/2), null);
                                break;
                            case UP:
                                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.up), null, new Rect((mViewWidth-pictureWidth)/2, (mViewHeight-pictureHeight)/2, (mViewWidth+pictureWidth)/2, (mViewHeight+pictureHeight)/2), null);
                                break;
                            case LEFT:
                                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.left), null, new Rect((mViewWidth-pictureWidth)/2, (mViewHeight-pictureHeight)/2, (mViewWidth+pictureWidth)/2, (mViewHeight+pictureHeight)/2), null);
                                break;
                            case DOWN:
                            default:
                                canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.down), null, new Rect((mViewWidth-pictureWidth)/2, (mViewHeight-pictureHeight)/2, (mViewWidth+pictureWidth)/2, (mViewHeight+pictureHeight)/2), null);
                        }
                    }
                }

            }
            finally{
                // Only a canvas that was actually locked is posted. This runs even if drawing
                // throws, so the surface is not left locked.
                if(canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }

        }

    }

}
