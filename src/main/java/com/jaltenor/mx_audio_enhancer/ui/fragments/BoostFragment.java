/*
 * Hosts three sliders for bass boost, virtualizer and loudness, and fills them from the saved
 * Settings when the view is built. Each slider reports its value to a ValueChangeListener only
 * when the user lifts their finger. Nothing is written back to Settings here; the listener
 * receives the new values. On devices below KitKat the loudness slider is disabled and a short
 * toast explains why.
 */
package com.jaltenor.mx_audio_enhancer.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jaltenor.mx_audio_enhancer.R;
import com.jaltenor.mx_audio_enhancer.core.Settings;
import com.jaltenor.mx_audio_enhancer.ui.util.FontUtil;

public class BoostFragment extends Fragment {

    private SeekBar sbBass;
    private SeekBar sbVirtualizer;
    private SeekBar sbLoudness;

    private ValueChangeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.control_boost, container, false);
        FontUtil.setTypeface(getContext(), v);

        sbBass = (SeekBar) v.findViewById(R.id.seekBar_bass_booster);
        // Only onStopTrackingTouch reports, so a drag gives one callback with the final progress
        // instead of one per step.
        sbBass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With no listener set, releasing the slider still moves it but reports nothing.
                if (listener != null) {
                    int progress = seekBar.getProgress();
                    listener.onBassChange(progress);
                }
            }
        });

        sbVirtualizer = (SeekBar) v.findViewById(R.id.seekBar_virtualizer);
        sbVirtualizer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    int progress = seekBar.getProgress();
                    listener.onVirtualizerChange(progress);
                }
            }
        });

        sbLoudness = (SeekBar) v.findViewById(R.id.seekBar_loudness_enhancer);
        sbLoudness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    int progress = seekBar.getProgress();
                    listener.onLoudnessChange(progress);
                }
            }
        });

        // Loudness is enabled only from API 19 (KitKat). Below that the slider is disabled and the
        // toast appears every time this view is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sbLoudness.setEnabled(true);
        } else {
            sbLoudness.setEnabled(false);
            Toast.makeText(getContext(), "Loudness is not supported on this device", Toast.LENGTH_SHORT).show();
        }

        // Runs after the listeners are attached. A setProgress call from code does not trigger
        // onStopTrackingTouch, so restoring saved values sends nothing to the listener.
        updateUI();
        return v;
    }

    private void updateUI() {
        // SeekBar.setProgress clamps a stored value that falls outside the bar's range to its
        // nearest end.
        Settings settings = Settings.load(getContext());

        sbBass.setProgress(settings.bbValue);
        sbVirtualizer.setProgress(settings.viValue);
        sbLoudness.setProgress(settings.loudValue);
    }

    /**
     * Returns this for chaining. It can be set before or after the view exists, because the field
     * is read on each release.
     */
    public BoostFragment setValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each callback gets the raw slider progress, in whatever range the layout gives that bar.
     */
    public interface ValueChangeListener {

        void onBassChange(int value);

        void onVirtualizerChange(int value);

        void onLoudnessChange(int value);
    }
}
