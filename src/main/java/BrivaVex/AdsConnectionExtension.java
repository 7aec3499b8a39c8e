/*
 * Declares an extension type that adds no members to ExtensionBase.
 */
package BrivaVex;

public class AdsConnectionExtension extends ExtensionBase {
	
}
