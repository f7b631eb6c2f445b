/*
 * Shows a software-rendered frame and turns touches into numbered engine messages for the owning
 * TwoNavActivity. surfaceChanged sizes an int pixel buffer to the surface, then posts size,
 * keyboard and rotation messages. requestRedraw locks the canvas, has the activity paint into that
 * buffer through onDraw, and posts the result. onTouchEvent uses MotionEvent pointer methods
 * looked up by reflection to track one primary and one secondary pointer, and falls back to
 * first-pointer handling when any lookup failed. The debug settings sit in a static field, so the
 * last constructed view's settings apply to every instance.
 */
package com.calvitec.twonav;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.calvitec.twonav.app.TwoNavActivity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EngineSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    
    private TwoNavActivity activity;
    /**
     * Packed colour ints the activity paints into. While non-null the array holds at least
     * bufferWidth*bufferHeight entries; it is null before the first surfaceChanged and after
     * surfaceDestroyed.
     */
    private int[] pixels;
    /**
     * Length of pixels, or -1 when there is none, so any surface size, even 0x0, triggers an
     * allocation.
     */
    private int bufferSize;
    private static DebugConfig logSettings;
    private SurfaceHolder holder;
        
    /**
     * IDs of the tracked pointers; -1 means no pointer holds that role.
     */
    private int primaryPointerId = -1;
    private int secondaryPointerId = -1;
    
        /**
         * Set while requestRedraw is painting, so a nested call returns without drawing.
         */
        private boolean drawing=false;
    private int bufferWidth=0;
    private int bufferHeight=0;
    /**
     * Last display rotation in degrees (0, 90, 180 or 270) seen by this view; surfaceChanged
     * compares against it to detect a rotation.
     */
    private int orientation=0;
    
    
        
    private static Method getPointerIdMethod;  // MotionEvent.getPointerId(int)
    private static Method getPointerCountMethod;  // MotionEvent.getPointerCount()
    private static Method getXMethod;  // MotionEvent.getX(int)
    private static Method getYMethod;  // MotionEvent.getY(int)

    //Capture multitouch method reflection
    static
        {
        initCompatibility();
        };
    
        /**
         * Runs once per class load. The lookups happen in order, so a NoSuchMethodException leaves
         * the current method and every later one null; onTouchEvent needs all four to be non-null.
         */
        private static void initCompatibility()
        {
        
        try
            {
            getPointerIdMethod = MotionEvent.class.getMethod("getPointerId", new Class[] {Integer.TYPE});
            getXMethod = MotionEvent.class.getMethod("getX", new Class[] {Integer.TYPE});
            getYMethod = MotionEvent.class.getMethod("getY", new Class[] {Integer.TYPE});
            getPointerCountMethod = MotionEvent.class.getMethod("getPointerCount", new Class[] {});
            } 
        catch (NoSuchMethodException nsme)
            {
            // logSettings is only set by the constructor, so it may still be null here
            if (logSettings != null && logSettings.verbose) Log.e("twonav", "-- exception on getting class "+nsme.getMessage());
            }
        }    

    /**
     * Calls getPointerCount through reflection. A failure inside the invoked method is rethrown as
     * its own IOException, RuntimeException or Error, and anything else is wrapped in a
     * RuntimeException. An IllegalAccessException is only logged and yields 0, which makes the
     * ACTION_MOVE loop post nothing.
     */
    private int getPointerCount(MotionEvent event) throws IOException, RuntimeException, Error
        {
        int pointerCount = 0;

        try
            {
            pointerCount = ((Integer) getPointerCountMethod.invoke(event)).intValue();
            } 
        catch (InvocationTargetException invocationTargetException)
            {
            Throwable cause = invocationTargetException.getCause();
            if (cause instanceof IOException)
                {
                throw (IOException) cause;
                }
            else if (cause instanceof RuntimeException)
                {
                throw (RuntimeException) cause;
                }
            else if (cause instanceof Error)
                {
                throw (Error) cause;
                }
            else
                {
                throw new RuntimeException(invocationTargetException);
                }
            } 
        catch (IllegalAccessException illegalAccessException)
            {
            if (logSettings.verbose) Log.e("twonav", "-- illegalaccessexception "+illegalAccessException.getMessage());
            }

        return pointerCount;
        }
    
    
    /**
     * Same unwrapping as getPointerCount, but in verbose mode the cause is logged first. An
     * IllegalAccessException returns 0, which is a valid pointer ID and can equal
     * primaryPointerId.
     */
    private int getPointerId(MotionEvent event, int pointerIndex) throws IOException, RuntimeException, Error
    {
    int pointerId = 0;

    try
           {
            pointerId = ((Integer) getPointerIdMethod.invoke(event, pointerIndex)).intValue();
            } 
    catch (InvocationTargetException invocationTargetException)
           {
            Throwable cause = invocationTargetException.getCause();
            if (logSettings.verbose) Log.e("twonav", "-- invocationtargetexception "+cause.getMessage());
            if (cause instanceof IOException)
                {
                throw (IOException) cause;
                }
            else if (cause instanceof RuntimeException)
                {
                throw (RuntimeException) cause;
                }
            else if (cause instanceof Error)
                {
                throw (Error) cause;
                }
            else
                {
                throw new RuntimeException(invocationTargetException);
                }
                
           } 
    catch (IllegalAccessException illegalAccessException)
           {
            if (logSettings.verbose) Log.e("twonav", "-- illegalaccessexception "+illegalAccessException.getMessage());
            }

    return pointerId;
    }
    
    /**
     * Reflective getX(int). intValue truncates the float toward zero, so 12.7 becomes 12 and -0.5
     * becomes 0; errors are handled as in getPointerId.
     */
    private int getX(MotionEvent event, int pointerIndex) throws IOException, RuntimeException, Error
        {
        int x = 0;

        try
           {
            x = ((Float) getXMethod.invoke(event, pointerIndex)).intValue();
            } 
        catch (InvocationTargetException invocationTargetException)
            {
            Throwable cause = invocationTargetException.getCause();
            if (logSettings.verbose) Log.e("twonav", "-- invocationtargetexception en dameXeventId "+cause.getMessage());
            if (cause instanceof IOException)
                {
                throw (IOException) cause;
                }
            else if (cause instanceof RuntimeException)
                {
                throw (RuntimeException) cause;
                }
            else if (cause instanceof Error)
                {
                throw (Error) cause;
                }
            else
                {
                throw new RuntimeException(invocationTargetException);
                    }
            } 
        catch (IllegalAccessException illegalAccessException)
            {
            if (logSettings.verbose) Log.e("twonav", "-- illegalaccessexception "+illegalAccessException.getMessage());
            }

        return x;
        }

    /**
     * Same as getX for the y coordinate, except that a failure inside the call is rethrown without
     * being logged.
     */
    private int getY(MotionEvent event, int pointerIndex) throws IOException, RuntimeException, Error
        {
        int y = 0;

        try
            {
            y = ((Float) getYMethod.invoke(event, pointerIndex)).intValue();
            } 
        catch (InvocationTargetException invocationTargetException)
            {
            Throwable cause = invocationTargetException.getCause();
            if (cause instanceof IOException)
                {
                throw (IOException) cause;
                }
            else if (cause instanceof RuntimeException)
                {
                throw (RuntimeException) cause;
                }
            else if (cause instanceof Error)
                {
                throw (Error) cause;
                }
            else
                {
                throw new RuntimeException(invocationTargetException);
                }
            } 
        catch (IllegalAccessException illegalAccessException)
            {
            if (logSettings.verbose) Log.e("twonav", "-- illegalaccessexception "+illegalAccessException.getMessage());
            }

        return y;
    }

        
    public EngineSurfaceView(Context context, TwoNavActivity activity, DebugConfig settings)
    {
        super(context);
        
        this.activity=activity;
        logSettings = settings;

        // With no buffer yet, bufferSize -1 makes the first surfaceChanged allocate one.
        pixels = null;
        bufferSize = -1;
        holder = getHolder();
        holder.addCallback(this);
       
        // The rotation maps to degrees, e.g. ROTATION_90 becomes 90. Any other value leaves
        // orientation at 0.
        final int screenOrientation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        switch (screenOrientation) {
            
            case Surface.ROTATION_0:
                orientation=0;
                break;
                
            case Surface.ROTATION_90:
                orientation=90;
                break;
                
            case Surface.ROTATION_180:
                orientation=180;
                break;
                
            case Surface.ROTATION_270:
                orientation=270;
                break;
                
            default:
                break;
        }
        
    }
    
    
    /**
     * Draws synchronously on the calling thread. It does nothing until surfaceChanged has
     * allocated a buffer, and nothing after surfaceDestroyed has released it.
     */
    public void requestRedraw()
    {
        if (pixels!=null&&!drawing)
        {
            drawing=true;
            
            Canvas canvas = null;
            
            try {
                
                // A null dirty rectangle locks the whole surface. If no canvas is returned, the
                // failing drawBitmap call is absorbed by onDraw's catch.
                canvas = holder.lockCanvas(null);
                onDraw(canvas);
                
            } finally {
                
                // Only a canvas that was actually locked is posted. The finally block releases the
                // lock, and lets the next redraw in, even if locking or painting throws.
                drawing=false;
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                    
                }
            }

            
        }
        
    }
    
    /**
     * Has the activity fill pixels for the current bufferWidth by bufferHeight, then copies them
     * to the canvas with no alpha. Any Throwable from either step is printed and swallowed, so
     * requestRedraw still posts the canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (logSettings.verbose) Log.e("twonav","_________________onDraw(Canvas canvas)");
        
        if (pixels!=null)
        {
            try
            {
                activity.PDAUIEnginePaint(bufferWidth, bufferHeight, pixels);
                // The row stride is bufferWidth and only the first bufferWidth*bufferHeight
                // entries are read, so a buffer left larger by an earlier, bigger surface still
                // draws correctly.
                canvas.drawBitmap(pixels, 0, bufferWidth, 0, 0, bufferWidth, bufferHeight, false, null);
  
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (logSettings.verbose) Log.e("twonav","_________________onSizeChanged " + w + "x" + h);
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * Returns true only for the actions handled below, and only if no exception struck before
     * result was set. Any other action, such as ACTION_CANCEL, returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = false;
          
        if (!((getPointerIdMethod == null) || (getXMethod == null) || (getYMethod == null) || (getPointerCountMethod == null)))
            {
            //Multitouch mode enabled:
            try
                {
                    
                //handle the event
                int action = event.getAction();
                // Masking with 0xff strips the pointer index: 0x0105 gives 5, ACTION_POINTER_DOWN.
                int actionCode = action & MotionEvent.ACTION_MASK;
                
                if (actionCode == MotionEvent.ACTION_DOWN)
                    {
                   // The first finger down always becomes primary and is posted as 513 with the
                   // coordinates at index 0.
                   primaryPointerId = getPointerId(event, 0);
                   activity.PDAUIEnginePostMessage(513, getX(event,0), getY(event,0));
                        result = true;
                    }
                    
                else if (actionCode == MotionEvent.ACTION_MOVE)
                    {
                    // getPointerCount is invoked again on each pass. The primary pointer's moves
                    // go out as 512 and every other pointer's as 37382, so with no primary (-1)
                    // all pointers are posted as 37382.
                    for (int indexPointers = 0; indexPointers < getPointerCount(event); indexPointers++)
                        {
                        if (getPointerId(event, indexPointers) == primaryPointerId)
                            {
                            activity.PDAUIEnginePostMessage(512, getX(event, indexPointers), getY(event,indexPointers));
                            }                        
                        else
                            {
                            activity.PDAUIEnginePostMessage(37382,getX(event, indexPointers), getY(event,indexPointers));
                            }
                        }
                    result = true;
                    
                    
                    }
                    
                else if (actionCode == MotionEvent.ACTION_UP)
                    {
                    // (action & 0xff00) >> 8 yields the pointer index, e.g. 0x0106 gives 1; the
                    // pointer-down and pointer-up branches extract it the same way.
                    int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                    int actionPointerId = getPointerId(event, actionIndex);

                    //if this was primary pointer going up...
                    if (primaryPointerId == actionPointerId)
                        {
                        activity.PDAUIEnginePostMessage(514, getX(event, actionIndex), getY(event,actionIndex));
                        primaryPointerId = -1;
                        }
                    else  //secondary pointer went up
                        {
                        // Every non-primary pointer ends up here, even one that was never tracked:
                        // it posts 37381 and empties the secondary slot.
                        activity.PDAUIEnginePostMessage(37381, getX(event, actionIndex), getY(event,actionIndex));
                        secondaryPointerId = -1;
                        }
                    result = true;
                }
                else if (actionCode == MotionEvent.ACTION_POINTER_DOWN)
                    {
                    int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                    int actionPointerId = getPointerId(event, actionIndex);
                    
                    // Only one secondary is tracked. The second finger takes that slot and posts
                    // 37380; a third becomes primary and posts 513, and no 514 is posted for the
                    // pointer it displaces.
                    if (secondaryPointerId == -1)
                        {
                        //first secondary pointer went down
                        secondaryPointerId = actionPointerId;

                        activity.PDAUIEnginePostMessage(37380, getX(event, actionIndex), getY(event,actionIndex));
                        }
                    else
                        {
                        // Action pointer is now the new primary pointer
                        primaryPointerId = actionPointerId;

                        activity.PDAUIEnginePostMessage(513, getX(event, actionIndex), getY(event,actionIndex));
                        }
                    result = true;
                }
                else if (actionCode == MotionEvent.ACTION_POINTER_UP)
                    {
                    int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                    int actionPointerId = getPointerId(event, actionIndex);
                    if (actionPointerId == primaryPointerId)
                        {
                        //primary pointer went up
                        activity.PDAUIEnginePostMessage(514, getX(event, actionIndex), getY(event,actionIndex));
                        primaryPointerId = -1;
                        }
                    else  //secondary pointer went up
                        {
                        activity.PDAUIEnginePostMessage(37381, getX(event, actionIndex), getY(event,actionIndex));
                        secondaryPointerId = -1;
                        }
                    result = true;
                }
                }
            catch (Throwable t)
                {
                // Any failure, including one rethrown by the reflective helpers, is logged in
                // verbose mode and the event is dropped, with result left as it was.
                if (logSettings.verbose) Log.e("twonav", "-- catch: "+t.getMessage()+" "+t.getCause());
                }

            }
        else
            {                               
            //Single touch mode only:
            try
                {

                // Single-touch mode reads only the first pointer and compares the raw, unmasked
                // action, so an action carrying a pointer index matches none of the cases and
                // returns false.
                int x = (int) event.getX();
                int y = (int) event.getY();     
                int action = event.getAction();
                
                if (action == MotionEvent.ACTION_DOWN) {
                    
                    activity.PDAUIEnginePostMessage(513, x, y);
                    result = true;
                    
                }
                else if (action == MotionEvent.ACTION_MOVE) {
                    
                    activity.PDAUIEnginePostMessage(512, x, y);
                    result = true;
                    
                }
                else if (action == MotionEvent.ACTION_UP) {
                    
                    activity.PDAUIEnginePostMessage(514, x, y);
                    result = true;
                    
                }
            }
            catch (Throwable t) {
                if (logSettings.verbose) Log.e("twonav", "-- catch: "+t.getMessage()+" "+t.getCause());
            }

        } //end singletouch
        
        return result;
    }
    
    /**
     * The holder calls this on each format or size change. It resizes the buffer, then posts 1026
     * for a height-only change, 28 with the new degrees for a rotation, and 1028 every time, in
     * that order.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        
        if (logSettings.verbose) Log.e("twonav","_________________surfaceChanged{ ("+width+"x"+height+")");
        
        // The old size tells a height-only change, such as 480x800 to 480x500, apart from other
        // changes. The first call starts from 0x0, so it counts as height-only only when the new
        // width is also 0.
        int oldBufferWidth=bufferWidth;
        int oldBufferHeight=bufferHeight;
        
        bufferWidth=width;
        bufferHeight=height;
        
        // The buffer only grows: rotating 480x800 to 800x480 keeps the same 384000-entry array,
        // and a smaller surface reuses the larger one.
        if (bufferSize<bufferWidth*bufferHeight)
        {
            if (logSettings.verbose) Log.e("twonav","_________________surfaceChanged new buffer size{ ("+bufferSize+"->"+(bufferWidth*bufferHeight)+")");
            // Dropping the old array and requesting a collection before the new allocation gives
            // the runtime a chance to reclaim the old array first.
            if (pixels!=null)
            {
                pixels=null;
                System.gc();
            }
            bufferSize=bufferWidth*bufferHeight;
            pixels = new int[bufferSize];
        }
        
        if (logSettings.verbose) Log.e("twonav","_________________mTwoNav.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()");
        
        final int screenOrientation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        int screenOrientationDegrees=0;
        // Same rotation-to-degrees mapping as in the constructor; an unlisted rotation gives 0.
        switch (screenOrientation) {
            
            case Surface.ROTATION_0:
               screenOrientationDegrees=0;
                break;
                
            case Surface.ROTATION_90:
                screenOrientationDegrees=90;
                break;
                
            case Surface.ROTATION_180:
                screenOrientationDegrees=180;
                break;
                
            case Surface.ROTATION_270:
                screenOrientationDegrees=270;
                break;
                
            default:
                break;
        }
        
        // True only when the height changed while both the width and the rotation stayed the same.
        boolean heightOnlyChanged=bufferHeight!=oldBufferHeight&&bufferWidth==oldBufferWidth&&screenOrientationDegrees==orientation;
        
        if (logSettings.verbose) Log.e("twonav", "_________________surfaceChanged BIGGER: "+heightOnlyChanged);
        
        if (heightOnlyChanged)
        {
            // keyboardRequested is true only while 1026 is posted for a shrinking height. It is
            // cleared right after.
            if (bufferHeight<oldBufferHeight)
            {
                activity.keyboardRequested = true;
            }
            else
            {
                activity.keyboardRequested = false;
            }
            
            activity.PDAUIEnginePostMessage(1026,  1, 0);
            activity.keyboardRequested = false;
        }
        
        // Compared with the degrees last seen, so 28 is posted once per rotation; the field is
        // updated only after the post.
        if (orientation!= screenOrientationDegrees)
        {
            activity.PDAUIEnginePostMessage(28, screenOrientationDegrees, 0);
            orientation=screenOrientationDegrees;
        }
        activity.PDAUIEnginePostMessage( 1028, 0, 0);
        
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        if (logSettings.verbose) Log.e("twonav","_________________surfaceCreated");
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (logSettings.verbose) Log.e("twonav","_________________surfaceDestroyed");
        // Forgets the buffer, so requestRedraw and onDraw do nothing until the next
        // surfaceChanged, where bufferSize -1 forces a fresh allocation.
        bufferSize=-1;
        pixels=null;
    }
    
}
