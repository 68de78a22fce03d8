/*
 * Spreads picks across child subchannels by publishing a picker that rotates through the ready
 * children's own pickers. updateBalancingState works out the overall state: READY when some child
 * is ready, CONNECTING while any child is connecting or idle, otherwise TRANSIENT_FAILURE.
 * updateState publishes through the helper only when the state or the picker changed. Every
 * ReadyPicker built here shares the nextIndex counter, so rotation carries on across rebuilds.
 */
package unnamed;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rotates picks over the pickers of the ready subchannels.
 */
public class RoundRobinLoadBalancer extends MultiChildBalancer {
  /**
   * The random start means the first pick need not land on the first child.
   */
  public final AtomicInteger nextIndex = new AtomicInteger(new Random().nextInt());
  public Balancer.Picker currentPicker = new EmptyPicker();

  public RoundRobinLoadBalancer(Balancer.Helper helper) {
    super(helper);
  }

  private void updateState(ChannelState state, Balancer.Picker newPicker) {
    // ReadyPicker equality lets an identical rebuilt picker skip a redundant publish.
    if (state != currentState || !newPicker.equals(currentPicker)) {
      helper().publishState(state, newPicker);
      this.currentState = state;
      this.currentPicker = newPicker;
    }
  }

  @Override
  public void updateBalancingState() {
    List<MultiChildBalancer.Child> activeList = readyChildren();

    if (activeList.isEmpty()) {
      for (MultiChildBalancer.Child subchannel : children()) {
        ChannelState state = subchannel.state();
        // One connecting or idle child is enough to report CONNECTING, with a picker that yields
        // no result.
        if (state == ChannelState.CONNECTING || state == ChannelState.IDLE) {
          // 开始连接
          updateState(ChannelState.CONNECTING, new EmptyPicker());
          return;
        }
      }

      // 无可用连接
      updateState(ChannelState.TRANSIENT_FAILURE, buildPicker(children()));

    } else {
      updateState(ChannelState.READY, buildPicker(activeList));
    }
  }

  public Balancer.Picker buildPicker(Collection<MultiChildBalancer.Child> subchannels) {
    List<Balancer.Picker> pickList = new ArrayList<>();
    for (MultiChildBalancer.Child subchannel : subchannels) {
      pickList.add(subchannel.picker());
    }
    // Passing the shared counter rather than a fresh one lets pickers over the same children
    // compare equal in ReadyPicker.equals.
    return new ReadyPicker(pickList, nextIndex);
  }

  public static final class EmptyPicker extends Balancer.Picker {

    @Override
    public Balancer.PickResult pick(Balancer.PickArgs args) {
      return Balancer.PickResult.none();
    }

    @Override
    public boolean equals(Object o) {
      // All EmptyPicker instances are equal, so repeated CONNECTING updates publish only once.
      return o instanceof EmptyPicker;
    }

    @Override
    public int hashCode() {
      return EmptyPicker.class.hashCode();
    }
  }

  public static class ReadyPicker extends Balancer.Picker {
    public final List<Balancer.Picker> pickers; // non-empty
    public final AtomicInteger index;
    public final int hash;

    public ReadyPicker(List<Balancer.Picker> pickers, AtomicInteger index) {
      // An empty list throws IllegalArgumentException, so when no child is ready or connecting,
      // children() must be non-empty.
      Preconditions.checkArgument(!pickers.isEmpty(), "empty list");
      this.pickers = pickers;
      this.index = Preconditions.checkNotNull(index, "index");
      // The sum ignores order, matching equals, which also ignores order.
      int h = 0;
      for (Balancer.Picker picker : pickers) {
        h += picker.hashCode();
      }
      this.hash = h;
    }

    @Override
    public Balancer.PickResult pick(Balancer.PickArgs args) {
      return pickers.get(nextPickerIndex()).pick(args);
    }

    public final int nextPickerIndex() {
      int size = pickers.size();
      // Masking the sign bit keeps the index non-negative after the counter wraps: a counter of -1
      // gives 2147483647, and % 3 yields 1.
      return (index.getAndIncrement() & Integer.MAX_VALUE) % size;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof ReadyPicker)) {
        return false;
      }
      ReadyPicker other = (ReadyPicker) o;
      // Equal means the same counter object, the same size and the same member pickers in any
      // order.
      return other == this
          || (hash == other.hash
                && index == other.index
                && pickers.size() == other.pickers.size()
                && new HashSet<>(pickers).containsAll(other.pickers));
    }

    @Override
    public int hashCode() {
      return hash;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(ReadyPicker.class)
          .add("subchannelPickers", pickers)
          .toString();
    }
  }
}
