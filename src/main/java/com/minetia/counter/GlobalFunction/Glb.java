package com.minetia.counter.GlobalFunction;

import android.graphics.Typeface;

/**
 * Shared look of the app's views.
 */
public class Glb {
	public static Typeface regular = Typeface.DEFAULT;
}
