/*
 * Supplies one thumbnail image per help page to a Gallery, taking the page count from the help
 * activity's pages array and the bitmaps from its images array. The constructor reads the theme's
 * gallery item background once, so every view the adapter builds shares it.
 */
package com.prideto.rts.appFramework;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prideto.rts.R;
import com.prideto.rts.engine.Game;

public class HelpGalleryAdapter extends BaseAdapter
{
    final QuickHelpActivity activity;

	public HelpGalleryAdapter(QuickHelpActivity activity,Context paramContext) {
	    this.activity=activity;
		this.context = paramContext;

		// The styled attributes are recycled right after reading. If the theme lacks the
		// attribute, the background resource id falls back to 0.
		TypedArray localTypedArray = activity.obtainStyledAttributes(R.styleable.GalleryTheme);
		this.itemBackground = localTypedArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
		localTypedArray.recycle();
	}

	int itemBackground;
	private Context context;

	public int getCount() {
		// The count comes from pages, but getView indexes images, so images needs at least as many
		// entries as pages.
		return this.activity.pages.length;
	}

	/**
	 * The item is its position boxed as an Integer, and getItemId returns that same position.
	 */
	public Object getItem(int paramInt) {
		return Integer.valueOf(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		Game localGame = Game.getInstance();
		// A new ImageView is created on each call. Its size is 80 by 70 units, converted to pixels
		// by the game, and FIT_XY stretches the bitmap to fill it whatever its aspect ratio.
		ImageView localImageView = new ImageView(this.context);
		localImageView.setImageBitmap(this.activity.images[paramInt]);
		localImageView.setLayoutParams(new Gallery.LayoutParams(localGame.toPixels(80.0F), localGame.toPixels(70.0F)));
		localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		localImageView.setBackgroundResource(this.itemBackground);
		return localImageView;
	}
}
