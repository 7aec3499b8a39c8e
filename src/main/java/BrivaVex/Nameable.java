package BrivaVex;

/**
 * Something that can be given a name.
 */
public interface Nameable {
  void setName(String name);
}
