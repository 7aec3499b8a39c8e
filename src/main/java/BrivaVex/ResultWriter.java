/*
 * Extends DataWriter with put methods that write values keyed by a name, an integer code or a key,
 * ranging from single strings and pairs to rows that carry key notes, descriptions and labels, as
 * well as byte arrays, string buffers, sizes, counts and flag arrays. Several methods share one
 * signature and differ only in name, e.g. putRecord and putRow, putBytes and putBlob, or putWide,
 * putWideAlt and putWideBatch, so an implementation can tell them apart only by the method called.
 */
package BrivaVex;

public interface ResultWriter
	extends DataWriter
{
	public void putIntString (int code, String value);

	public void putNamedInt (
		String name, int code, String value);

	public void putIntKey (int code, String key);

	public void putRecord (String name, int code,
		String keyNote, String value, String description);

	public void putBytes (String name, byte[] data);

	public void putBlob (String name, byte[] data);

	public void putFlagged (
		String name, String key, String value,
			boolean flag, long size, String keyNote,
				boolean enabled);

	public void putRow (String name, int code,
		String keyNote, String value, String description);

	public void putRowArray (
		String name, int code, String keyNote,
			String value, String description,
				String buf[]);

	/**
	 * Takes the row arguments of putRow together with a size, a count, a byte array and a flag
	 * array.
	 */
	public void putFullRow (
		String name, int code, String keyNote,
			String value, String description, long size,
				int count, byte data[], boolean[] flags);

	public void putIntPair (
		String name, int code, String key, int value);

	public void putWide (
		String name, int code, String key,
			String value, String description, String label);

	public void putWideAlt (
		String name, int code, String key,
			String value, String description, String label);

	public void putWideBatch (
		String name, int code, String key,
			String value, String description, String label);

	public void putBatch (
		String name, int code, String key,
			String value, String description);

	public void putKeyed (
		String name, int code, String key,
			String value, String description);

	public void putKeyedWide (
		String name, int code, String key,
			String value, String description, String label);

	public void putIndexed (
		String name, int code, String key,
			String value, String description);

	public void putTail (
		String name, int code, String key,
			String value, String description);

	public void putPair (
		String name, int code, String key,
			String value);

	public void putPairAlt (
		String name, int code, String key,
			String value);
}
