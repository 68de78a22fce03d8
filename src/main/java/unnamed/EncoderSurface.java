/*
 * Adapts an encoder configuration to the base encoder: the configuration supplies both the encoder
 * parameters and the media format. The class also owns the codec's input surface, which
 * createSurface fills and release clears.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.util.Objects;

public class EncoderSurface extends EncoderBase {

	public EncoderConfig source;
	public Surface inputSurface;
    
    public EncoderSurface(EncoderConfig source) {
    	super(source.getEncoderParams());
    	this.source = source;
    }

	@Override
	public MediaFormat getFormat() {
		return source.getMediaFormat();
	}
     
	@Override
	public void createSurface(MediaCodec encoder) {
    	inputSurface = encoder.createInputSurface();
        
    }
    
    @Override
    public void release() {
    	// The null check lets release run more than once, and clearing the field makes getSurface
    	// fail afterwards.
    	if(inputSurface != null) {
    		inputSurface.release();
    		inputSurface = null;
    	}
    	super.release();
	}
    
    /**
     * Throws NullPointerException if createSurface has not run or the surface has already been
     * released.
     */
    public Surface getSurface() {
        return Objects.requireNonNull(inputSurface, "doesn't prepare()");
    }

}
