/*
 * Marker interface with no methods; ComponentSizeChooser implements it.
 */
package com.calvitec.twonav;

public interface EglConfigChooser
{
}
