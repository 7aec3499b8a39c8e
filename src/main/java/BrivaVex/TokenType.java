package BrivaVex;

/**
 * Kinds of SQL tokens.
 */
public enum TokenType {
  Identifier, Literal, Number, Null, Parameter, Operator, Open, Close, Dot, ESCInitiator, ESCTerminator
}
