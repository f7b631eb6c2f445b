package com.calvitec.twonav;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvitec.twonav.app.TwoNavActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL;

/**
 * The OpenGL view, used when settings.openGl is set. The engine draws into its EGL surface on the
 * engine's thread: it asks for the context (prepareEglContext), then each frame makes sure the
 * surface matches the view (createSurfaceIfChanged) and shows what it drew (renderFrame).
 */
public class TwoNavGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	final TwoNavActivity activity;
	WindowSurfaceFactory eglWindowSurfaceFactory;
	ComponentSizeChooser eglConfigChooser;
	EglContextFactory eglContextFactory;
	/**
	 * GL debugging: GLSurfaceView.DEBUG_CHECK_GL_ERROR checks every GL call for errors,
	 * DEBUG_LOG_GL_CALLS logs the calls (see EglHelper.createSurface).
	 */
	int debugFlags = 0;
	final EglHelper eglHelper;
	GL gl;
	/** Set while the platform holds a surface for this view. */
	boolean hasSurface = false;
	/** Set when the EGL surface must be made again for a new surface or size. */
	boolean sizeChanged = true;

	public TwoNavGLSurfaceView(TwoNavActivity activity) {
		super(activity);
		this.activity = activity;
		getHolder().addCallback(this);
		EnterKeyListener keyListener = new EnterKeyListener(this);
		setOnKeyListener(keyListener);
		eglConfigChooser = new DefaultSettings(true);
		eglContextFactory = new EglContextFactory();
		eglWindowSurfaceFactory = new WindowSurfaceFactory(keyListener);
		eglHelper = new EglHelper(this);
	}

	/** Logs the last EGL error, if any. */
	static void checkGlErrors(TwoNavGLSurfaceView view) {
		int error = view.eglHelper.egl.eglGetError();
		if (error != EGL10.EGL_SUCCESS)
			Log.e("twonav", "EGL error 0x" + Integer.toHexString(error));
	}

	/** Opens the EGL display and creates the config and context the engine draws with. */
	public void prepareEglContext() {
		eglHelper.initEgl();
		sizeChanged = true;
	}

	/**
	 * Makes the EGL surface again after a surface or size change. False when there is no surface to
	 * draw on now or it cannot be made, so the frame is skipped.
	 */
	public boolean createSurfaceIfChanged() {
		if (!hasSurface || eglHelper.eglContext == null)
			return false;
		if (sizeChanged) {
			try {
				gl = eglHelper.createSurface(getHolder());
			} catch (RuntimeException e) {
				Log.e("twonav", "EGL surface failed: " + e.getMessage());
				return false;
			}
			sizeChanged = false;
		}
		return true;
	}

	/** Shows the frame the engine has drawn. */
	public void renderFrame() {
		eglHelper.egl.eglSwapBuffers(eglHelper.eglDisplay, eglHelper.eglSurface);
		checkGlErrors(this);
	}

	/** True when the view has been taken off the screen and must be set as content again. */
	public boolean shouldAttach() {
		return getParent() == null;
	}

	/** Once on screen again, the next frame makes a new EGL surface. */
	public void onAttached() {
		sizeChanged = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		sizeChanged = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		sizeChanged = true;
		// The engine lays out again for the new size.
		activity.PDAUIEnginePostMessage(1028, 0, 0);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
