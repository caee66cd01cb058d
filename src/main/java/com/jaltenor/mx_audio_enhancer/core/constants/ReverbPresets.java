/*
 * Reverb presets, each pairing an id and a label with a short value. The ids step by 100 in
 * declaration order, but the values do not follow that order.
 */
package com.jaltenor.mx_audio_enhancer.core.constants;

public enum ReverbPresets {
	NONE			(100, "None",		(short)0x0),
	PLATE			(200, "Plate",		(short)0x6),
	SMALL_ROOM		(300, "Small Room",	(short)0x1),
	MEDIUM_ROOM		(400, "Medium Room",(short)0x2),
	MEDIUM_HALL		(500, "Medium Hall",(short)0x4),
	LARGE_ROOM		(600, "Large Room",	(short)0x3),
	LARGE_HALL		(700, "Large Hall",	(short)0x5);

	public int 		id;
	public short 	value;
	public String 	displayName;

	private ReverbPresets(int id, String displayName, short value){
		this.id = id;
		this.value = value;
		this.displayName = displayName;
	}
	
	/**
	 * Declared as an instance method, so it must be called on some constant. The constant it is
	 * called on plays no part in the result, and an unknown id yields null.
	 */
	public ReverbPresets get(int id){
		for(ReverbPresets r : ReverbPresets.values())
			if(r.id == id)
				return r;
		return null;
	}
}
