/*
 * Shows one image full size in its own activity: the address arrives in the "img_url" extra,
 * AsyncImageLoader fetches it, its callback puts the drawable into the view, and tapping the image
 * closes the screen.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.AsyncImageLoader;

/**
 * 网页中点开的图片放大显示(extra img_url), 点击关闭
 */
public class ImageZoomDialog extends Ka360Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		final ImageView imageView = (ImageView) findViewById(R.id.zoom_iv);
		imageView.setOnClickListener(this);
		// The callback fills the ImageView only when loading completes; until then the view shows
		// whatever the layout sets.
		new AsyncImageLoader(this).loadDrawable(getIntent().getStringExtra("img_url"), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
