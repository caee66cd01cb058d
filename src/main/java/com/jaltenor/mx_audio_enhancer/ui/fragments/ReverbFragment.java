/*
 * Shows seven reverb rows, one for each PresetReverb preset including none, and highlights the one
 * saved in Settings when the view is built. Each tap passes the chosen preset number to a
 * PresetChangeListener and then moves the highlight. As on the equalizer preset screen, taps have
 * no effect while no listener is set, and nothing is saved here.
 */
package com.jaltenor.mx_audio_enhancer.ui.fragments;

import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.mx_audio_enhancer.R;
import com.jaltenor.mx_audio_enhancer.core.Settings;
import com.jaltenor.mx_audio_enhancer.ui.util.FontUtil;

public class ReverbFragment extends Fragment {

    private PresetChangeListener listener;

    private LinearLayout plate;
    private LinearLayout smallRoom;
    private LinearLayout mediumHall;
    private LinearLayout mediumRoom;
    private LinearLayout largeHall;
    private LinearLayout largeRoom;
    private LinearLayout none;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.control_reverb, container, false);
        FontUtil.setTypeface(getContext(), v);

        // Layout order differs from the numeric preset order: ll_reverb_0 is plate (PRESET_PLATE
        // is 6) and ll_reverb_6 is none (PRESET_NONE is 0).
        plate = (LinearLayout) v.findViewById(R.id.ll_reverb_0);
        smallRoom = (LinearLayout) v.findViewById(R.id.ll_reverb_1);
        mediumHall = (LinearLayout) v.findViewById(R.id.ll_reverb_2);
        mediumRoom = (LinearLayout) v.findViewById(R.id.ll_reverb_3);
        largeHall = (LinearLayout) v.findViewById(R.id.ll_reverb_4);
        largeRoom = (LinearLayout) v.findViewById(R.id.ll_reverb_5);
        none = (LinearLayout) v.findViewById(R.id.ll_reverb_6);

        plate.setOnClickListener(onClick(PresetReverb.PRESET_PLATE));
        smallRoom.setOnClickListener(onClick(PresetReverb.PRESET_SMALLROOM));
        mediumHall.setOnClickListener(onClick(PresetReverb.PRESET_MEDIUMHALL));
        mediumRoom.setOnClickListener(onClick(PresetReverb.PRESET_MEDIUMROOM));
        largeHall.setOnClickListener(onClick(PresetReverb.PRESET_LARGEHALL));
        largeRoom.setOnClickListener(onClick(PresetReverb.PRESET_LARGEROOM));
        none.setOnClickListener(onClick(PresetReverb.PRESET_NONE));

        updateUI(Settings.load(getContext()).prPreset);
        return v;
    }

    //Listeners
    private View.OnClickListener onClick(final short presets) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap neither reports nor moves the highlight.
                if (listener != null) {
                    listener.onPresetChange(presets);
                    updateUI(presets);
                }
            }
        };
    }

    /**
     * Restyles all seven rows, so the previously highlighted one goes back to plain colours.
     */
    private void updateUI(int preset) {
        // The narrowing cast keeps the low 16 bits so the stored int can be compared with the
        // short constants. For example, a saved prPreset of 6 matches PRESET_PLATE and accents the
        // first row.
        short val = (short) preset;
        style(plate, PresetReverb.PRESET_PLATE == val);
        style(smallRoom, PresetReverb.PRESET_SMALLROOM == val);
        style(mediumHall, PresetReverb.PRESET_MEDIUMHALL == val);
        style(mediumRoom, PresetReverb.PRESET_MEDIUMROOM == val);
        style(largeHall, PresetReverb.PRESET_LARGEHALL == val);
        style(largeRoom, PresetReverb.PRESET_LARGEROOM == val);
        style(none, val == PresetReverb.PRESET_NONE);
    }

    /**
     * Accent colours mark the selected row and plain colours the others. The cast needs each row's
     * first child to be a TextView.
     */
    private void style(LinearLayout ll, boolean isAccent) {
        if (isAccent) {
            ll.setBackgroundColor(getResources().getColor(R.color.cellOutlineAccent));
            ((TextView) ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.cellTextAccent));
        } else {
            ll.setBackgroundColor(getResources().getColor(R.color.cellOutline));
            ((TextView) ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.cellText));
        }
    }

    /**
     * Returns this for chaining. Until it is called, rows ignore taps.
     */
    public ReverbFragment setPresetChangeListener(PresetChangeListener listener) {
        this.listener = listener;
        return this;
    }

    public interface PresetChangeListener {
        /**
         * Receives one of the PresetReverb preset numbers widened from short to int.
         */
        void onPresetChange(int preset);
    }
}
