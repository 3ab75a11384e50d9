package com.prideto.rts.appFramework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prideto.rts.R;

/**
 * Help: a gallery of the help pages, the chosen page large, and a button to the next one.
 */
public class QuickHelpActivity extends Activity {
	final int[] pages = { R.drawable.help_1, R.drawable.help_2, R.drawable.help_3 };
	Bitmap[] images;
	Gallery gallery;
	ImageView pageView;
	/** A tap on Next before this time is ignored, so a double tap doesn't skip a page. */
	long nextAllowedTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtils.configure(this, false);
		ThemeSetup.apply(this);
		setContentView(R.layout.quick_help);
		images = new Bitmap[pages.length];
		for (int i = 0; i < pages.length; i++) {
			images[i] = BitmapFactory.decodeResource(getResources(), pages[i]);
		}
		pageView = (ImageView) findViewById(R.id.helpPage);
		gallery = (Gallery) findViewById(R.id.helpGallery);
		gallery.setAdapter(new HelpGalleryAdapter(this, this));
		gallery.setOnItemClickListener(new HelpItemClickListener(this));
		findViewById(R.id.helpNext).setOnClickListener(new NextHelpClickListener(this));
		showPage(0);
	}

	void showPage(int page) {
		pageView.setImageBitmap(images[page]);
		nextAllowedTime = System.currentTimeMillis() + 250;
	}
}
