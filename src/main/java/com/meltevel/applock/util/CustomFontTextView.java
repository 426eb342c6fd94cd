/*
 * A TextView that takes its typeface from an asset font file named by the fontName XML attribute;
 * with no name and an English locale it uses a condensed bold Roboto file instead.
 */
package com.meltevel.applock.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meltevel.applock.R;

public class CustomFontTextView extends TextView {

	/**
	 * Built from code, the view gets no custom font, because no attributes are read.
	 */
	public CustomFontTextView(Context context) {
		super(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomFont(context, attrs);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomFont(context, attrs);
	}

	private void applyCustomFont(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomFontTextView);
		String fontName = DateTextUtil.nullToEmpty(a.getString(R.styleable.CustomFontTextView_fontName));
		// Recycled right after the read, as TypedArray requires, before the locale is checked.
		a.recycle();
		Configuration config = context.getResources().getConfiguration();
		String currLanguage = config.locale.getLanguage();

		if ("".equals(fontName) && "en".equals(currLanguage)) {
			fontName = "RobotoCondensed-Bold.ttf";
		}

		// An empty name keeps the default typeface; if the asset is missing or unreadable, the
		// exception is logged and the default also stays.
		if (!"".equals(fontName)) {
			try {
				Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
				setTypeface(myTypeface);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
}
