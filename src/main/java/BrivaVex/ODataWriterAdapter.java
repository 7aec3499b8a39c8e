/*
 * Adds nothing to FeedWriterBase; its constructor just forwards all three arguments.
 */
package BrivaVex;

class ODataWriterAdapter extends FeedWriterBase {

	public ODataWriterAdapter(FeedSchema schema, boolean isCartridge, boolean outputHtml) {
		super(schema, isCartridge, outputHtml);
	}

}
