/*
 * A compound button that inflates the image_text_button layout into this LinearLayout and fills
 * its image and text from custom XML attributes. The attribute constructor reads the values into
 * fields, then calls setupViews to apply them. The one-argument constructor inflates nothing, so
 * the button has no children.
 */
package com.meltevel.applock.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltevel.applock.R;

public class ImageTextButton extends LinearLayout {

	private int imageResId = 0;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int textResId = 0;
	private int textColorResId = 0;

	public ImageTextButton(Context context) {
		super(context);
	}

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);

		// 0 means no resource was given; for the two size fields, 0 means keep the layout's own
		// size.
		imageResId = a.getResourceId(R.styleable.ImageTextButton_itbImage, 0);
		imageWidth = a.getDimensionPixelSize(R.styleable.ImageTextButton_itbImageWidth, 0);
		imageHeight = a.getDimensionPixelSize(R.styleable.ImageTextButton_itbImageHeight, 0);
		textResId = a.getResourceId(R.styleable.ImageTextButton_itbText, 0);
		// Text colour defaults to white when the attribute is unset.
		textColorResId = a.getResourceId(R.styleable.ImageTextButton_itbTextColor, R.color.white);
		a.getDimension(R.styleable.ImageTextButton_itbTextSize, 15.0f);
		a.recycle();

		setupViews(context);
	}

	private void setupViews(Context context) {
		// With attachToRoot true, the layout's views are added under this button, and the returned
		// root is this button itself.
		LinearLayout root = (LinearLayout) ((LayoutInflater) getContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE)).inflate(
			R.layout.image_text_button,
			this,
			true);

		ImageView image = (ImageView) root.findViewById(R.id.image);

		// The size is overridden only when both width and height are set; one alone is ignored.
		if (imageWidth != 0 && imageHeight != 0) {
			LinearLayout.LayoutParams iParams = (LinearLayout.LayoutParams) image
				.getLayoutParams();
			iParams.width = imageWidth;
			iParams.height = imageHeight;
			image.setLayoutParams(iParams);
		}

		image.setImageResource(imageResId);

		TextView text = (TextView) root.findViewById(R.id.txt);
		// Requires itbText: setText looks the id up, and 0 names no resource.
		text.setText(textResId);
		text.setTextColor(getResources().getColor(textColorResId));
	}
}
