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
    CloneableList ois = new CloneableList(size());
    for (Object item: this) {
      if (item instanceof DeepCloneable)
        ois.add(((DeepCloneable) item).clone());
      else if (item instanceof DeepCloneable[]) {
        DeepCloneable[] array = ((DeepCloneable[]) item).clone();
        for (int i = 0; i < array.length; i++)
          array[i] = (DeepCloneable) array[i].clone();
        ois.add(array);
      }
      else
        ois.add(item);
    }
    return ois;
  }

  public void removeIndex(int index) {
    remove(index);
  }

}
