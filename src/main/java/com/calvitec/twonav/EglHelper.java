/*
 * Sets up EGL for a TwoNavGLSurfaceView and binds a window surface to draw on. initEgl must run
 * first, because it fills the display, config and context that createSurface uses; the config and
 * context come from the view's chooser and factory. createSurface can be called again with a new
 * SurfaceHolder, and it destroys the earlier surface before creating the next one. Failures throw
 * RuntimeException instead of returning null.
 */
package com.calvitec.twonav;

import android.opengl.GLDebugHelper;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.io.Writer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

class EglHelper
{
    final TwoNavGLSurfaceView view;
    EGL10 egl;
    EGLConfig eglConfig;
    EGLContext eglContext;
    EGLDisplay eglDisplay;
    EGLSurface eglSurface;

    public EglHelper(TwoNavGLSurfaceView parent)
    {
        view = parent;
    }

    public GL createSurface(SurfaceHolder surfaceHolder)
    {
        GL gles;
        if(eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE)
        {
            // Unbinding first means the surface is no longer current when the factory destroys it.
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            view.eglWindowSurfaceFactory.destroySurface(egl, eglDisplay, eglSurface);
        }
        eglSurface = view.eglWindowSurfaceFactory.createWindowSurface(egl, eglDisplay, eglConfig, surfaceHolder);
        if(eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE)
        {
            throw new RuntimeException("createWindowSurface failed");
        }
        else
        {
            if(egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
            {
                gles = eglContext.getGL();
                TwoNavGLSurfaceView.checkGlErrors(view);
                // DEBUG_CHECK_GL_ERROR turns on GLDebugHelper error checking and DEBUG_LOG_GL_CALLS
                // turns on call logging through LogWriter. With neither flag set, the plain GL is
                // returned.
                if((view.debugFlags & (GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS)) != 0)
                {
                    // With only logging set, the flags stay 0 and a LogWriter is used; with both
                    // set, the result is CONFIG_CHECK_GL_ERROR plus a LogWriter.
                    int configFlags = 0;
                    if((view.debugFlags & GLSurfaceView.DEBUG_CHECK_GL_ERROR) != 0)
                    {
                        configFlags = GLDebugHelper.CONFIG_CHECK_GL_ERROR;
                    }
                    Writer log = null;
                    if((view.debugFlags & GLSurfaceView.DEBUG_LOG_GL_CALLS) != 0)
                    {
                        log = new LogWriter();
                    }
                    gles = GLDebugHelper.wrap(gles, configFlags, log);
                }
            }
            else
            {
                throw new RuntimeException("eglMakeCurrent failed.");
            }

        }
        return gles;
    }

    public void initEgl()
    {
        egl = (EGL10)EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major and minor EGL version into these two slots; nothing reads
        // them afterwards.
        int version[] = new int[2];
        egl.eglInitialize(eglDisplay, version);
        eglConfig = view.eglConfigChooser.chooseConfig(egl, eglDisplay);
        eglContext = view.eglContextFactory.createContext(egl, eglDisplay, eglConfig);
        if(eglContext == null || EGL10.EGL_NO_CONTEXT == eglContext)
        {
            throw new RuntimeException("createContext failed");
        }
        else
        {
            // Null here, so the first createSurface skips the destroy step.
            eglSurface = null;
        }
    }
}
