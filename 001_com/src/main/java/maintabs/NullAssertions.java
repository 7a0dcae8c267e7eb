package maintabs;

/**
 * checkNull returns normally only for null.
 */
public abstract class NullAssertions {

    // Throws ClassCastException for any non-null value.
    public static void checkNull(Object o) {
        if (o == null) {
            return;
        }
        throw new ClassCastException();
    }
}
