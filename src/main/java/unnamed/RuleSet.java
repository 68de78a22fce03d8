/*
 * Builds a table mapping ordered pairs of Symbol values to a result Symbol, and records which
 * symbols the added rules mention. addRule treats a null operand as a wildcard over every Symbol
 * and writes cells through TransitionTable.set, which refuses to overwrite a cell; seal() then
 * blocks further rules. Equality uses both the table and the reached flags, while ordering and
 * hashing use the table alone.
 */
package unnamed;

import java.util.Arrays;

public final class RuleSet implements Cloneable, Comparable<RuleSet> {

    public TransitionTable table = new TransitionTable();

    /**
     * Indexed by Symbol ordinal, it marks results and non-wildcard operands of added rules.
     */
    public boolean[] reached = new boolean[Symbol.COUNT];

    public volatile boolean sealed;

    public void addRule(Symbol a, Symbol b, Symbol result) {
        // Once sealed, FrozenErrors.fail() is called and the rule is not applied.
        if (sealed) {
            FrozenErrors.fail();
            return;
        }

        reached[result.ordinal()] = true;
        // With a null left operand, only b and the result are marked in reached, never the left
        // symbols.
        if (a == null) {
            for (Symbol l : Symbol.values())
                if (b == null) {
                    // Two null operands fill every cell, so this succeeds only on an empty table.
                    for (Symbol r : Symbol.values())
                        table.set(l, r, result);
                } else {
                    reached[b.ordinal()] = true;
                    table.set(l, b, result);
                }
        } else {
            reached[a.ordinal()] = true;
            if (b != null) {
                reached[b.ordinal()] = true;
                table.set(a, b, result);
            } else {
                for (Symbol r : Symbol.values())
                    table.set(a, r, result);
            }
        }
    }

    public int compareRules(RuleSet o) {
        return table.compareCells(o.table);
    }

    public RuleSet seal() {
        sealed = true;
        return this;
    }

    @Override
    public int compareTo(RuleSet o) {
        return compareRules(o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RuleSet)) return false;

        RuleSet other = (RuleSet) o;
        return table.equals(other.table) && Arrays.equals(reached, other.reached);
    }

    @Override
    public int hashCode() {
        // Hashing only the table stays consistent with equals, since equal sets have equal tables.
        return table.hashCode();
    }

    @Override
    public String toString() {
        return table.toString();
    }

    public static final class TransitionTable implements Comparable<TransitionTable>, Cloneable {

        /**
         * Row-major COUNT by COUNT grid where -1 marks an empty cell and any other value is the
         * result's ordinal, so ordinals must fit in a byte.
         */
        public byte[] cells;

        @Override
        public TransitionTable clone() {
            TransitionTable t = new TransitionTable();
            // Copies the cell array so the clone can change independently.
            t.cells = cells.clone();
            return t;
        }

        public TransitionTable() {
            cells = new byte[Symbol.COUNT * Symbol.COUNT];
            for (int i = 0; i < cells.length; i++)
                cells[i] = -1;
        }

        public int compareCells(TransitionTable o) {
            for (int i = 0; i < cells.length; i++) {
                // Compares cell by cell in order, so empty cells (-1) sort before filled ones;
                // lengths match because both tables are sized from Symbol.COUNT.
                int r = cells[i] - o.cells[i];
                if (r != 0)
                    return r;
            }
            return 0;
        }

        public Symbol lookup(Symbol a, Symbol b) {
            // For example, with COUNT 4, a ordinal 1 and b ordinal 2 read cell 1*4+2=6.
            byte b0 = cells[a.ordinal() * Symbol.COUNT + b.ordinal()];
            if (b0 < 0)
                return null;
            return Symbol.BY_ORDINAL.get(b0);
        }

        @Override
        public int compareTo(TransitionTable o) {
            return compareCells(o);
        }

        public void set(Symbol a, Symbol b, Symbol result) {
            // Any filled cell, even one holding the same result, makes a second set throw
            // IllegalArgumentException.
            if (cells[a.ordinal() * Symbol.COUNT + b.ordinal()] >= 0)
                throw new IllegalArgumentException(
                                "Previously set value for <" + a + ", " + b + ", "
                                + Symbol.BY_ORDINAL.get(cells[a.ordinal() * Symbol.COUNT + b.ordinal()]) + ">"
                );
            // A null result stores -1, leaving the cell empty.
            cells[a.ordinal() * Symbol.COUNT + b.ordinal()] = result == null ? -1 : (byte) result.ordinal();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TransitionTable))
                return false;

            return compareCells((TransitionTable) o) == 0;
        }

        @Override
        public int hashCode() {
            int h = 0;
            for (int i = 0; i < cells.length; i++) {
                // A polynomial hash over the cells in order, so tables equal under compareCells
                // hash alike.
                h *= 37;
                h += cells[i];
            }
            return h;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Symbol a : Symbol.values()) {
                for (Symbol b : Symbol.values()) {
                    Symbol result = lookup(a, b);
                    // Empty cells are skipped, so only pairs with a rule are listed, in ordinal
                    // order.
                    if (result == null) continue;
                    String stmt = a + " & " + b + " → " + result + ";\n";
                    sb.append(stmt);
                }
            }
            return sb.toString();
        }
    }
}
