package BrivaVex;

/** An expression that can stand as a WHERE condition (also called FilterCriteria). */
public abstract class Condition extends FilterCriteria {
}
