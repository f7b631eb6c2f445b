package com.calvitec.twonav;

/**
 * Debug and display switches read across the app. All are off in a release build: the software
 * view is used and nothing extra is logged.
 */
public class DebugConfig {
	public boolean enabled = false;
	public boolean verbose = false;
	public boolean debug = false;
	public boolean logEnabled = false;
	public boolean debugLog = false;
	public boolean logAnt = false;
	/** Draws the engine through OpenGL (TwoNavGLSurfaceView) instead of the software view. */
	public boolean openGl = false;
}
