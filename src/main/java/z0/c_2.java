package z0;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import tv.vox.app.NativePlayerMapFunction;

/**
 * A read-only view of a collection whose toString hands each element to
 * NativePlayerMapFunction(1, this), so that the view itself prints as "(this Collection)".
 */
public class c_2<E> extends AbstractCollection<E> {
    private final Collection<E> items;

    public c_2(Collection<E> items) {
        this.items = items;
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        NativePlayerMapFunction toText = new NativePlayerMapFunction(1, this);
        StringBuilder text = new StringBuilder("[");
        for (E item : this) {
            if (text.length() > 1) text.append(", ");
            text.append(toText.invoke(item));
        }
        return text.append(']').toString();
    }
}
