package BrivaVex;

import java.util.Hashtable;

/**
 * The values a connection keeps for its life (the account found for it and its time zone).
 */
public class SessionContext extends Hashtable<String, Object> {
}
