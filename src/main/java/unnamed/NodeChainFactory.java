/*
 * Builds a c87 for a layout node by scanning its j75 chain for the first a87 among nodes whose O()
 * bits include the n75.a(8) mask. It pairs that node with the coverage flag, the layout node and a
 * config. It also derives sort keys by offsetting q() with fixed constants; the short-named
 * methods only delegate to the getters.
 */
package unnamed;

public abstract class NodeChainFactory {
    public static final c87 createNodeContext(ws3 layoutNode, boolean isFullyCoveredByChildren) {
        j75 chain = layoutNode.h0();
        int mask = n75.a(8);
        // If the chain's aggregate bits lack the mask, the scan is skipped entirely.
        int aggregate = j75.c(chain) & mask;
        hy4.c found = null;
        if (aggregate != 0) {
            // Finds the first node in the chain that provides semantics.
            search:
            for (hy4.c node = chain.k(); node != null; node = node.L()) {
                if ((node.O() & mask) != 0) {
                    for (hy4.c current = node; current != null; current = kf1.b(null)) {
                        if (current instanceof a87) {
                            found = current;
                            break search;
                        }
                        current.O();
                    }
                }
                // The outer scan stops at the first node whose K() bits lack the mask.
                if ((node.K() & mask) == 0) {
                    break;
                }
            }
        }
        // Precondition: the chain must contain a matching a87 node, because found is cast and
        // dereferenced without a check.
        hy4.c semanticsNode = ((a87) found).n();
        u77 config = layoutNode.l();
        // A null config is replaced by a fresh u77, so the c87 always receives a non-null config.
        u77 resolvedConfig = config == null ? new u77() : config;
        return new c87(semanticsNode, isFullyCoveredByChildren, layoutNode, resolvedConfig);
    }

    public static final int sortKeyHigh(c87 node) {
        return getSortKeyHigh(node);
    }

    public static final rv6 keyElement(c87 node) {
        return getKeyElement(node);
    }

    public static final int sortKeyMid(c87 node) {
        return getSortKeyMid(node);
    }

    public static final int getSortKeyHigh(c87 node) {
        // For example, q() = 5 gives 2000000005. A q() above 147483647 overflows to a negative
        // key.
        return node.q() + 2000000000;
    }

    public static final rv6 getKeyElement(c87 node) {
        return (rv6) v77.a(node.y(), i87.a_4.A());
    }

    public static final int getSortKeyMid(c87 node) {
        // For example, q() = 5 gives 1000000005, which sorts below the getSortKeyHigh value for
        // the same node.
        return node.q() + 1000000000;
    }
}
