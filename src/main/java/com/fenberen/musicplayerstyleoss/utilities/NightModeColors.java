/*
 * Maps fixed color-role keys to hex color strings for night mode; getNightColorForType returns
 * null for any key that the constructor does not add, and keys must match exactly as spelled.
 */
package com.fenberen.musicplayerstyleoss.utilities;

import java.util.HashMap;

public class NightModeColors {

	HashMap<String, String> nightColorsMap = new HashMap<String, String>();

	public NightModeColors() {

		nightColorsMap.put("bgColor1", "#1e1e1e");
		nightColorsMap.put("bgColor2", "#222222");
		
		nightColorsMap.put("textColorPrimary", "#c8c7cf");
		nightColorsMap.put("textColorPrimary2", "#ffffff");
		nightColorsMap.put("textColorSeconday", "#727272");
		
		nightColorsMap.put("headColor", "#c8c7cf");
		nightColorsMap.put("headColor2", "#c8c7cf");
		
		nightColorsMap.put("overflowColor1", "#c8c7cf");
		nightColorsMap.put("overflowColor2", "#c8c7cf");
	}

	public String getNightColorForType(String type) {
		return nightColorsMap.get(type);
	}

}
