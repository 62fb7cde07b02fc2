package com.lormeno.mobileapp.authentication.types.oauth;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthConstants;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuth20ServiceImpl;

/**
 * OAuth 2.0 service that sends the grant type with every token request and can renew the access
 * token with a refresh token.
 */
public class OAuth20Service extends OAuth20ServiceImpl
{
	/** The base class keeps its own copies private */
	private final DefaultApi20 mApi;
	private final OAuthConfig mConfig;

	public OAuth20Service(DefaultApi20 api, OAuthConfig config)
	{
		super(api, config);
		mApi = api;
		mConfig = config;
	}

	/**
	 * @return the redirect URI the provider calls back with the result
	 */
	public String getCallBackUrl()
	{
		return mConfig.getCallback();
	}

	/**
	 * Exchanges an authorization code for an access token.
	 * @param requestToken unused in OAuth 2.0
	 * @param verifier the authorization code
	 */
	@Override
	public Token getAccessToken(Token requestToken, Verifier verifier)
	{
		OAuthRequest request = createTokenRequest("authorization_code");
		addParameter(request, OAuthConstants.CODE, verifier.getValue());
		addParameter(request, OAuthConstants.REDIRECT_URI, mConfig.getCallback());
		if (mConfig.hasScope())
		{
			addParameter(request, OAuthConstants.SCOPE, mConfig.getScope());
		}
		return sendTokenRequest(request);
	}

	/**
	 * Gets a new access token with the refresh-token grant.
	 * @param refreshToken the refresh token
	 * @return the new token, holding the raw reply
	 */
	public Token renewAccessToken(Verifier refreshToken)
	{
		OAuthRequest request = createTokenRequest("refresh_token");
		addParameter(request, "refresh_token", refreshToken.getValue());
		return sendTokenRequest(request);
	}

	private OAuthRequest createTokenRequest(String grantType)
	{
		OAuthRequest request = new OAuthRequest(mApi.getAccessTokenVerb(), mApi.getAccessTokenEndpoint());
		addParameter(request, "grant_type", grantType);
		addParameter(request, OAuthConstants.CLIENT_ID, mConfig.getApiKey());
		addParameter(request, OAuthConstants.CLIENT_SECRET, mConfig.getApiSecret());
		return request;
	}

	/** POST sends the parameters form-encoded in the body, GET in the query string */
	private void addParameter(OAuthRequest request, String key, String value)
	{
		if (request.getVerb() == Verb.GET)
		{
			request.addQuerystringParameter(key, value);
		}
		else
		{
			request.addBodyParameter(key, value);
		}
	}

	/**
	 * A reply without an access token throws, which the callers take as failure.
	 */
	private Token sendTokenRequest(OAuthRequest request)
	{
		Response response = request.send();
		return mApi.getAccessTokenExtractor().extract(response.getBody());
	}
}
