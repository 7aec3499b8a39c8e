package BrivaVex;

/**
 * Base of objects that can be copied with clone().
 */
public class CloneableObject implements Cloneable {
}
