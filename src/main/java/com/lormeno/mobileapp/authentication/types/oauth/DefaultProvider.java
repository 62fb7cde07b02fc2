package com.lormeno.mobileapp.authentication.types.oauth;

import org.scribe.builder.api.DefaultApi20;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthConstants;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;
import org.scribe.utils.OAuthEncoder;

/**
 * OAuth 2.0 provider whose endpoints come from the module configuration. ServiceBuilder creates
 * it by reflection, so the endpoints are set in the statics before each build.
 */
public class DefaultProvider extends DefaultApi20
{
	/** Authorization page of the provider */
	public static String sAuthorizationUrl;
	/** Token endpoint of the provider (code exchange and refresh) */
	public static String sAccessTokenEndpoint;
	/** Value of the response_type parameter ("code" or "token") */
	public static String sReponseType;

	public DefaultProvider()
	{
	}

	@Override
	public String getAccessTokenEndpoint()
	{
		return sAccessTokenEndpoint;
	}

	@Override
	public Verb getAccessTokenVerb()
	{
		return Verb.POST;
	}

	/**
	 * The token endpoint replies with JSON, whose raw text is kept in the token for its
	 * refresh_token.
	 */
	@Override
	public AccessTokenExtractor getAccessTokenExtractor()
	{
		return new JsonTokenExtractor();
	}

	@Override
	public String getAuthorizationUrl(OAuthConfig config)
	{
		StringBuilder url = new StringBuilder(sAuthorizationUrl);
		url.append(sAuthorizationUrl.contains("?") ? "&" : "?");
		url.append(OAuthConstants.CLIENT_ID).append('=').append(OAuthEncoder.encode(config.getApiKey()));
		url.append('&').append(OAuthConstants.REDIRECT_URI).append('=').append(OAuthEncoder.encode(config.getCallback()));
		url.append("&response_type=").append(OAuthEncoder.encode(sReponseType));
		if (config.hasScope())
		{
			url.append('&').append(OAuthConstants.SCOPE).append('=').append(OAuthEncoder.encode(config.getScope()));
		}
		return url.toString();
	}

	@Override
	public OAuthService createService(OAuthConfig config)
	{
		return new OAuth20Service(this, config);
	}
}
