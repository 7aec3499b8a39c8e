package BrivaVex;

import java.util.Properties;

/**
 * What an output writer writes for: the request (its callback and output stream), the fields to write
 * ("*" for all of each record), the request's selection narrowing them (empty selects all) and output properties.
 */
public class OutputContext {
	public ServiceRequest request;
	public FieldSelection fields;
	public FieldSelection selectedFields = new FieldSelection();
	private final Properties properties = new Properties();

	public OutputContext(ServiceRequest request, FieldSelection fields) {
		this.request = request;
		this.fields = fields;
	}

	public Properties getProperties() {
		return properties;
	}
}
