package BrivaVex;

/**
 * Context an IntQueue belongs to (no first-commit code calls it yet).
 */
interface QueueContext {
}
