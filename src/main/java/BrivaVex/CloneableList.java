/*
 * ArrayList whose clone deep-copies its elements: cloneable items and arrays of cloneable items
 * are cloned, and any other item is shared with the copy.
 */
package BrivaVex;

import java.util.ArrayList;

public class CloneableList<T> extends ArrayList<T> implements DeepCloneable {

  public CloneableList() {
    super();
  }

  public CloneableList(int size) {
    super(size);
  }

  @Override
  public Object clone() {
    CloneableList copy = new CloneableList(size());
    for (Object item: this) {
      if (item instanceof DeepCloneable)
        copy.add(((DeepCloneable) item).clone());
      else if (item instanceof DeepCloneable[]) {
        // The array is cloned first and then each slot is replaced with a clone of its element, so
        // the copy shares neither the array nor its elements with the original.
        DeepCloneable[] array = ((DeepCloneable[]) item).clone();
        for (int i = 0; i < array.length; i++)
          array[i] = (DeepCloneable) array[i].clone();
        copy.add(array);
      }
      else
        copy.add(item);
    }
    return copy;
  }

  public void removeIndex(int index) {
    remove(index);
  }

}
