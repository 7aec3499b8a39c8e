/*
 * A class with no fields or methods of its own.
 */
package BrivaVex;

public class ExtensionBase {
}
