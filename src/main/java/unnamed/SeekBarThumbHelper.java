/*
 * Adds a floating value label over a SeekBar that shows a 1-based value, so progress 0 reads as 1.
 * Its own listener moves the label thumb and refreshes both text views. It then forwards each
 * event to an optional external listener. The thumb shows only while the user is dragging.
 */
package unnamed;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranerex.podcastguru.R;

public class SeekBarThumbHelper {
    public final TextView countText;
    public final View thumb;
    public final TextView thumbText;
    public final SeekBar seekBar;

    public SeekBar.OnSeekBarChangeListener seekBarListener;

    public SeekBarThumbHelper(View root, int initialValue) {
        countText = root.findViewById(R.id.count_txt);

        thumb = root.findViewById(R.id.seek_bar_thumb);
        thumbText = root.findViewById(R.id.thumb_text);
        // Stays hidden until a drag starts, and is hidden again when the drag stops.
        thumb.setVisibility(View.INVISIBLE);

        seekBar = root.findViewById(R.id.seekbar);
        // Internal updates always run before the external listener, so that listener sees labels
        // that are already current.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void updateThumbPosition(SeekBar seekBar, int progress) {
                // Integer arithmetic: with padding 10 on each side, width 210, max 9 and progress
                // 3, 190*3/9 is 63, so pos is 73. The thumb is then centred on that point.
                float pos =
                        seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress / seekBar.getMax();
                thumb.setX(seekBar.getX() + pos - thumb.getWidth() / 2f);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateThumbPosition(seekBar, progress);
                updateLabels();

                if (seekBarListener != null) {
                    seekBarListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                thumb.setVisibility(View.VISIBLE);
                updateThumbPosition(seekBar, seekBar.getProgress());
                updateLabels();

                if (seekBarListener != null) {
                    seekBarListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                thumb.setVisibility(View.INVISIBLE);

                if (seekBarListener != null) {
                    seekBarListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        // Converts the 1-based initial value to progress and caps it at max: 5 gives progress 4,
        // and 20 with max 9 gives 9, which shows as 10.
        int pos = initialValue - 1;
        seekBar.setProgress(pos > seekBar.getMax() ? seekBar.getMax() : pos);
        // Makes the labels show the value even when setProgress leaves progress unchanged and no
        // change callback fires.
        updateLabels();
    }

    public int getCurrentValue() {
        return seekBar.getProgress() + 1;
    }

    /**
     * Set after construction, so the constructor's initial setProgress is never forwarded to this
     * listener.
     */
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarListener = listener;
    }

    public final void updateLabels() {
        thumbText.setText(String.valueOf(getCurrentValue()));
        countText.setText(String.valueOf(getCurrentValue()));
    }
}
