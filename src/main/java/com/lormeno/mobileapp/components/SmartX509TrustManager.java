/*
 * Wraps the platform's default X.509 trust manager. For each presented chain, every certificate is
 * first checked against its validity period, then the whole chain is passed to the default
 * manager, which checks it against the system trust store. The constructor locates that default
 * manager and throws if it cannot, and getAcceptedIssuers forwards to it.
 */
package com.lormeno.mobileapp.components;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SmartX509TrustManager implements X509TrustManager
{
	private X509TrustManager mDefaultTrustManager = null;

	public SmartX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException
	{
		TrustManagerFactory trustManagerFactory = null;
		trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Passing a null KeyStore makes the factory use the platform's default trust store.
		trustManagerFactory.init((KeyStore) null);

		TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
		// An empty array is reported as NoSuchAlgorithmException, one of the exceptions the
		// constructor already declares. The first manager is cast to X509TrustManager; any other
		// type would throw ClassCastException.
		if (trustManagers.length == 0)
		{
			throw new NoSuchAlgorithmException("No trust manager found");
		}
		mDefaultTrustManager = (X509TrustManager) trustManagers[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] cert_chain, String authType) throws CertificateException, IllegalArgumentException
	{
		DebugLog.d("cert_chain=" + cert_chain.length, "authType=" + authType);
		if (cert_chain != null && cert_chain.length > 0)
		{
			for (final X509Certificate cert : cert_chain)
			{
				DebugLog.d("> SigAlgName=" + cert.getSigAlgName());
				// checkValidity compares the current time to the certificate's dates and throws on
				// an expired or not-yet-valid certificate, so the trust-store step below is never
				// reached.
				cert.checkValidity();
			}
		}
		// always verify the chain against the system trust store
		if(mDefaultTrustManager != null)
			mDefaultTrustManager.checkClientTrusted(cert_chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] cert_chain, String authType) throws CertificateException, IllegalArgumentException
	{
		DebugLog.d("cert_chain=" + cert_chain.length, "authType=" + authType);
		if (cert_chain != null && cert_chain.length > 0)
		{
			for (final X509Certificate cert : cert_chain)
			{
				DebugLog.d("> SigAlgName=" + cert.getSigAlgName());
				// Same per-certificate date check as for client chains, done before the
				// trust-store check.
				cert.checkValidity();
			}
		}
		// always verify the chain against the system trust store
		if(mDefaultTrustManager != null)
			mDefaultTrustManager.checkServerTrusted(cert_chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		if(mDefaultTrustManager != null)
		return mDefaultTrustManager.getAcceptedIssuers();
		return null;
	}
}
