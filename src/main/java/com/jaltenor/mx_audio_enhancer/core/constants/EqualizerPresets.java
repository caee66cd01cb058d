/*
 * Fixed equalizer presets, each pairing a numeric id and a display label with five band gains. get
 * finds a preset by scanning every constant for a matching id. The four user presets hold all-zero
 * gains here. MainActivity uses the arrays stored in its settings for those presets instead of
 * these values.
 */
package com.jaltenor.mx_audio_enhancer.core.constants;

public enum EqualizerPresets {
	NORMAL 	(100, "Normal",  300,   0,    0,   0,  300), 
	CLASSIC	(200, "Classic", 500,  300, -200, 400,  400), 
	DANCE 	(300, "Dance",   600,   0,   200, 400,  100), 
	FLAT 	(400, "Flat",    0,    0,    0,   0,    0), 
	FOLK 	(500, "Folk",    300,  0,    0,   200, -100), 
	HEAVY 	(600, "Heavy",   400,  100,  900, 300,  0), 
	HIPHOP 	(700, "Hip Hop", 500,  300,  0,   100,  300), 
	JAZZ 	(800, "Jazz",    400,  200, -200, 200,  500), 
	POP 	(900, "Pop",    -100,  200,  500, 100, -200), 
	ROCK 	(1000,"Rock",    500,  300, -100, 300,  500), 
	SOFT 	(1100,"Soft",    500,  250, -750, 375,  750), 
	VOICE 	(1200,"Voice", -500, -250,  500,-250, -500),
	USER1 	(1300,"User-1",    0,    0,    0,   0,    0), 
	USER2 	(1400,"User-2",    0,    0,    0,   0,    0), 
	USER3 	(1500,"User-3",    0,    0,    0,   0,    0), 
	USER4 	(1600,"User-4",    0,    0,    0,   0,    0),; 

    /**
     * One gain per band, band0 through band4. MainActivity adds 1500 to each to get a slider
     * position, so a gain of -500 becomes progress 1000.
     */
    public final int[] bands;
	public final int 	id;
	public final String displayName;
	
	private EqualizerPresets(int id, String displayName, int band0, int band1, int band2, int band3, int band4){
		this.id = id;
		this.displayName = displayName;
		this.bands = new int[]{band0, band1, band2, band3, band4};
	}
	
	public static EqualizerPresets get(int id){
		for(EqualizerPresets p : EqualizerPresets.values())
			if(p.id == id)
				return p;
		// Returns null for an id that no constant has, such as 150, so callers must check the
		// result.
		return null;
	}
}
