package BrivaVex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The state of one {@link GaloisCounterMode} operation
 */
public class GcmState
{
	byte[] key;
	Cipher keySchedule;
	byte[] hash;
	byte[] counter;
	byte[] initialCounter;
	byte[] buffer;
	int bufferLength;
	int phase;
	boolean fastIv;
	long aadBits;
	long cipherBits;
	long[] hashTableHigh;
	long[] hashTableLow;
	byte[] macTag;
	long blocksLeft;

	/**
	 * Sets the AES key (16, 24 or 32 bytes) and starts the state
	 */
	public GcmState(byte[] key) throws CryptoException
	{
		try {
			this.key = key.clone();
			keySchedule = Cipher.getInstance("AES/ECB/NoPadding");
			keySchedule.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(this.key, "AES"));
		}
		catch (GeneralSecurityException ex) {
			throw new CryptoException(ex.getMessage());
		}
		GaloisCounterMode.init(this);
	}
}
