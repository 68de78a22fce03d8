package unnamed;

public abstract class FlowBuilderKt {



    public static final em2 createMutableSharedFlow(mu2 block) {
        return new c60(block, null, 0, null, 14, null);
    }

    public static final em2 createBufferedFlow(mu2 block) {
        return new b90(block, null, 0, null, 14, null);
    }
    public static final em2 createChannelFlow(mu2 block) {
        return new wz6(block);
    }

    /**
     * A flow that emits the single value and then completes.
     */
    public static final em2 flowOfValue(final Object value) {
        return new em2() {
            @Override
            public Object collect(fm2 collector, xv0 continuation) {
                Object emit = collector.emit(value, continuation);
                // If emit returns the sj3.e() marker, that marker is passed up. Any other result
                // becomes ok8.a.
                return emit == sj3.e() ? emit : ok8.a;
            }
        };
    }
}
