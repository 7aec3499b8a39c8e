package BrivaVex;

/** A WHERE condition (the same thing as Condition, which extends it). */
public abstract class FilterCriteria extends Expression {
}
