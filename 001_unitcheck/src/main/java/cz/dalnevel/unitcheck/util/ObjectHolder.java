package cz.dalnevel.unitcheck.util;

/**
 * Holds one object, e.g. a result computed inside an anonymous class.
 */
public class ObjectHolder<T> {

    private T object;

    public T get() {
        return object;
    }

    public void set(T object) {
        this.object = object;
    }
}
