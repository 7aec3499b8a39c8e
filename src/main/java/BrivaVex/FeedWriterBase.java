package BrivaVex;

/**
 * An OData writer for one feed form (ATOM or JSON).
 */
abstract class FeedWriterBase extends ODataWriter {
	protected final FeedSchema schema;
	// kept as the host gives them; no writer of this project reads them
	protected final boolean isCartridge;
	protected final boolean outputHtml;

	protected FeedWriterBase(FeedSchema schema, boolean isCartridge, boolean outputHtml) {
		this.schema = schema;
		this.isCartridge = isCartridge;
		this.outputHtml = outputHtml;
	}

	@Override
	protected boolean isJsonFormat() {
		return schema == FeedSchema.JSON;
	}
}
