/*
 * Creates and destroys EGL window surfaces by passing straight through to EGL10; creation passes
 * no attribute list.
 */
package com.calvitec.twonav;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

class WindowSurfaceFactory implements EglSurfaceProvider {
    /**
     * The listener argument is ignored, so this and the private no-argument constructor both leave
     * the instance without state.
     */
    WindowSurfaceFactory(EnterKeyListener listener) {
    }

    private WindowSurfaceFactory() {
    }

    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,Object nativeWindow)
    {
        return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
    }

    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
    {
        egl.eglDestroySurface(display, surface);
    }
}
