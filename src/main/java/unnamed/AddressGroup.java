package unnamed;

import com.google.common.base.Preconditions;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An immutable, ordered list of addresses plus attributes, compared by value.
 */
public final class AddressGroup {

  public static final AddressAttributes.Key authorityOverrideKey =
      AddressAttributes.Key.create("io.grpc.EquivalentAddressGroup.ATTR_AUTHORITY_OVERRIDE");

  public final List<SocketAddress> addresses;
  public final AddressAttributes attributes;
  public final int cachedHash;

  /** Convenience constructor for a one address group. */
  public AddressGroup(SocketAddress address) {
    this(address, AddressAttributes.EMPTY);
  }

  /** Convenience constructor for a one address group. */
  public AddressGroup(SocketAddress address, AddressAttributes attributes) {
    this(Collections.singletonList(address), attributes);
  }

  /**
   * Constructs a new address group.
   *
   * @param addresses the addresses of the group, must be nonempty
   * @param attributes the attributes associated with this address group
   */
  public AddressGroup(List<SocketAddress> addresses, AddressAttributes attributes) {
    // An empty list is rejected, so every group holds at least one address.
    Preconditions.checkArgument(!addresses.isEmpty(), "addrs is empty");
    // The list is copied so later changes to the caller's list cannot alter equality or the cached
    // hash.
    this.addresses =
        Collections.unmodifiableList(new ArrayList<SocketAddress>(addresses));
    this.attributes = Preconditions.checkNotNull(attributes, "attrs");
    // The hash covers the addresses only. This is consistent with equals, and caching is valid
    // because the copy is unmodifiable.
    this.cachedHash = this.addresses.hashCode();
  }

  public List<SocketAddress> getAddresses() {
    return this.addresses;
  }

  public AddressAttributes getAttributes() {
    return this.attributes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AddressGroup)) {
      return false;
    }
    AddressGroup other = (AddressGroup) o;
    if (addresses.size() != other.addresses.size()) {
      return false;
    }
    // Order matters: the same addresses in another order are not equal.
    for (int i = 0; i < addresses.size(); i++) {
      if (!addresses.get(i).equals(other.addresses.get(i))) {
        return false;
      }
    }
    if (!attributes.equals(other.attributes)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return cachedHash;
  }

  /**
   * Returns a string representation of the equivalent address group.
   */
  @Override
  public String toString() {
    return "[" + addresses + "/" + attributes + "]";
  }
}
