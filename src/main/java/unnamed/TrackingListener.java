/*
 * Contract with three calls: attach a SeekMap, detach, and createSurface, which returns a
 * TrackOutput for an id and a type. The shared UNSUPPORTED instance throws
 * UnsupportedOperationException from each call, so any use of it fails at once.
 */
package unnamed;

public interface TrackingListener {
    public static final TrackingListener UNSUPPORTED = new TrackingListener(){

        @Override
        public void attach(SeekMap seekMap) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void detach() {
            throw new UnsupportedOperationException();
        }

        @Override
        public TrackOutput createSurface(int id, int type) {
            throw new UnsupportedOperationException();
        }
    };

    public void attach(SeekMap seekMap);

    public void detach();

    public TrackOutput createSurface(int id, int type);
}
