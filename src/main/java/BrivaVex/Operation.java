package BrivaVex;

import java.util.Vector;

/**
 * An operation (entity set) of the API server with the columns its request selects.
 */
public class Operation {
	public Vector<SelectColumn> columns = new Vector<SelectColumn>();
}
