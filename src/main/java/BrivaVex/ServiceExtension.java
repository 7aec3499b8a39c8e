package BrivaVex;

// Marker interface.
public interface ServiceExtension extends Extension {
}
