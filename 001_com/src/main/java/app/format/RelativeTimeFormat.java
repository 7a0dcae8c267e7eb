/*
 * Abstract holder of a pattern, future and past prefix and suffix strings, and an integer rounding
 * tolerance; its only behavior here is a toString that lists every field.
 */
package app.format;

public abstract class RelativeTimeFormat {
    private String pattern;
    private String futurePrefix;
    private String futureSuffix;
    private String pastPrefix;
    private String pastSuffix;
    private int roundingTolerance;

    @Override
    public String toString() {
        // The label reads SimpleTimeFormat rather than the class name; null fields print as null,
        // for example "pattern=null".
        final StringBuilder sb = new StringBuilder("SimpleTimeFormat [");
        sb.append("pattern=")
                .append(pattern)
                .append(", ")
                .append("futurePrefix=")
                .append(futurePrefix)
                .append(", ")
                .append("futureSuffix=")
                .append(futureSuffix)
                .append(", ")
                .append("pastPrefix=")
                .append(pastPrefix)
                .append(", ")
                .append("pastSuffix=")
                .append(pastSuffix)
                .append(", ")
                .append("roundingTolerance=")
                .append(roundingTolerance)
                .append("]");
        return sb.toString();
    }
}
