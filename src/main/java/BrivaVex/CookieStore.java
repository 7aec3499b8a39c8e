package BrivaVex;

/**
 * The cookies of a session (no first-commit code adds or reads them yet).
 */
class CookieStore {
}
