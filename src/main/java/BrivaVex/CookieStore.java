package BrivaVex;

/**
 * The cookies of a session (nothing adds or reads them yet).
 */
class CookieStore {
}
