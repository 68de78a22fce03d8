/*
 * Compares two inputs level by level and returns -1, 0 or 1. It first compares primary weights,
 * the high 32 bits of each 64-bit value. Depending on the bits of options.b, it then compares
 * secondary, case, tertiary and quaternary weights taken from the low 32 bits. Each level skips
 * zero weights and ends at a terminator weight, and the first difference decides the result. The
 * primary pass also records whether any variable primary was seen, and the quaternary pass uses
 * that flag.
 */
package unnamed;

public abstract class SequenceComparator {

    public static int compare(jh0 i0, jh0 i1, mh0 options) {
        int o = options.b;
        // Primaries below this bound are variable and get shifted when alternate handling is on.
        long variableTop;
        // When both option bits in mask 12 are clear the bound is 0 and nothing counts as
        // variable; otherwise it is options.c + 1, so options.c itself is the last variable
        // primary.
        if ((o & 12) == 0) {
            variableTop = 0L;
        } else {
            variableTop = options.c + 1L;
        }
        boolean anyVariable = false;

        // Primary level.
        while (true) {
            long ce0 = i0.v();
            long p0 = ce0 >>> 32;
            // A primary counts as variable only when it lies strictly between 33554432 and
            // variableTop.
            if (p0 < variableTop && p0 > 33554432L) {
                // Keep only the primary of a variable CE and zero out the ignorables that follow it.
                while (true) {
                    i0.E(ce0 & ~0xffffffffL);
                    while (true) {
                        ce0 = i0.v();
                        p0 = ce0 >>> 32;
                        if (p0 != 0L) {
                            break;
                        }
                        i0.E(0L);
                    }
                    // The loop stops at the first nonzero primary that is not variable, and that
                    // primary is then compared as usual; anyVariable is set every time this branch
                    // is taken.
                    if (p0 >= variableTop || p0 <= 33554432L) {
                        anyVariable = true;
                        break;
                    }
                }
            }
            // Zero primaries are skipped, and the second input is read only after the first has
            // produced a nonzero primary, so the two sides stay paired by nonzero weight.
            if (p0 == 0L) {
                continue;
            }
            long p1;
            do {
                long ce1 = i1.v();
                p1 = ce1 >>> 32;
                if (p1 < variableTop && p1 > 33554432L) {
                    while (true) {
                        i1.E(ce1 & ~0xffffffffL);
                        while (true) {
                            ce1 = i1.v();
                            p1 = ce1 >>> 32;
                            if (p1 != 0L) {
                                break;
                            }
                            i1.E(0L);
                        }
                        if (p1 >= variableTop || p1 <= 33554432L) {
                            anyVariable = true;
                            break;
                        }
                    }
                }
            } while (p1 == 0L);
            if (p0 != p1) {
                // When options.p() returns true, both primaries pass through options.s before they
                // are ordered.
                if (options.p()) {
                    p0 = options.s(p0);
                    p1 = options.s(p1);
                }
                return p0 < p1 ? -1 : 1;
            }
            // A primary of 1 marks the end of both inputs.
            if (p0 == 1L) break;
        }

        // Secondary level.
        if (mh0.n(o) >= 1) {
            // With bit 2048 clear, nonzero secondaries (bits 16-31) are paired in forward order
            // until both equal 256, which ends the level.
            if ((o & 2048) == 0) {
                int index0 = 0;
                int index1 = 0;
                while (true) {
                    int s0;
                    do {
                        s0 = (int) i0.k(index0++) >>> 16;
                    } while (s0 == 0);
                    int s1;
                    do {
                        s1 = (int) i1.k(index1++) >>> 16;
                    } while (s1 == 0);
                    if (s0 != s1) {
                        return s0 < s1 ? -1 : 1;
                    }
                    if (s0 == 256) break;
                }
            } else {
                // Backward secondary: each segment between separators is compared from its end.
                int start0 = 0;
                int start1 = 0;
                while (true) {
                    // A segment ends at the first value whose primary is nonzero and at most
                    // 33554432; zero primaries do not end it.
                    int end0 = start0;
                    long p0;
                    while (true) {
                        p0 = i0.k(end0) >>> 32;
                        if (p0 <= 33554432L && p0 != 0L) {
                            break;
                        }
                        end0++;
                    }
                    int end1 = start1;
                    long p1;
                    while (true) {
                        p1 = i1.k(end1) >>> 32;
                        if (p1 <= 33554432L && p1 != 0L) {
                            break;
                        }
                        end1++;
                    }
                    // Both segments are walked backwards from their ends, skipping zero
                    // secondaries; when both run out together, s0 and s1 are both 0 and the
                    // segment counts as equal.
                    int limit0 = end0;
                    int limit1 = end1;
                    int s0;
                    do {
                        s0 = 0;
                        while (s0 == 0 && limit0 > start0) {
                            limit0--;
                            s0 = (int) i0.k(limit0) >>> 16;
                        }
                        int s1 = 0;
                        while (s1 == 0 && limit1 > start1) {
                            limit1--;
                            s1 = (int) i1.k(limit1) >>> 16;
                        }
                        if (s0 != s1) {
                            return s0 < s1 ? -1 : 1;
                        }
                    } while (s0 != 0);
                    // The pass ends when the second input's separator has primary 1; otherwise
                    // both restart just past their separators.
                    if (p1 == 1L) break;
                    start0 = end0 + 1;
                    start1 = end1 + 1;
                }
            }
        }

        // Case level.
        if ((o & 1024) != 0) {
            int strength = mh0.n(o);
            int index0 = 0;
            int index1 = 0;
            while (true) {
                int lower0;
                int lower1;
                // At strength 0, values with a zero primary or a zero low half are skipped; at
                // other strengths, values whose bits 16-31 are zero are skipped.
                if (strength == 0) {
                    long ce;
                    do {
                        ce = i0.k(index0++);
                        lower0 = (int) ce;
                    } while (ce >>> 32 == 0L || lower0 == 0);
                    do {
                        ce = i1.k(index1++);
                        lower1 = (int) ce;
                    } while (ce >>> 32 == 0L || lower1 == 0);
                } else {
                    do {
                        lower0 = (int) i0.k(index0++);
                    } while ((lower0 & ~0xffff) == 0);
                    do {
                        lower1 = (int) i1.k(index1++);
                    } while ((lower1 & ~0xffff) == 0);
                }
                int case0 = lower0 & 0xc000;
                int case1 = lower1 & 0xc000;
                if (case0 != case1) {
                    // Bit 256 reverses the order: case bits 0x4000 against 0x8000 give -1 normally
                    // and 1 when it is set.
                    if ((o & 256) == 0) {
                        return case0 < case1 ? -1 : 1;
                    }
                    return case0 < case1 ? 1 : -1;
                }
                // The level ends when bits 16-31 of the first side equal 256.
                if (lower0 >>> 16 == 256) break;
            }
        }

        // Tertiary level.
        if (mh0.n(o) <= 1) return 0;
        int tertiaryMask = mh0.o(o);
        // Every low half read on either side is ORed in, so the quaternary pass can be skipped
        // when bits 0xc0 never appeared.
        int anyQuaternaries = 0;
        int index0 = 0;
        int index1 = 0;
        while (true) {
            int lower0 = (int) i0.k(index0++);
            anyQuaternaries |= lower0;
            int t0 = lower0 & tertiaryMask;
            if (t0 == 0) {
                continue;
            }
            int lower1;
            int t1;
            do {
                lower1 = (int) i1.k(index1++);
                anyQuaternaries |= lower1;
                t1 = lower1 & tertiaryMask;
            } while (t1 == 0);
            if (t0 != t1) {
                // When mh0.E(o) holds, tertiaries above 256 are adjusted before ordering: if bits
                // 16-31 are set, the two case bits are flipped (0x4000 becomes 0x8000); otherwise
                // 16384 is added.
                if (mh0.E(o)) {
                    if (t0 > 256) {
                        if ((lower0 & ~0xffff) != 0) {
                            t0 ^= 0xc000;
                        } else {
                            t0 += 16384;
                        }
                    }
                    if (t1 > 256) {
                        if ((lower1 & ~0xffff) != 0) {
                            t1 ^= 0xc000;
                        } else {
                            t1 += 16384;
                        }
                    }
                }
                return t0 < t1 ? -1 : 1;
            }
            // A matching tertiary of 256 ends this level.
            if (t0 == 256) break;
        }

        // Quaternary level.
        if (mh0.n(o) <= 2) return 0;
        if (!anyVariable && (anyQuaternaries & 0xc0) == 0) return 0;
        int qIndex0 = 0;
        int qIndex1 = 0;
        while (true) {
            long ce0 = i0.k(qIndex0++);
            long w0 = ce0 & 0xffffL;
            long q0;
            // If the low 16 bits are at most 256 the quaternary is the primary; otherwise it is
            // those bits ORed with 0xffffff3f, so 0x0540 gives 0xffffff7f.
            if (w0 <= 256L) {
                q0 = ce0 >>> 32;
            } else {
                q0 = w0 | 0xffffff3fL;
            }
            if (q0 == 0L) {
                continue;
            }
            long q1;
            do {
                long ce1 = i1.k(qIndex1++);
                long w1 = ce1 & 0xffffL;
                if (w1 <= 256L) {
                    q1 = ce1 >>> 32;
                } else {
                    q1 = w1 | 0xffffff3fL;
                }
            } while (q1 == 0L);
            if (q0 != q1) {
                // The same optional mapping through options.s as at the primary level is applied
                // before ordering.
                if (options.p()) {
                    q0 = options.s(q0);
                    q1 = options.s(q1);
                }
                return q0 < q1 ? -1 : 1;
            }
            // A matching quaternary of 1 ends the comparison with equality.
            if (q0 == 1L) return 0;
        }
    }

}
