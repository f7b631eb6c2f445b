/*
 * Holds one queued sound's path and volume, which AudioPlayer clamps to 0–100.
 */
package com.calvitec.twonav;

class SoundRequest
{
	public String	path;
	public int		volume;

	public SoundRequest( AudioPlayer player, String path, int volume)
	{
		this.path	= path;
		this.volume	= volume;
	}
}
