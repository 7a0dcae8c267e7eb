package time;

/**
 * A unit of time (second, day, year ...), by its length in milliseconds.
 */
public interface TimeUnit {

    long getMillisPerUnit();
}
