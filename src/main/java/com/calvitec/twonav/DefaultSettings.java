package com.calvitec.twonav;

class DefaultSettings extends ComponentSizeChooser
{
	public DefaultSettings( boolean paramBoolean )
	{
		// The values below are assigned after super() so they replace any set there. The flag
		// selects 16 or 0 for the fifth argument.
		super(4, 4, 4, 0, paramBoolean ? 16 : 0, 0);
		mRedSize	= 5;
		mGreenSize	= 6;
		mBlueSize	= 5;
	}
}
