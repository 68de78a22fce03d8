/*
 * Immutable holder of a time value plus from and to zone info, exposed through getters.
 */
package unnamed;

public class TimedRange
{
    public final long time;
    public final TimeZoneInfo from;
    public final TimeZoneInfo to;

    public TimedRange(long time, TimeZoneInfo from, TimeZoneInfo to)
    {
        this.time = time;
        this.from = from;
        this.to = to;
    }


    public TimeZoneInfo getFrom()
    {
        return from;
    }

    public long getTime()
    {
        return time;
    }

    public TimeZoneInfo getTo()
    {
        return to;
    }

    @Override
    public String toString()
    {
        // Produces "time=…, from={…}, to={…}", rendering each zone with its own toString, or
        // "null" when a zone is absent.
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("time=").append(time).append(", ");
        stringBuilder.append("from={").append(from).append("}, ");
        stringBuilder.append("to={").append(to).append("}");
        return stringBuilder.toString();
    }
}
