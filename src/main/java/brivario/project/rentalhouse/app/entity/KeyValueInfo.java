package brivario.project.rentalhouse.app.entity;

/**
 * Key and shown value of a selectable option.
 */
public class KeyValueInfo<T> extends EntityBase {

    public T key;
    public String value;

    public KeyValueInfo(T key, String value) {
        this.key = key;
        this.value = value;
    }
}
