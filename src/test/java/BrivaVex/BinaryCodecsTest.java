/*
 * Checks the project's AES-GCM routines against the JDK's AES/GCM Cipher and round-trips its
 * binary packet types through PacketBuffer. The gcm helper drives one GcmState in a fixed order:
 * set the IV, feed the additional data, run crypt over the input, then call doFinal for a 16-byte
 * tag. gcmPhasesInOrder shows that the state throws CryptoException when these phases come out of
 * order. The HTTP/3 frame tests write several frames into one buffer and read them back with
 * BinaryPacket.readPacket, which returns null while a frame is incomplete. The last tests
 * round-trip fixed-layout records and padded DataFrames through toBytes and fromBytes.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class BinaryCodecsTest
{
	/**
	 * Fills n bytes from the given seeded Random, so every run of a test gets the same keys, IVs
	 * and messages.
	 */
	static byte[] bytes(Random r, int n)
	{
		byte[] b = new byte[n];
		r.nextBytes(b);
		return b;
	}

	// ciphertext || tag; input fed in pieces of at most 'step' bytes
	static byte[] gcm(byte[] key, byte[] iv, byte[] aad, byte[] in, boolean enc, int step) throws Exception
	{
		// The state is keyed once and the IV is set before any additional data, because updateIv
		// throws once additional data has been fed.
		GcmState s = new GcmState(key);
		GaloisCounterMode.updateIv(s, iv);
		// The loop runs while p <= length, so it always makes at least one call. With 20 bytes and
		// step 7 the pieces are 7, 7 and 6 bytes, and with step 1000 there is a single piece of
		// 20. An input whose length is a multiple of step also ends with one empty piece.
		for (int p = 0; p <= aad.length; p += step)
			GaloisCounterMode.updateAad(s, Arrays.copyOfRange(aad, p, Math.min(aad.length, p + step)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The same slicing applies to the 37-byte message: pieces of 7, 7, 7, 7, 7 and 2 bytes
		// with step 7, or one piece with step 1000.
		for (int p = 0; p <= in.length; p += step) {
			byte[] a = Arrays.copyOfRange(in, p, Math.min(in.length, p + step)), b = new byte[a.length];
			// crypt takes the plaintext buffer first and the ciphertext buffer second in both
			// directions, and the flag says which one it fills. When decrypting, the piece
			// therefore goes second, and b, which is written out, receives the plaintext.
			if (enc) GaloisCounterMode.crypt(s, a, b, true);
			else GaloisCounterMode.crypt(s, b, a, false);
			out.write(b);
		}
		// doFinal fills the full 16-byte tag, matching the 128-bit tag length given to the JDK.
		byte[] tag = new byte[16];
		GaloisCounterMode.doFinal(s, tag);
		out.write(tag);
		return out.toByteArray();
	}

	@Test
	void gcmEqualsJdkAndDecryptsBack() throws Exception
	{
		// A fixed seed makes each of the 8 combinations reproducible.
		Random r = new Random(7);
		// The loops cover both AES key sizes, the 12-byte IV and a 16-byte IV that GCM must hash
		// into its counter block, and both whole and 7-byte feeding. The 37-byte message is not a
		// multiple of the 16-byte block.
		for (int keyLen : new int[] { 16, 32 })
			for (int ivLen : new int[] { 12, 16 })
				for (int step : new int[] { 1000, 7 }) {
					byte[] key = bytes(r, keyLen), iv = bytes(r, ivLen), aad = bytes(r, 20), msg = bytes(r, 37);
					Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
					jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
					jdk.updateAAD(aad);
					// The JDK returns the ciphertext followed by the tag, 37 + 16 = 53 bytes,
					// which is the same layout gcm builds.
					byte[] expected = jdk.doFinal(msg), sealed = gcm(key, iv, aad, msg, true, step);
					assertArrayEquals(expected, sealed, keyLen + "/" + ivLen + "/" + step);
					// Only the 37 ciphertext bytes are decrypted. The helper recomputes the tag
					// rather than checking it, so bytes 37 to 53 of both outputs must agree.
					byte[] opened = gcm(key, iv, aad, Arrays.copyOf(sealed, 37), false, step);
					assertArrayEquals(msg, Arrays.copyOf(opened, 37));
					assertArrayEquals(Arrays.copyOfRange(sealed, 37, 53), Arrays.copyOfRange(opened, 37, 53));
				}
	}

	@Test
	void gcmPhasesInOrder() throws Exception
	{
		GcmState s = new GcmState(new byte[16]);
		// crypt on a fresh state, before any IV or additional data, is refused.
		assertThrows(CryptoException.class, () -> GaloisCounterMode.crypt(s, new byte[1], new byte[1], true));
		// updateAad accepts null, and once it has been called the IV can no longer be set.
		GaloisCounterMode.updateAad(s, null);
		assertThrows(CryptoException.class, () -> GaloisCounterMode.updateIv(s, new byte[12]));
		// A 5-byte key is not an AES key length of 16, 24 or 32 bytes, so the constructor rejects
		// it.
		assertThrows(CryptoException.class, () -> new GcmState(new byte[5]));
	}

	/**
	 * Serializes one packet into a fresh buffer and returns the bytes in the form readPacket
	 * consumes.
	 */
	static byte[] written(BinaryPacket p)
	{
		PacketBuffer b = new PacketBuffer();
		p.write(b);
		return b.toByteArray();
	}

	@Test
	void http3FramesRoundTrip()
	{
		BinaryPacket[] frames = { new Http3Data(), new Http3HeadersFrame(), new CancelPushFrame(),
				new Http3SettingsFrame(), new Http3PushPromiseFrame(), new Http3GoawayFrame(), new Http3MaxPushIdFrame() };
		// These are the frame type codes expected in the first byte. Each is below 64, so it is a
		// one-byte varint equal to w[0].
		int[] types = { 0, 1, 3, 4, 5, 7, 13 };
		Random r = new Random(3);
		PacketBuffer stream = new PacketBuffer();
		for (int i = 0; i < frames.length; i++) {
			// CANCEL_PUSH carries a varint push id, so it gets the one-byte value 0x25 rather than
			// random bytes. The other frames get 0, 70, 140, 210, 280, 350 and 420 bytes, so the
			// longer ones need a two-byte length varint.
			frames[i].setData(i == 2 ? new byte[] { 0x25 } : bytes(r, 70 * i));
			byte[] w = written(frames[i]);
			assertEquals(types[i], w[0]);
			stream.writeBytes(w);
		}
		for (BinaryPacket f : frames) {
			// Frames come back from the shared buffer in the order they were written, each as the
			// same class with the same payload.
			BinaryPacket g = BinaryPacket.readPacket(stream);
			assertSame(f.getClass(), g.getClass());
			assertArrayEquals(f.data, g.data);
		}
		// Once the buffer is drained, readPacket returns null instead of throwing, and size
		// reports nothing left.
		assertNull(BinaryPacket.readPacket(stream));
		assertEquals(0, stream.size());
	}

	@Test
	void varintsOfRfc9000()
	{
		// There is one case per varint length: 8, 4, 2 and 1 bytes. The top two bits of the first
		// byte give the length; for example, 7bbd starts with bits 01, so it is two bytes and its
		// value is 0x3bbd = 15293.
		String[][] cases = { { "c2197c5eff14e88c", "151288809941952652" }, { "9d7f3e7d", "494878333" },
				{ "7bbd", "15293" }, { "25", "37" } };
		for (String[] c : cases) {
			CancelPushFrame f = new CancelPushFrame();
			f.setData(java.util.HexFormat.of().parseHex(c[0]));
			assertTrue(f.toString().endsWith("PushId(" + c[1] + ")"));
			// Writing and reading back must keep the push id, which is compared through toString.
			BinaryPacket g = BinaryPacket.readPacket(new PacketBuffer(written(f)));
			assertEquals(f.toString(), g.toString());
		}
	}

	@Test
	void unknownFrameSkippedAndPartialFrameWaits()
	{
		Http3GoawayFrame goaway = new Http3GoawayFrame();
		goaway.setData(new byte[] { 9 });
		byte[] whole = written(goaway);
		// 0x40 0x21 is the two-byte varint 33, a frame type with no class, followed by length 2
		// and two payload bytes. Only the type and length bytes of the GOAWAY frame follow it.
		PacketBuffer b = new PacketBuffer(new byte[] { 0x40, 0x21, 2, 1, 1 });
		b.writeBytes(Arrays.copyOf(whole, 2));
		// Because the GOAWAY frame is cut short, readPacket returns null and rewinds to position
		// 0, leaving even the unknown frame unconsumed.
		assertNull(BinaryPacket.readPacket(b));
		assertEquals(0, b.getPosition());
		b.writeBytes(Arrays.copyOfRange(whole, 2, whole.length));
		// With the GOAWAY frame complete, the unknown frame is skipped and GOAWAY is returned with
		// its payload.
		BinaryPacket g = BinaryPacket.readPacket(b);
		assertInstanceOf(Http3GoawayFrame.class, g);
		assertArrayEquals(new byte[] { 9 }, g.data);
	}

	@Test
	void dataPacketsRoundTrip()
	{
		RequestPacket req = new RequestPacket();
		// Type, code and frame flags are set here, while frame type 3 and data length 4 in the
		// expected string come from RequestPacket itself.
		req.setType(77);
		req.setCode(513);
		req.setFrameFlags(200);
		RequestPacket req2 = new RequestPacket();
		req2.fromBytes(req.toBytes());
		assertEquals("77 513 3 200 4", req2.getType() + " " + req2.getCode() + " " + req2.getFrameType() + " "
				+ req2.getFrameFlags() + " " + req2.getDataLength());

		CountedRecord cr = new CountedRecord(), cr2 = new CountedRecord();
		// A negative value survives the round trip, so the encoding keeps the sign.
		cr.setValue(-5);
		cr2.fromBytes(cr.toBytes());
		assertEquals(-5, cr2.getValue());

		PositionalRecord pr = new PositionalRecord(), pr2 = new PositionalRecord();
		pr.setOffset(10);
		pr.setLimit(300);
		// The count is never set and reads back as -1, and markComplete reads back as isComplete
		// true.
		pr.markComplete();
		pr2.fromBytes(pr.toBytes());
		assertEquals("10 300 -1 true", pr2.getOffset() + " " + pr2.getLimit() + " " + pr2.getCount() + " " + pr2.isComplete());
	}

	@Test
	void dataFramePaddingAndEndOfStream()
	{
		DataFrame df = new DataFrame(), df2 = new DataFrame();
		// setData takes 5 bytes from offset 2, which is "hello". With no padding flag, the pad
		// length reads back as 0.
		df.setData("xxhello".getBytes(), 2, 5);
		df.markEndStream();
		df2.fromBytes(df.toBytes());
		assertEquals("hello true 0", new String(df2.getData()) + " " + df2.isEndStream() + " " + df2.getPadLength());

		// Flag 8 marks the payload as padded: its first byte, 3, is the pad length, followed by
		// "hi" and three pad bytes.
		DataPacket raw = new DataPacket();
		raw.setFrameFlags(8);
		raw.setPayload(new byte[] { 3, 'h', 'i', 0, 0, 0 });
		DataFrame padded = new DataFrame(), again = new DataFrame();
		padded.fromBytes(raw.toBytes());
		// Re-encoding the parsed frame keeps its padding, so the second parse still reports pad
		// length 3 and no end of stream.
		again.fromBytes(padded.toBytes());
		assertEquals("hi 3 false", new String(again.getData()) + " " + again.getPadLength() + " " + again.isEndStream());

		// Pad length 3 with only 2 bytes after it leaves no room, so fromBytes throws with error
		// code 1.
		raw.setPayload(new byte[] { 3, 0, 0 });
		Http2Exception e = assertThrows(Http2Exception.class, () -> new DataFrame().fromBytes(raw.toBytes()));
		assertEquals(1, e.errorCode);
		// Pad length 2 exactly fills the two remaining bytes, leaving empty data, and is accepted.
		raw.setPayload(new byte[] { 2, 0, 0 });
		new DataFrame().fromBytes(raw.toBytes());
	}
}
