package BrivaVex;

/**
 * Base of the cipher modes
 */
public abstract class AbstractCipher
{
}
