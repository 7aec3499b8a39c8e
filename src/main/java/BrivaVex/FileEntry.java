package BrivaVex;

/**
 * A named file with its type and description.
 */
public class FileEntry implements Cloneable {
	protected String fileName;
	protected String type;
	protected String description;

	public FileEntry(String fileName, String type, String description) {
		this.fileName = fileName;
		this.type = type;
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}
}
