package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.BinaryDecoder;

public abstract class BinaryDecoderFactory {
    private static final String KEY = "net.fortuna.ical4j.factory.decoder";
    public static BinaryDecoderFactory factory;

    /**
     * Retrieve implementation.
     *
     * @return the decoder factory implementation
     */
    public static final BinaryDecoderFactory getFactory() {
        // Set by the static block; the field is public, so any later assignment replaces it.
        return factory;
    }

    /**
     * @param param a decoder input
     * @return a decoder implementation
     * @throws UnsupportedEncodingException if the input's encoding is not supported
     */
    public abstract BinaryDecoder createDecoder(DecoderInput param) throws UnsupportedEncodingException;

    static {
        // Exceptions from a missing property, an unknown class, a wrong type or failed
        // construction all fall back to the default factory.
        try {
            // use the factory class configured under KEY..
            factory = (BinaryDecoderFactory) Class.forName(PropertyLookup.getProperty(KEY)).newInstance();
        } catch (Exception e) {
            // fall back to the default factory..
            factory = new DefaultBinaryDecoderFactory();
        }
    }
}
