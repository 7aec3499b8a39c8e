package BrivaVex;

/**
 * The form of an OData feed: ATOM (XML) or JSON.
 */
public enum FeedSchema {
	ATOM, JSON
}
