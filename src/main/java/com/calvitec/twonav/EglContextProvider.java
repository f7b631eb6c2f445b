/*
 * Declares no methods, so implementing it adds no requirements.
 */
package com.calvitec.twonav;

public interface EglContextProvider
{
	
}
