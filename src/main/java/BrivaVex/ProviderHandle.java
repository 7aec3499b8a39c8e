/*
 * Adds no members to ProviderBase and only names a separate type.
 */
package BrivaVex;

public interface ProviderHandle extends ProviderBase {}
