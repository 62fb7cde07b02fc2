/*
 * Authentication-specific error whose message and response code are passed unchanged to BaseError.
 */
package com.lormeno.mobileapp.authentication;

import com.lormeno.mobileapp.components.framework.BaseError;

public class AuthenticationError extends BaseError
{

	public AuthenticationError(String errorMessage, int response)
	{
		super(errorMessage, response);
	}

}
