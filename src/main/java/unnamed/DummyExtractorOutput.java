package unnamed;

/** A dummy implementation of {@link TrackingListener} that does nothing. */
public final class DummyExtractorOutput implements TrackingListener {

  @Override
  public void attach(SeekMap seekMap) {
    // Do nothing.
  }

  @Override
  public void detach() {
    // Do nothing.
  }

  /**
   * Ignores id and type and returns a new DummyTrackOutput on every call.
   */
  @Override
  public TrackOutput createSurface(int id, int type) {
    return new DummyTrackOutput();
  }
}
