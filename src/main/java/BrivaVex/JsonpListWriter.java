/*
 * Writes result entries as a JSONP response. begin opens a call to a filtered callback name
 * wrapping an object whose data array holds one JSON array of string values per entry. Columns
 * come from the field selection collected in begin. When "*" is selected, each entry's own keys
 * are also added as they first appear, so later records may have more values than earlier ones.
 * begin runs before writeRecord because it fills the key list and writes the opening text.
 */
package BrivaVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JsonpListWriter extends OutputWriter {
    public LogEntry context = null;
    private boolean includeAll = false; //included "all" fields, key of "*"
    private Vector keys = new Vector(); //all keys identified for inclusion in output
    private Hashtable aliases = new Hashtable(); //where a key's output "name" is different than the default
    private boolean first = true;//first element, so won't preface the first one with a comma

    @Override
    public void writeRecord(OutputContext out, LogEntry entry) throws DriverException {
        if (!first){
        	buffer.append(",");
        }
        buffer.append("[");

        if (this.includeAll) {
        	// Keys new in this entry are appended after all known keys, so earlier columns keep
        	// their positions.
        	Vector v = entry.getKeys(null, false);
        	for(int i=0;i<v.size();i++){
        		if (!keys.contains(v.get(i))){ //don't add twice
        			keys.add(v.get(i));
        		}
        	}
        }

        Object value = null;
        boolean firstField = true;
        for (int i=0;i<keys.size(); i++) {
            // With a non-empty selection, keys outside it are skipped unless "*" was selected.
            if (selectedFields.size() > 0 && !selectedFields.containsKey((String)keys.get(i)) && !selectedFields.containsKey("*")){
                continue;
            }
            if (!firstField){
            	buffer.append(",");
            }else{
                firstField = false;
            }
            buffer.append("\"");
            value = entry.getValue((String)keys.get(i));
            // Every value is written as a quoted string, whatever its type.
            buffer.append(escape(value));
            buffer.append("\"");
        }

        buffer.append("]");
        first = false;
        writeBuffer(out);
    }

    @Override
    public void begin(OutputContext dc) throws DriverException {
        // mark the output as JSONP
        dc.getProperties().setProperty("jsonp", "true");

        super.begin(dc);

        collectKeys();
        buffer.append(callbackName(dc.request.callback));
        buffer.append("({\"data\":[");

    }


	/**
	 * Keeps only letters, digits, '_', '$' and '.', so for example "cb(1);" becomes "cb1".
	 */
	private static String callbackName(String callback) {
		if (callback == null) {
			return null;
		}
		StringBuilder name = new StringBuilder();
		for (int i = 0; i < callback.length(); i++) {
			char c = callback.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
				name.append(c);
			}
		}
		return name.toString();
	}

	private void collectKeys(){
		if (fields == null){
			return;
		}
		Enumeration e = fields.keys();
		Object next = null;
		FieldSelection.Field keyAlias = null;
		while (e.hasMoreElements()) {
			next = e.nextElement();
		    String key = next.toString();
		    if (key.equals("*")){
		    	this.includeAll = true;
		    }else{
		    	keys.add(key);
		    	keyAlias = fields.get(key);
			    if (!SettingsUtil.isNullOrEmpty(keyAlias.alias)) {
			    	aliases.put(key, keyAlias.alias);
			    }
		    }
		}
	}
}
