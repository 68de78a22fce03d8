/*
 * Builds a handler table for measure formatting from a stream config and caller arguments. A
 * missing unit is reported through a debug assertion and yields null, and a missing width falls
 * back to WIDE. A formatter is then configured once for each measure field, and each field gets a
 * default handler.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.List;

public abstract class MeasureFormatUtil {

    public static HandlerTable formatMeasure(StreamConfig config, MeasureFormatArgs args) {
        LocaleStyleHolder localeStyle = config.getLocaleStyle();
        MeasureUnit unit = args.getUnit();
        MeasureFormatter.Width width = args.getWidth();
        // Callers must handle a null result when no unit is given, because the assertion may not
        // stop execution.
        if (unit == null) {
            DebugAssert.fail("A measure unit is required for MeasureFormat");
            return null;
        }
        if (width == null) {
            width = MeasureFormatter.Width.WIDE;
        }
        MeasureFormatter formatter = MeasureFormatter.create(localeStyle, width);
        HandlerTable handlers = new HandlerTable();
        // The field's ordinal is the index passed to the formatter, so the width is set for every
        // field in VALUES order.
        for (MeasureField field : (List<MeasureField>) MeasureField.VALUES) {
            formatter.setUnitWidth(unit, width, field.ordinal());
            handlers.setHandler(field, new DefaultHandler(null, null, false));
        }

        return handlers;
    }

    public static boolean hasUnit(MeasureFormatArgs args) {
        // NO_UNIT is null, so this is a non-null check on the unit.
        return args.getUnit() != MeasureFormatArgs.NO_UNIT;
    }

    public interface MeasureFormatArgs {
        MeasureUnit NO_UNIT = null;
        MeasureFormatter.Width DEFAULT_WIDTH = null;

        @Nullable
        MeasureUnit getUnit();

        @Nullable
        MeasureFormatter.Width getWidth();
    }
}
