/*
 * Marker interface that adds no methods to BaseExtensionMarker.
 */
package BrivaVex;

public interface AdsExtensionMarker extends BaseExtensionMarker {

}
