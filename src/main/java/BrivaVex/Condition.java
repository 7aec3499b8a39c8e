package BrivaVex;

/** An expression that can stand as a WHERE condition. */
public abstract class Condition extends Expression {
}
