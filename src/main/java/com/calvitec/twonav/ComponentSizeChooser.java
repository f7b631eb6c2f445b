/*
 * Picks an EGLConfig for requested colour, depth and stencil sizes. The constructor turns the
 * sizes into an EGL attribute list of minimums. chooseConfig asks EGL for every config meeting
 * those minimums and keeps those whose depth and stencil reach the request. Of those it returns
 * the one whose red, green, blue and alpha sizes differ least in total from the requested values.
 */
package com.calvitec.twonav;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ComponentSizeChooser implements EglConfigChooser {

    public ComponentSizeChooser(int redSize, int greenSize, int blueSize,
                                int alphaSize, int depthSize, int stencilSize) {
        // Attribute/value pairs ended by EGL_NONE. The list is built once here, so later changes
        // to the size fields affect only the ranking in chooseConfig, not this list.
        mConfigSpec = new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_NONE };
        // Scratch array reused by findConfigAttrib to receive each queried value.
        mValue = new int[1];
        mRedSize = redSize;
        mGreenSize = greenSize;
        mBlueSize = blueSize;
        mAlphaSize = alphaSize;
        mDepthSize = depthSize;
        mStencilSize = stencilSize;
    }

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

        // Get the number of minimally matching EGL configurations
        int[] num_config = new int[1];
        // This first call passes a null config array, so it only fills in the count, and the
        // second call can allocate exactly that many configs.
        egl.eglChooseConfig(display, mConfigSpec, null, 0, num_config);

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        // Allocate then read the array of minimally matching EGL configs
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs, num_config);


        // Among the configs with at least mDepthSize and mStencilSize, select the one that minimizes the difference from mRedSize, mGreenSize, mBlueSize and mAlphaSize

        EGLConfig closestConfig = null;
        // The start value caps the search: a candidate replaces the best only if its distance is
        // strictly lower, so ties keep the earlier config.
        int closestDistance = 1000;

        for(EGLConfig config : configs) {

            int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            if((d >= mDepthSize) && (s >= mStencilSize)) {

                int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                // Sum of absolute differences. A request of 5,6,5,0 against a config of 8,8,8,8
                // gives 3+2+3+8 = 16, while an exact 5,6,5,0 config gives 0.
                int distance = Math.abs(r - mRedSize) + Math.abs(g - mGreenSize)
                                + Math.abs(b - mBlueSize) + Math.abs(a - mAlphaSize);

                if(distance < closestDistance) {
                    closestDistance = distance;
                    closestConfig = config;
                }
            }
        }

        if (closestConfig == null) {
            throw new IllegalArgumentException("No config chosen");
        }

        return closestConfig;
    }

    private int findConfigAttrib(EGL10 egl, EGLDisplay display,
            EGLConfig config, int attribute, int defaultValue) {

        // Returns defaultValue when the query fails. chooseConfig passes 0, so a failed depth or
        // stencil query rejects the config whenever a nonzero size was requested.
        if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
            return mValue[0];
        }
        return defaultValue;
    }

    private int[] mValue;

    // Subclasses can adjust these values:
    protected int mRedSize;
    protected int mGreenSize;
    protected int mBlueSize;
    protected int mAlphaSize;
    protected int mDepthSize;
    protected int mStencilSize;
    protected int[] mConfigSpec;

}
