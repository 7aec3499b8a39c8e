package BrivaVex;

/**
 * Listener of an IntQueue (nothing calls it yet).
 */
interface QueueListener {
}
