package BrivaVex;

import java.util.Vector;

/**
 * Class describing the properties of a cookie
 *
 */
public class Cookie extends CloneableObject {
    /**
     * Parses a raw HTTP response cookie.
     */
    public static Cookie parse(String rawCookie) {
        // The first property is the cookie's name=value pair; the remaining properties are
        // attributes.
        Vector cookie_and_attr = Property.parseAll(rawCookie);
        if (cookie_and_attr.size() > 0) {
            Property prop = (Property) cookie_and_attr.elementAt(0);
            String name, value, expires, domain, path;
            name = prop.getName();
            value = prop.getValue();
            expires = Property.findValue(cookie_and_attr, "expires");
            domain = Property.findValue(cookie_and_attr, "domain");
            path = Property.findValue(cookie_and_attr, "path");
            boolean secure = Property.contains(cookie_and_attr, "secure");

            // A session cookie is one with neither an Expires value nor a Max-Age attribute.
            boolean session = expires.length() == 0 && !Property.contains(cookie_and_attr, "max-age");

            return new Cookie(name, value, expires, domain, path, secure, session);
        }
        // Null when the header yields no properties.
        return null;
    }

    private String name;
    private String value;
    private String expires;
    private String domain;
    private String path;
    private boolean secure;
    private boolean session;

    /**
     * Construct a Cookie.
     *
     * @param name    Cookie name.
     * @param value   Cookie value.
     */
    public Cookie(String name, String value) {
        // Defaults: no expiry, domain or path, not secure, and a session cookie.
        this(name, value, "", "", "", false, true);
    }

    /**
     * Construct a Cookie.
     */
    public Cookie() {
        this("", "", "", "", "", false, true);
    }

    /**
     * Construct a Cookie.
     *
     * @param name    Cookie name.
     * @param value   Cookie value.
     * @param expires Cookie expiration date.
     * @param domain  Domain to contact.
     * @param path    Path to connect.
     * @param secure  Secure flag for the cookie.
     * @param session the flag indicates whether the cookie is session cookie or persist cookie.
     */
    public Cookie(String name, String value, String expires, String domain, String path, boolean secure,
                  boolean session) {
        this.name = name;
        this.value = value;
        this.expires = expires;
        this.domain = domain;
        this.path = path;
        this.secure = secure;
        this.session = session;
    }

    /**
     * Gets the name of this cookie.
     *
     * @return the name of this cookie.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets this cookie's value.
     *
     * @return this cookie's value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Get the expire date for this cookie.
     *
     * @return the expire date for this cookie.
     */
    public String getExpires() {
        return expires;
    }

    /**
     * Gets the web domain for this cookie
     *
     * @return the web domain for this cookie
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Gets the url path for this cookie
     *
     * @return the url path for this cookie
     */
    public String getPath() {
        return path;
    }

    /**
     * Checks whether this cookie requires secure transfer architecture
     *
     * @return <code>true</code> if this cookie is secure
     */
    public boolean isSecure() {
        return secure;
    }

    /**
     * Whether the cookie is a session cookie
     *
     * @return whether the cookie is a session cookie
     */
    public boolean isSession() {
        return session;
    }

    /**
     * Equal comparison.
     *
     * @param obj object to compare with
     */
    @Override
    public boolean equals(Object obj) {
        // A String argument matches on the name alone. Two cookies match when name, domain and
        // path are all equal; value, expiry and flags are ignored.
        if (obj instanceof String) {
            return name.equals(obj);
        } else if (obj instanceof Cookie) {
            Cookie cookie = (Cookie) obj;
            return (name.equals(cookie.name) && domain.equals(cookie.domain) && path.equals(cookie.path));
        } else {
            return super.equals(obj);
        }
    }

    /**
     * hash code.
     *
     * @return hash code.
     */
    @Override
    public int hashCode() {
        // Hashes the name only. This stays consistent with equals, because cookies that are equal
        // share a name.
        return name.hashCode();
    }

    /**
     * String representation of this cookie.
     *
     * @return simple version of a cookie's string representation.
     */
    @Override
    public String toString() {
        return name + "=" + value;
    }

    /**
     * Creates a copy of this cookie.
     *
     * @return clone of this cookie
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy through the base class. Every field is a String or a boolean, so nothing
        // further is copied.
        return super.clone();
    }
}
