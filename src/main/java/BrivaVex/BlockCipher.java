package BrivaVex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/**
 * One AES block, handed on to the JDK's AES
 */
final class BlockCipher
{
	/**
	 * Encrypts the 16-byte <code>block</code> in place with the AES cipher
	 * <code>keySchedule</code> that was set up for <code>key</code>
	 */
	static void encryptBlock(byte[] block, byte[] key, Cipher keySchedule)
	{
		try {
			keySchedule.doFinal(block, 0, 16, block, 0);
		}
		catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
