package unnamed;

public abstract class IntArrayHalves {

    public static int[] identity(int[] array) {
        return array;
    }


    public static final int getInSecondHalf(
            int[] $this$inSecondHalf,
            int size) {
        // Example: length 10 and index 2 reach element 7; length 7 has half 3, so index 1 reaches
        // element 4; too large an index throws ArrayIndexOutOfBoundsException.
        return $this$inSecondHalf[size + (halfLength($this$inSecondHalf))];
    }


    public static final int halfLength(int[] $this$halfLength) {
        return $this$halfLength.length / 2;
    }


    public static final void setInSecondHalf(
            int[] $this$inSecondHalf,
            int size,
            int i) {
        $this$inSecondHalf[size + (halfLength($this$inSecondHalf))] = i;
    }
}
