package BrivaVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Fields chosen for an output, in the order they were added, each with an optional alias; "*" stands for all.
 */
public class FieldSelection {

	public static class Field {
		public String name;
		public String alias;

		public Field(String name, String alias) {
			this.name = name;
			this.alias = alias;
		}
	}

	private final Vector<String> names = new Vector<String>();
	private final Hashtable<String, Field> fields = new Hashtable<String, Field>();

	public FieldSelection add(String name, String alias) {
		if (!fields.containsKey(name)) {
			names.add(name);
		}
		fields.put(name, new Field(name, alias));
		return this;
	}

	public Enumeration<String> keys() {
		return names.elements();
	}

	public Field get(String name) {
		return fields.get(name);
	}

	public boolean containsKey(String name) {
		return fields.containsKey(name);
	}

	public int size() {
		return names.size();
	}
}
