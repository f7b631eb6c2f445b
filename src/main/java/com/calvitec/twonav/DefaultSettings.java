package com.calvitec.twonav;

class DefaultSettings extends ComponentSizeChooser
{
	public DefaultSettings( boolean needDepth )
	{
		// The values below are assigned after super() so they replace any set there. The flag
		// selects a 16-bit depth buffer or none.
		super(4, 4, 4, 0, needDepth ? 16 : 0, 0);
		mRedSize	= 5;
		mGreenSize	= 6;
		mBlueSize	= 5;
	}
}
