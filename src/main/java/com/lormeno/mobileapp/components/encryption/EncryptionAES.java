package com.lormeno.mobileapp.components.encryption;

import android.text.TextUtils;
import android.util.Base64;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionAES
{
	private static final String ALGORITHM_AES = "AES";
	private static final int ENCRYPTION_KEY_SIZE = 128;
	private String mEncryptSeed = null;
	private Cipher mCipher = null;

	public EncryptionAES()
	{
		
	}
	
	public EncryptionAES(String key)
	{
		mEncryptSeed = key;
	}
	
	public String encrypt(String plainText)
	{
		if (!TextUtils.isEmpty(plainText))
		{
			byte[] buf = plainText.getBytes();
			try
			{
				byte[] encodedKey;
				if (TextUtils.isEmpty(mEncryptSeed))
				{
					KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM_AES);
					kgen.init(ENCRYPTION_KEY_SIZE);
					
					// generate encryption password (e.g. encryption key)
					SecretKey secretKey = kgen.generateKey();
					encodedKey = secretKey.getEncoded();
					
					// Base64 encode the encryption key
					mEncryptSeed = Base64.encodeToString(encodedKey, Base64.DEFAULT);
				}
				else
				{
					// Base64 decode the supplied encryption key
					encodedKey = Base64.decode(mEncryptSeed.getBytes(), Base64.DEFAULT);
				}
				
				// instantiate a new AES SecretKeySpec (algorithm/key)
				SecretKeySpec keySpec = new SecretKeySpec(encodedKey, ALGORITHM_AES);
				
				// initialize the cipher
				mCipher = Cipher.getInstance(ALGORITHM_AES);
				mCipher.init(Cipher.ENCRYPT_MODE, keySpec);
				
				// do the encryption
				byte[] bytesWithPadding = mCipher.doFinal(buf);
				return Base64.encodeToString(bytesWithPadding, Base64.DEFAULT);
			}
			catch(Exception e)
			{
				DebugLog.ex(e);
				return null;
			}
		}
		return null;
	}

	public String decrypt(String dataText)
	{
		try
		{
			// Base64 decode the encryption key
			byte[] bdseed = Base64.decode(mEncryptSeed.getBytes(), Base64.DEFAULT);

			// instantiate a new AES SecretKeySpec (algorithm/key)
			SecretKeySpec keySpec = new SecretKeySpec(bdseed, ALGORITHM_AES);

			// initialize the cipher
			mCipher = Cipher.getInstance(ALGORITHM_AES);
			mCipher.init(Cipher.DECRYPT_MODE, keySpec);

			// Base64 decode the string		
			byte[] encrypted = Base64.decode(dataText, Base64.DEFAULT);
			
			// do the decryption
			byte[] cleartext = mCipher.doFinal(encrypted);
			
			return new String(cleartext);
		}
		catch(Exception e)
		{
			DebugLog.ex(e);
			return null;
		}
	}
}
