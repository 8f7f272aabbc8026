/*
 * Maps each event category to a fully opaque ARGB colour and two drawable resources, and resolves
 * a category from a slug by comparing it with the constant names.
 */
package com.galvaria.ui;

import android.support.annotation.NonNull;

import com.galvaria.R;

public enum CategoryIcon {
	
	CINEMA(0xFF3B87A0, R.drawable.category1, R.drawable.category_patch_cinema),
	COMEDY(0xFFED624A, R.drawable.category2, R.drawable.category_patch_comedy),
	CULTURE(0xFFA1B2A6, R.drawable.category3, R.drawable.category_patch_culture),
	MUSIC(0xFFAA9CD3, R.drawable.category4, R.drawable.category_patch_music),
	PERFORMANCE(0xFFD87A86, R.drawable.category5, R.drawable.category_patch_performance),
	SPORT(0xFF2ABE9D, R.drawable.category6, R.drawable.category_patch_sport),
	TASTING(0xFFFBB26E, R.drawable.category7, R.drawable.category_patch_tasting),
	THEATRE(0xFFCFB99A, R.drawable.category8, R.drawable.category_patch_theatre),
	NIGHTLIFE(0xFF142948, R.drawable.category9, R.drawable.category_patch_nightlife);
	
    public final int colour;
	public final int icon;
	public final int patchIcon;


    private CategoryIcon(int colour, int icon, int patchIcon) {
        this.colour = colour;
        this.icon = icon;
        this.patchIcon = patchIcon;
    }
    
    /**
     * Never returns null: the match ignores case, so "music" gives MUSIC, and an unknown or null
     * slug falls back to PERFORMANCE.
     */
    @NonNull
    public static CategoryIcon getFromSlug(String searchSlug){
    	for(CategoryIcon category : CategoryIcon.values()){
    		if(category.name().equalsIgnoreCase(searchSlug)){
    			return category;
    		}
    	}
    	return PERFORMANCE;
    }
}
