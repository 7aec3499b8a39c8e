package BrivaVex;

/** A column of a statement: the same thing as SelectItem, under the name the statements use. */
public abstract class Row extends SelectItem {
}
