/*
 * Shows sixteen equalizer preset rows, twelve named presets and four user slots, and highlights
 * only the current one. When the view is created, the highlight comes from the preset saved in
 * Settings. After that, a tap passes the chosen preset to a PresetChangeListener and moves the
 * highlight to it. Nothing is stored here, so keeping the choice is left to the listener. While no
 * listener is set, taps do nothing at all, not even move the highlight.
 */
package com.jaltenor.mx_audio_enhancer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltenor.mx_audio_enhancer.R;
import com.jaltenor.mx_audio_enhancer.core.Settings;
import com.jaltenor.mx_audio_enhancer.core.constants.EqualizerPresets;
import com.jaltenor.mx_audio_enhancer.ui.util.FontUtil;

public class PresetFragment extends Fragment {

    private PresetChangeListener listener;

    /**
     * One row per preset, bound through layout ids ll_preset_0 to ll_preset_15 in the same order
     * as the constants wired to them below.
     */
    private LinearLayout normal;
    private LinearLayout pop;
    private LinearLayout soft;
    private LinearLayout rock;
    private LinearLayout heavy;
    private LinearLayout classic;
    private LinearLayout dance;
    private LinearLayout flat;
    private LinearLayout folk;
    private LinearLayout hiphop;
    private LinearLayout jazz;
    private LinearLayout voice;
    private LinearLayout u1;
    private LinearLayout u2;
    private LinearLayout u3;
    private LinearLayout u4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.control_preset, container, false);
        FontUtil.setTypeface(getContext(), v);

        normal = (LinearLayout) v.findViewById(R.id.ll_preset_0);
        pop = (LinearLayout) v.findViewById(R.id.ll_preset_1);
        soft = (LinearLayout) v.findViewById(R.id.ll_preset_2);
        rock = (LinearLayout) v.findViewById(R.id.ll_preset_3);
        heavy = (LinearLayout) v.findViewById(R.id.ll_preset_4);
        classic = (LinearLayout) v.findViewById(R.id.ll_preset_5);
        dance = (LinearLayout) v.findViewById(R.id.ll_preset_6);
        flat = (LinearLayout) v.findViewById(R.id.ll_preset_7);
        folk = (LinearLayout) v.findViewById(R.id.ll_preset_8);
        hiphop = (LinearLayout) v.findViewById(R.id.ll_preset_9);
        jazz = (LinearLayout) v.findViewById(R.id.ll_preset_10);
        voice = (LinearLayout) v.findViewById(R.id.ll_preset_11);
        u1 = (LinearLayout) v.findViewById(R.id.ll_preset_12);
        u2 = (LinearLayout) v.findViewById(R.id.ll_preset_13);
        u3 = (LinearLayout) v.findViewById(R.id.ll_preset_14);
        u4 = (LinearLayout) v.findViewById(R.id.ll_preset_15);

        // Each row gets its own listener that closes over its preset constant, so the click
        // handler needs no lookup.
        normal.setOnClickListener(onClick(EqualizerPresets.NORMAL));
        pop.setOnClickListener(onClick(EqualizerPresets.POP));
        soft.setOnClickListener(onClick(EqualizerPresets.SOFT));
        rock.setOnClickListener(onClick(EqualizerPresets.ROCK));
        heavy.setOnClickListener(onClick(EqualizerPresets.HEAVY));
        classic.setOnClickListener(onClick(EqualizerPresets.CLASSIC));
        dance.setOnClickListener(onClick(EqualizerPresets.DANCE));
        flat.setOnClickListener(onClick(EqualizerPresets.FLAT));
        folk.setOnClickListener(onClick(EqualizerPresets.FOLK));
        hiphop.setOnClickListener(onClick(EqualizerPresets.HIPHOP));
        jazz.setOnClickListener(onClick(EqualizerPresets.JAZZ));
        voice.setOnClickListener(onClick(EqualizerPresets.VOICE));
        u1.setOnClickListener(onClick(EqualizerPresets.USER1));
        u2.setOnClickListener(onClick(EqualizerPresets.USER2));
        u3.setOnClickListener(onClick(EqualizerPresets.USER3));
        u4.setOnClickListener(onClick(EqualizerPresets.USER4));

        // The stored eqPreset value goes through EqualizerPresets.get to become the constant used
        // for highlighting.
        updateUI(EqualizerPresets.get(Settings.load(getContext()).eqPreset));
        return v;
    }

    //Listeners
    private View.OnClickListener onClick(final EqualizerPresets presets) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first and the highlight then moves. Without a listener,
                // neither happens.
                if (listener != null) {
                    listener.onPresetChange(presets);
                    updateUI(presets);
                }
            }
        };
    }

    /**
     * Every row is restyled on each call: the matching row gets accent colours and all others get
     * plain ones, which clears the previous highlight. For example, ROCK accents the ll_preset_3
     * row and resets the other fifteen.
     */
    private void updateUI(EqualizerPresets preset) {
        style(normal, preset.equals(EqualizerPresets.NORMAL));
        style(pop, preset.equals(EqualizerPresets.POP));
        style(soft, preset.equals(EqualizerPresets.SOFT));
        style(rock, preset.equals(EqualizerPresets.ROCK));
        style(heavy, preset.equals(EqualizerPresets.HEAVY));
        style(classic, preset.equals(EqualizerPresets.CLASSIC));
        style(dance, preset.equals(EqualizerPresets.DANCE));
        style(flat, preset.equals(EqualizerPresets.FLAT));
        style(folk, preset.equals(EqualizerPresets.FOLK));
        style(hiphop, preset.equals(EqualizerPresets.HIPHOP));
        style(jazz, preset.equals(EqualizerPresets.JAZZ));
        style(voice, preset.equals(EqualizerPresets.VOICE));
        style(u1, preset.equals(EqualizerPresets.USER1));
        style(u2, preset.equals(EqualizerPresets.USER2));
        style(u3, preset.equals(EqualizerPresets.USER3));
        style(u4, preset.equals(EqualizerPresets.USER4));
    }

    /**
     * Accent outline and text colours mark the selected row and plain ones the rest. Child 0 of
     * each row must be a TextView for the cast to hold.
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
    public PresetFragment setPresetChangeListener(PresetChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Receives the constant of the tapped row, not a row index.
     */
    public interface PresetChangeListener {
        void onPresetChange(EqualizerPresets preset);
    }
}
