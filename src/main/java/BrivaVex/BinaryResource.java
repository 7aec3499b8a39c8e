/*
 * A file entry that also holds raw byte content; only the content constructor sets it, the other
 * constructors leave it null, and getDisplayName returns the file name.
 */
package BrivaVex;

public class BinaryResource
	extends FileEntry
{
	protected byte[] content;

	public BinaryResource()
	{
		this ("", "", "");
	}

	public BinaryResource (String fileName, String type, String description) {
		super (fileName, type, description);
	}

	public BinaryResource (byte[] content, String fileName, String type)
	{
		super (fileName, fileName, type);
		this.content = content;
	}

	public String getDisplayName() {
		return getFileName();
	}

	public byte[] getContent() {
		return this.content;
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
}
