package J0;

/**
 * A callback taking one value and returning one.
 */
public interface l_2 {
    Object invoke(Object value);
}
