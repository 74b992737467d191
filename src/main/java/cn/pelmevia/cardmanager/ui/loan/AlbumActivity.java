/*
 * Lets the user pick one image for the caller, either from a grid of MediaStore image thumbnails
 * or through the system picker. initViews wires the title buttons and the OK button to onClick,
 * fills the grid from loadImagePaths, and records taps in the adapter's selectedPosition. OK
 * returns the selected path under "data" with result code -2. A picker result is passed straight
 * back with RESULT_OK, and cancel finishes without setting a result.
 */
package cn.pelmevia.cardmanager.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.util.CacheUtils;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.ui.Ka360Activity;

import java.util.ArrayList;

public class AlbumActivity extends Ka360Activity implements View.OnClickListener {
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backgroundColor = R.color.title_bg;
		setContentView(R.layout.activity_album);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_left:
			// 打开相册
			Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
			// onActivityResult checks for request code 1. The caller then receives the picker's
			// own intent with RESULT_OK instead of the -2 path result.
			startActivityForResult(intent, 1);
			break;
		case R.id.t_right:
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			finish();
			break;
		case R.id.ok_button:

			// -1 is the adapter's value until a grid cell has been tapped.
			int position = adapter.getSelectedPosition();
			// 判断用户是否选择了图片
			if (position == -1) {
				Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			String imagePath = (String) adapter.getItem(position);
			Intent data = new Intent();
			data.putExtra("data", imagePath);
			// -2 differs from RESULT_OK (-1), which is the code sent back for a picker result.
			setResult(-2, data);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A cancelled picker leaves this activity open on the grid.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
	}

	private void initViews() {
		Button left = (Button) findViewById(R.id.t_left);
		left.setText("相册");
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		left.setBackgroundDrawable(null);
		left.setTextColor(ResourceUtils.getColor(this, R.color.white));

		Button right = (Button) findViewById(R.id.t_right);
		ViewGroup.LayoutParams layout = right.getLayoutParams();
		layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		right.setLayoutParams(layout);
		right.setText("取消");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);

		findViewById(R.id.ok_button).setOnClickListener(this);

		GridView gridView = (GridView) findViewById(R.id.myGrid);
		ArrayList<String> paths = loadImagePaths();

		// loadImagePaths returns null when the query yields no cursor or no rows. In either case
		// the no-picture text replaces the grid, and the adapter is still built because its count
		// treats null as zero.
		if (paths == null || paths.size() == 0) {
			findViewById(R.id.tv_nopic).setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_nopic).setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}

		adapter = new AlbumAdapter(this, paths);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only one cell is selected at a time. Redrawing hides the old cell's check button
				// and shows the new one.
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 将图片路径装入list
	 */
	private ArrayList<String> loadImagePaths() {
		// Each path is the DATA column of one thumbnail row, in the provider's default order. The
		// cursor is closed before returning.
		ArrayList<String> paths = null;
		String[] projection = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
				MediaStore.Images.Thumbnails.DATA };

		Cursor thumbnailCursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		if (thumbnailCursor == null) {
			return paths;
		}

		// paths stays null unless at least one row exists, a case initViews and getCount both
		// handle.
		if (thumbnailCursor.moveToFirst()) {
			int thumbnailPathIndex = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

			paths = new ArrayList<String>();
			do {
				paths.add(thumbnailCursor.getString(thumbnailPathIndex));
			} while (thumbnailCursor.moveToNext());
		}
		thumbnailCursor.close();
		return paths;
	}

	// 适配器
	class AlbumAdapter extends BaseAdapter {

		private Context context;
		/**
		 * holder is only scratch for the current getView call; each cell's own holder lives in its
		 * view tag.
		 */
		private ItemHolder holder;
		private ArrayList<String> paths;
		private int selectedPosition = -1;

		public AlbumAdapter(Context c, ArrayList<String> paths) {
			context = c;
			this.paths = paths;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		/**
		 * 获得当前选定的位置
		 */
		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public int getCount() {
			return paths == null ? 0 : paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = holder.createView(context);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			Bitmap b;
			b = CacheUtils.loadBitmap(paths.get(position));
			holder.imageView.setImageBitmap(b);

			// Visibility is set in both cases because a recycled cell may still show the previous
			// position's check button.
			if (position == selectedPosition) {
				holder.chooseButton.setVisibility(View.VISIBLE);
			} else {
				holder.chooseButton.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ItemHolder {
			public Button chooseButton;
			public ImageView imageView;

			/**
			 * Inflates a cell with no parent and keeps its image view and check button for getView
			 * to fill.
			 */
			public View createView(Context context) {
				View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.plugin_camera_select_imageview, null);
				imageView = (ImageView) v.findViewById(R.id.image_view);
				chooseButton = (Button) v.findViewById(R.id.choosedbt);
				return v;
			}
		}
	}
}
