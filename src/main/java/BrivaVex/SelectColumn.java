package BrivaVex;

/**
 * A column an operation selects; "*" selects all.
 */
public class SelectColumn {
	public String name;

	public SelectColumn(String name) {
		this.name = name;
	}
}
