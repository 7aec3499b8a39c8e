package BrivaVex;

/**
 * Context an IntQueue belongs to (nothing calls it yet).
 */
interface QueueContext {
}
