package BrivaVex;

import java.util.Vector;

/**
 * An ordered list of names (namespace URIs).
 */
public class NameSet extends Vector<String> {
}
