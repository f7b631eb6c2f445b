/*
 * Collects written characters into lines and sends each line to the Android verbose log; flush and
 * close emit any partial line.
 */
package com.calvitec.twonav;

import android.util.Log;

import java.io.Writer;

class LogWriter extends Writer
{
	private StringBuilder mBuilder = new StringBuilder();

	private void flushBuilder()
	{
		if (mBuilder.length() > 0)
		{
			Log.v("GLSurfaceView", mBuilder.toString());
			mBuilder.delete(0, mBuilder.length());
		}
	}

	@Override
	public void close()
	{
		flushBuilder();
	}

	@Override
	public void flush()
	{
		flushBuilder();
	}

	@Override
	public void write( char buffer[], int offset, int count)
	{
		int i = 0;

		for( ; i < count; i++)
		{
			char c = buffer[offset + i];
			if (c == '\n')
			{
				// The newline is dropped, and a blank line logs nothing because an empty buffer is
				// skipped.
				flushBuilder();
				continue;
			}
			mBuilder.append(c);
		}
	}
}
