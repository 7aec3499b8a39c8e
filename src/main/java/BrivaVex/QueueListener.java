package BrivaVex;

/**
 * Listener of an IntQueue (no first-commit code calls it yet).
 */
interface QueueListener {
}
