/*
 * Declares setters for named parameters: strings at an index, boolean arrays, binary data with an
 * option flag, put and append variants for strings, and removal.
 */
package BrivaVex;

public abstract interface ParameterSetter extends BaseParameterSetter
{
  public abstract void setString(String name, int index, String value);

  public abstract void setBooleanArray(String name, int index, boolean[] values);

  public abstract void setBinary(String name, byte[] data, boolean option);

  public abstract void putString(String name, int index, String value);

  public abstract void appendString(String name, int index, String value);

  public abstract void remove(String name);
}
