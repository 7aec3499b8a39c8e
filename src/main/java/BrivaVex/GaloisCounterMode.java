package BrivaVex;

/**
 * Implementation of GCM (Galois/Counter Mode) authenticated encryption over a block cipher
 */
public class GaloisCounterMode extends AbstractCipher
{
	/**
	 * Multiplied by the bit shifted out (0 or 1) in precomputeTable and then moved up 32 places,
	 * so it only has an effect when that bit is set.
	 */
	private final static long	RIGHTSHIFT	= -520093696;
	/**
	 * Indexed by the four bits shifted out of z in multiplyH (0..15). Every entry fits in 16 bits,
	 * so R[rem] << 48 only touches the top 16 bits of zLow.
	 */
	private final static long[]	R			= { 0, 7200, 14400, 9312, 28800, 27808, 18624, 21728, 57600, 64800, 55616,
													50528, 37248, 36256, 43456, 46560 };

	/**
	 * Creates a new instance of <code>GaloisCounterMode</code>
	 * @throws CryptoException
	 */
	public GaloisCounterMode() throws CryptoException
	{

	}

	/**
	 * Resets the state and precomputes the hash table from its key
	 * @param state
	 *            The state to initialize
	 */
	static void init(GcmState state)
	{
		// state.key and state.keySchedule must already be set, because precomputeTable encrypts
		// with them. Fresh arrays mean nothing from an earlier message carries over.
		state.hash = new byte[16];
		state.counter = new byte[16];
		state.initialCounter = new byte[16];
		state.buffer = new byte[16];
		state.bufferLength = 0;
		state.phase = 0;
		state.fastIv = true;
		state.aadBits = 0;
		state.cipherBits = 0;
		state.hashTableHigh = new long[16];
		state.hashTableLow = new long[16];
		state.macTag = null;
		// Starting at -1, the countdown in incrementCounter moves away from zero, so its limit
		// check does not trip.
		state.blocksLeft = -1;

		precomputeTable(state);
	}

	/**
	 * Precomputes multiplication table of Galois field values
	 * @param state
	 *            The state to hold the table values, which must have the
	 *            key set
	 */
	private static void precomputeTable(GcmState state)
	{
		// Assume the key is already set

		byte[] hashKey = new byte[16];
		// Encrypting a block of zeros gives the hash subkey H.
		BlockCipher.encryptBlock(hashKey, state.key, state.keySchedule);

		long h = (readLong(hashKey, 0) << 32) | readLong(hashKey, 4);
		long l = (readLong(hashKey, 8) << 32) | readLong(hashKey, 12);
		// Nibbles table
		long rl;
		// Entry 8 holds H. Entries 4, 2 and 1 each hold the previous entry shifted right one bit,
		// with the reduction folded in when a 1 bit drops off the low end.
		state.hashTableHigh[8] = l;
		state.hashTableLow[8] = h;
		int i;
		for (i = 4; i > 0; i = i >>> 1)
		{
			rl = (l & 1) * RIGHTSHIFT;
			l = (h << 63) | (l >>> 1);
			h = (h >>> 1) ^ (rl << 32);
			state.hashTableHigh[i] = l;
			state.hashTableLow[i] = h;
		}

		// Fills the remaining entries as entry[i + j] = entry[i] ^ entry[j] for j < i. For
		// example, entry 13 = entry 8 ^ entry 5, and entry 5 was already built from 4 and 1 in an
		// earlier pass.
		for (i = 2; i <= 8; i *= 2)
		{
			h = state.hashTableHigh[i];
			l = state.hashTableLow[i];
			for (int j = 0; j < i; j++)
			{
				state.hashTableHigh[i + j] = h ^ state.hashTableHigh[j];
				state.hashTableLow[i + j] = l ^ state.hashTableLow[j];
			}
		}
	}

	/**
	 * Absorbs phase-0 input into the hash; if no more than 12 bytes arrive in
	 * total they are later used directly as the counter
	 */
	public static void updateIv(GcmState state, byte[] in) throws CryptoException
	{
		// IV bytes are only accepted before the first updateAad or crypt call.
		if (state.phase != 0) throw new CryptoException("Invalid call.");
		if (state.bufferLength < 0 || state.bufferLength >= 16)
			throw new CryptoException("Invalid arguments.");

		int inPos;
		int inOff = 0;
		if (in == null) in = new byte[0];

		// Once more than 12 bytes have arrived in total, the IV is hashed instead of being used
		// directly. Only init sets the flag back.
		if (in.length + state.bufferLength > 12) state.fastIv = false;

		// Whole blocks are hashed straight from in only when nothing is buffered. Otherwise every
		// byte goes through the buffer so block alignment holds.
		if (state.bufferLength > 0)
		{
			inPos = 0;
		}
		else
		{
			for (inPos = 0; inPos < (in.length & ~0xF); inPos += 16)
			{
				// Update state.hash by block
				for (int i = 0; i < 16; i++)
					state.hash[i] ^= in[inPos + i];

				multiplyH(state, state.hash);

				// During phase 0, aadBits counts IV bits. updateAad uses it for the IV length
				// block and then clears it.
				state.aadBits += 128;
			}

			inOff += inPos;
		}
		for (; inPos < in.length; inPos++)
		{
			// Copy input into the state.buffer
			state.buffer[state.bufferLength] = in[inOff];
			inOff++;
			state.bufferLength++;

			// If state.buffer is full, update state.hash
			if (state.bufferLength == 16)
			{
				for (int i = 0; i < 16; i++)
					state.hash[i] ^= state.buffer[i];

				multiplyH(state, state.hash);

				state.bufferLength = 0;
				state.aadBits += 128;
			}
		}
	}

	/**
	 * Finishes phase 0 by deriving the initial counter, then absorbs phase-1
	 * input into the hash
	 */
	public static void updateAad(GcmState state, byte[] in) throws CryptoException
	{
		if (state.bufferLength > 16 || state.bufferLength < 0)
			throw new CryptoException("Invalid arguments.");

		int inPos;
		int inOff = 0;
		if (state.phase == 0)
		{
			// Exactly 12 bytes with fastIv still set gives counter = IV || 00 00 00 01. Any other
			// length, including 0, goes through GHASH.
			if (state.fastIv && state.bufferLength == 12)
			{
				// A 96-bit input is used directly as the counter

				System.arraycopy(state.buffer, 0, state.counter, 0, 12);
				state.counter[12] = 0;
				state.counter[13] = 0;
				state.counter[14] = 0;
				state.counter[15] = 1;
			}
			else
			{
				// Fill state.hash with remaining state.buffer data from updateIv
				for (int i = 0; i < state.bufferLength; i++)
					state.hash[i] ^= state.buffer[i];

				// A partial last block is padded with zeros implicitly, because only its bytes
				// were XORed in. For example, 20 IV bytes are one block (128 bits) plus 4 buffered
				// bytes, so aadBits becomes 160.
				if (state.bufferLength > 0)
				{
					state.aadBits += (state.bufferLength * 8);
					// Update state.hash
					multiplyH(state, state.hash);
				}

				// Put the bit length into the last eight bytes of the buffer
				for (int i = 0; i < 8; i++)
					state.buffer[i] = 0;

				// The IV bit length goes into bytes 8..15 as a 64-bit big-endian value; bytes 0..7
				// stay zero.
				writeInt((int) (state.aadBits >>> 32), state.buffer, 8);
				writeInt((int) state.aadBits, state.buffer, 12);

				for (int i = 0; i < 16; i++)
					state.hash[i] ^= state.buffer[i];

				multiplyH(state, state.hash);

				// Copy the state.hash to the state.counter row

				System.arraycopy(state.hash, 0, state.counter, 0, 16);

				// Reset the state.hash
				state.hash = new byte[16];
			}

			// Save the initial state.counter Y0
			System.arraycopy(state.counter, 0, state.initialCounter, 0, 16);

			// Phase 1 does not use the buffer, because AAD bytes are XORed straight into the hash.
			state.buffer = new byte[16];
			state.bufferLength = 0;

			state.aadBits = 0;

			state.phase = 1;
		}

		// A bufferLength of 16 is rejected here, since phase 1 multiplies as soon as a block
		// fills.
		if (state.phase != 1 || state.bufferLength >= 16)
			throw new CryptoException("Invalid arguments.");

		if (in == null) in = new byte[0];

		if (state.bufferLength > 0)
		{
			inPos = 0;
		}
		else
		{
			for (inPos = 0; inPos < (in.length & ~0xF); inPos += 16)
			{
				// Update state.hash by block
				for (int i = 0; i < 16; i++)
					state.hash[i] ^= in[inPos + i];

				multiplyH(state, state.hash);

				state.aadBits += 128;
			}

			inOff += inPos;
		}
		// A block left incomplete at the end of the AAD is multiplied in by crypt, which counts
		// only its bytes.
		for (; inPos < in.length; inPos++)
		{
			// XOR the input into state.hash
			state.hash[state.bufferLength] ^= in[inOff];
			inOff++;
			state.bufferLength++;

			// Update state.hash once a block is complete
			if (state.bufferLength == 16)
			{
				multiplyH(state, state.hash);

				state.bufferLength = 0;
				state.aadBits += 128;
			}
		}
	}

	/**
	 * Encrypts or decrypts with the counter key stream and absorbs the
	 * ciphertext into the hash
	 */
	public static void crypt(GcmState state, byte[] in, byte[] ciphertext, boolean encrypt) throws CryptoException
	{
		if (state.bufferLength > 16 || state.bufferLength < 0)
			throw new CryptoException("Invalid arguments.");

		// On leaving phase 1, any partial AAD block is flushed and the counter is stepped once.
		// The first key stream block is therefore E(Y0 + 1), and Y0 stays reserved for the tag.
		if (state.phase == 1)
		{
			if (state.bufferLength > 0)
			{
				// Calculate the num additional authenticated data bits
				state.aadBits += (state.bufferLength * 8);

				// Update state.hash
				multiplyH(state, state.hash);
			}

			// Increment the counter and encrypt it into state.buffer
			incrementCounter(state);
			System.arraycopy(state.counter, 0, state.buffer, 0, 16);
			BlockCipher.encryptBlock(state.buffer, state.key, state.keySchedule);

			state.bufferLength = 0;
			state.phase = 2;
		}

		// A call after doFinal fails here, because doFinal returns to phase 0.
		if (state.phase != 2) throw new CryptoException("Invalid arguments.");

		// When encrypting, in is the plaintext and ciphertext receives the output. When
		// decrypting, ciphertext is the input and in is overwritten. Both arrays need at least
		// in.length bytes, and the hash always absorbs ciphertext.
		if (in == null) in = new byte[0];

		int inPos;
		// The block path runs only while no key stream bytes are partly used. After a call ends
		// mid-block, all later input goes byte by byte.
		for (inPos = 0; state.bufferLength == 0 && inPos < (in.length & ~0xF); inPos += 16)
		{
			if (encrypt)
			{
				for (int i = 0; i < 16; i++)
				{
					ciphertext[inPos + i] = (byte) (in[inPos + i] ^ state.buffer[i]);

					state.hash[i] ^= ciphertext[inPos + i];
				}
				state.cipherBits += 128;

				// Update state.hash
				multiplyH(state, state.hash);

				// Increment the counter
				incrementCounter(state);

				// Encrypt the next state.buffer
				System.arraycopy(state.counter, 0, state.buffer, 0, 16);
				BlockCipher.encryptBlock(state.buffer, state.key, state.keySchedule);
			}
			else
			{
				for (int i = 0; i < 16; i++)
				{
					state.hash[i] ^= ciphertext[inPos + i];

					in[inPos + i] = (byte) (ciphertext[inPos + i] ^ state.buffer[i]);
				}

				state.cipherBits += 128;

				// Update state.hash
				multiplyH(state, state.hash);

				// Increment the counter
				incrementCounter(state);

				// Encrypt the next state.buffer
				System.arraycopy(state.counter, 0, state.buffer, 0, 16);
				BlockCipher.encryptBlock(state.buffer, state.key, state.keySchedule);
			}
		}
		// Process the remaining bytes one at a time
		// Only update state.hash on ciphertext (if encrypting, the output)
		for (; inPos < in.length; inPos++)
		{
			// If the key stream block is used up, update state.hash and get a new one

			if (state.bufferLength == 16)
			{
				// The key stream is refreshed lazily. A block that ends exactly at the end of
				// input stays at bufferLength 16 and is multiplied in by the next call or by
				// doFinal.
				state.cipherBits += 128;

				// Update state.hash
				multiplyH(state, state.hash);

				// Increment state.counter and copy to state.buffer
				incrementCounter(state);
				System.arraycopy(state.counter, 0, state.buffer, 0, 16);
				BlockCipher.encryptBlock(state.buffer, state.key, state.keySchedule);

				state.bufferLength = 0;
			}

			byte temp;
			if (encrypt)
			{
				ciphertext[inPos] = (byte) (in[inPos] ^ state.buffer[state.bufferLength]);
				temp = ciphertext[inPos];
			}
			else
			{
				// The ciphertext byte is read before in is written, so the hash sees the input
				// even when both arguments are the same array.
				temp = ciphertext[inPos];
				in[inPos] = (byte) (ciphertext[inPos] ^ state.buffer[state.bufferLength]);

			}
			state.hash[state.bufferLength++] ^= temp;

		}
	}

	/**
	 * Completes the hash with the bit lengths and writes up to 16 bytes of the
	 * tag to <code>out</code>
	 */
	public static void doFinal(GcmState state, byte[] out) throws CryptoException
	{
		// 16 is allowed here, since a full last block left by crypt may still be pending.
		if (state.bufferLength > 16 || state.bufferLength < 0)
			throw new CryptoException("Invalid arguments.");

		// At least one crypt call is required, even with empty input, because that call closes the
		// AAD phase and steps past Y0.
		if (state.phase != 2) throw new CryptoException("Invalid arguments.");
		// Finalizing calculation of GHASH sum

		if (state.bufferLength > 0)
		{
			// Calculate the num cipher bits
			state.cipherBits += (state.bufferLength * 8);

			// Update state.hash
			multiplyH(state, state.hash);
		}

		// Put the bit lengths into the buffer
		writeInt((int) (state.aadBits >>> 32), state.buffer, 0);
		// The length block holds AAD bits, then ciphertext bits, each as a 64-bit big-endian
		// value. For example, 20 AAD bytes and 5 ciphertext bytes give 160 and 40.
		writeInt((int) state.aadBits, state.buffer, 4);
		writeInt((int) (state.cipherBits >>> 32), state.buffer, 8);
		writeInt((int) state.cipherBits, state.buffer, 12);

		// Complete final round of state.hash
		for (int i = 0; i < 16; i++)
			state.hash[i] ^= state.buffer[i];

		multiplyH(state, state.hash);

		// Calculate the resulting MAC tag from the initialCounter block
		System.arraycopy(state.initialCounter, 0, state.buffer, 0, 16);
		// Tag = E(Y0) XOR GHASH.
		BlockCipher.encryptBlock(state.buffer, state.key, state.keySchedule);
		// A shorter out receives a truncated tag. Bytes past index 15 are left untouched.
		for (int i = 0; i < out.length && i < 16; i++)
		{
			out[i] = (byte) (state.buffer[i] ^ state.hash[i]);
		}

		// Only the phase is reset here. Hash, counter and bit totals keep their values, so init
		// must run before another message.
		state.phase = 0;
	}

	/**
	 * Reads a big endian 32-bit value from the specified byte array at the
	 * given offset as an unsigned <code>long</code>
	 * @param buffer
	 *            the byte array
	 * @param offset
	 *            the offset
	 * @return the unsigned value
	 */
	private static long readLong(byte[] buffer, int offset)
	{
		// Bytes are sign-extended when shifted, so each one is masked. (byte) 0x80 << 24 masked
		// with 0xFF000000L gives 0x80000000, not a negative long.
		return (((buffer[offset] << 24) & 0xFF000000L) | ((buffer[offset + 1] << 16) & 0x00FF0000L)
				| ((buffer[offset + 2] << 8) & 0x0000FF00L) | ((buffer[offset + 3]) & 0x000000FFL));
	}

	/**
	 * Write four bytes of <code>u</code> to <code>buffer</code>, starting at
	 * <code>offset</code>.
	 * @param u
	 *            The integer value
	 * @param buffer
	 *            The buffer to write to
	 * @param offset
	 *            The offset into the buffer to write to
	 */
	private static void writeInt(int u, byte[] buffer, int offset)
	{
		buffer[offset] = (byte) (u >>> 24);
		buffer[offset + 1] = (byte) (u >>> 16);
		buffer[offset + 2] = (byte) (u >>> 8);
		buffer[offset + 3] = (byte) u;
	}

	/**
	 * Perform multiplication in GF(2^128) using the Shoup 4 bit table
	 * @param state
	 *            The current state
	 * @param x
	 *            The state.hash to multiply by h (the hash subkey)
	 */
	private static void multiplyH(GcmState state, byte[] x)
	{
		// Walks x from byte 15 down to byte 0, low nibble before high nibble. Each step shifts z
		// right four bits, reduces, and XORs in the table entry for that nibble.
		byte[] z = new byte[16];

		// Start with the low nibble of x_15
		byte nibble = (byte) (x[15] & 0x0F);
		// z is seeded with the entry for the low nibble of x[15], which is why that first shift is
		// skipped below.
		long zHigh = state.hashTableHigh[nibble];
		long zLow = state.hashTableLow[nibble];

		byte rem;
		byte highNibble;
		long zLowI;
		long zHighI;
		for (int i = 15; i >= 0; i--)
		{
			nibble = (byte) (x[i] & 0x0F);
			// Masking with 0xFF before the shift keeps the index in 0..15. (byte) 0xF3 gives 15,
			// while shifting the sign-extended -13 would give a large int.
			highNibble = (byte) (((x[i] & 0xFF) >>> 4));

			// The low nibble of x_15 already seeded z
			if (i != 15)
			{
				// The four bits about to drop off the low end of z select the reduction term.
				rem = (byte) (zHigh & 0x0F);

				zHighI = (zLow << 60) | (zHigh >>> 4);
				zLowI = zLow >>> 4;

				zLowI = zLowI ^ (R[rem] << 48);

				zHigh = zHighI ^ state.hashTableHigh[nibble];
				zLow = zLowI ^ state.hashTableLow[nibble];
			}

			rem = (byte) (zHigh & 0x0F);
			// Shift right by four bits
			zHighI = (zLow << 60) | (zHigh >>> 4);
			zLowI = zLow >>> 4;

			// XOR the reduction term R[rem] into the upper 16 bits
			zLowI = zLowI ^ (R[rem] << 48);

			zHigh = zHighI ^ state.hashTableHigh[highNibble];
			zLow = zLowI ^ state.hashTableLow[highNibble];
		}

		// Save the state.hash
		writeInt((int) (zLow >>> 32), z, 0);
		writeInt((int) zLow, z, 4);
		writeInt((int) (zHigh >>> 32), z, 8);
		writeInt((int) zHigh, z, 12);

		// Copy out to x

		System.arraycopy(z, 0, x, 0, 16);
	}

	/**
	 * Increments the last four bytes of state.counter
	 * @param state
	 *            The state of the GCM
	 * @throws CryptoException
	 */
	private static void incrementCounter(GcmState state) throws CryptoException
	{
		// The check comes before the decrement, so a limit of n allows exactly n increments.
		if (state.blocksLeft == 0)
			throw new CryptoException("Too many blocks.");

		state.blocksLeft--;

		int i;
		// Only the last four bytes count, modulo 2^32. For example, 00 00 00 FF becomes 00 00 01
		// 00, and FF FF FF FF wraps to 00 00 00 00 without carrying into byte 11.
		for (i = 15; i >= 12; i--)
		{
			state.counter[i]++;
			// Stop once there is no carry

			if ((state.counter[i] & 0xFF) != 0) break;
		}
	}
}
