/*
 * Shows one recorded track, read from a file, on a Baidu map. onResume takes a path from the
 * launching intent, RWXML.read loads it into a Track, and drawGPX fills the statistic text views,
 * draws the polyline with start and end markers and puts a MyView chart in the scroll view. Photos
 * taken within 24 hours of the track start can be placed as clickable markers. A background
 * MyThread replays the points one by one while the shared volatile flag is false. The options menu
 * toggles panels and takes a map screenshot, and it shares, renames or deletes the loaded file,
 * whose path and name are kept in filepath and filename.
 */
package com.jalvonor.locusmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity holding the map, the loaded Track and the view references; filepath and filename
 * identify the loaded file, and onResume compares against filename to avoid reloading the same
 * track.
 */
public class HistoryLocus extends Activity {
	/**
	 * Set by each RWXML.read in onResume; drawGPX, the playback thread and the location button all
	 * read it.
	 */
	Track track;
	/**
	 * Point count of track, taken in drawGPX before a single-point track is padded; used as the
	 * playback limit and for the midpoint index num / 2.
	 */
	int num;
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	ImageButton imageButton_location;
	Button button_start, button_stop;
	TextView textView_time_start, textView_time_end, textView_distance,
			textView_duration, textView_alt, textView_alt_max,
			textView_speed_avg, textView_speed_max;
	LinearLayout linearLayout_info;
	HorizontalScrollView scrollView;

	BitmapDescriptor mCurrentMarker;// 当前定位的图标
	MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor bitmap_start, bitmap_end, bitmap_blue;
	/**
	 * Single movable marker, created at latitude 0, longitude 0 and moved to a photo marker's
	 * position whenever that marker is clicked.
	 */
	Marker marker1;
	/**
	 * true means playback is stopped; volatile because MyThread polls it from its own thread while
	 * the UI thread sets it from the buttons and onPause.
	 */
	volatile boolean flag = true;
	SharedPreferences sharedPreferences;

	/**
	 * Full path of the loaded file, used by share, rename and delete; empty until the first
	 * successful load.
	 */
	String filepath = "";
	/**
	 * Name from the intent extra of the last load from the list; onResume skips reloading when the
	 * extra equals it.
	 */
	String filename = "";
	/**
	 * The pattern quotes T and Z as literal text, so times are parsed and formatted in the
	 * device's default time zone, not as UTC.
	 */
	SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
			Locale.getDefault());
	/**
	 * Gives screenshot names of fourteen digits, year down to second, with no separators.
	 */
	SimpleDateFormat SDF_filename = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.getDefault());

	/**
	 * Photo markers from the latest addPhotoMarker, kept so the menu can show or hide them
	 * together.
	 */
	List<Marker> list_marker = new ArrayList<Marker>();
	boolean isShowMarker = true;
	/**
	 * Two decimals, used for distances of a kilometre or more.
	 */
	DecimalFormat DF2 = new DecimalFormat("0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		// The map SDK is initialized before setContentView, so it is ready when the layout holding
		// the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_history);

		linearLayout_info = (LinearLayout) findViewById(R.id.linearLayout_info);
		textView_time_start = (TextView) findViewById(R.id.textView_time_start);
		textView_time_end = (TextView) findViewById(R.id.textView_time_end);
		textView_distance = (TextView) findViewById(R.id.textView_distance);
		textView_duration = (TextView) findViewById(R.id.textView_duration);
		textView_alt = (TextView) findViewById(R.id.textView_alt);
		textView_alt_max = (TextView) findViewById(R.id.textView_alt_max);
		textView_speed_avg = (TextView) findViewById(R.id.textView_speed_avg);
		textView_speed_max = (TextView) findViewById(R.id.textView_speed_max);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		imageButton_location = (ImageButton) findViewById(R.id.imageButton_location);

		button_start = (Button) findViewById(R.id.button_start);
		// Start and stop share one listener class that switches on the view id.
		button_start.setOnClickListener(new MyOnClickListener());
		button_stop = (Button) findViewById(R.id.button_stop);
		button_stop.setOnClickListener(new MyOnClickListener());

		bitmap_start = BitmapDescriptorFactory.fromResource(R.drawable.start);
		bitmap_end = BitmapDescriptorFactory.fromResource(R.drawable.end);
		bitmap_blue = BitmapDescriptorFactory.fromResource(R.drawable.blue);

		mCurrentMarker = null;
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		// Rotation and tilt gestures are off, so the map stays flat and north up.
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
		// The map starts at zoom 16; drawGPX later keeps whatever zoom is current.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(16).build()));
		mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));

		// Clicking a photo marker opens a dialog titled with its index and time that shows the
		// image from its stored path, then moves marker1 onto it; returning false leaves the event
		// to the map's default handling.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				Bundle bundle = marker.getExtraInfo();
				// 只有照片标记带有附加信息
				if (bundle == null) {
					return false;
				}
				int index = bundle.getInt("index");
				String time = bundle.getString("time");
				String image_path = bundle.getString("image_path");
				ImageView imageView = new ImageView(HistoryLocus.this);
				Uri uri = Uri.fromFile(new File(image_path));
				imageView.setImageURI(uri);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						HistoryLocus.this);
				alertDialog.setTitle(index + ":" + time);
				alertDialog.setView(imageView);
				alertDialog.setPositiveButton("确定", null);
				alertDialog.show();
				marker1.setPosition(marker.getPosition());
				return false;
			}
		});

		// Plain map taps do nothing; a tap on a point of interest offers its coordinates as a geo
		// URI and as a Baidu map URI, each shared as plain text through a chooser.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
			}

			public void onMapPoiClick(MapPoi point) {
				final String name = point.getName();
				final LatLng l1 = point.getPosition();
				// For a point at 39.9, 116.4 this gives geo:39.9,116.4.
				final String s1 = "geo:" + l1.latitude + "," + l1.longitude;
				final String s2 = "baidumap://map/geocoder?location="
						+ l1.latitude + "," + l1.longitude
						+ "&src=andr.baidu.openAPIdemo";
				AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(
						HistoryLocus.this);
				alertdialogbuilder
						.setIcon(android.R.drawable.ic_dialog_map)
						.setTitle(name)
						.setMessage(s1 + "\n" + s2)
						.setPositiveButton("geo",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_TEXT, s1);
										intent.setType("text/plain");
										startActivity(Intent.createChooser(intent, "分享到"));
									}
								})
						.setNeutralButton("baidu",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_TEXT, s2);
										intent.setType("text/plain");
										startActivity(Intent.createChooser(intent, "分享到"));
									}
								}).setNegativeButton("取消", null)
						.create().show();
			}
		});

		// A long press does the same for any spot, under a fixed title because there is no point
		// of interest name.
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			public void onMapLongClick(LatLng l1) {
				final String s1 = "geo:" + l1.latitude + "," + l1.longitude;
				final String s2 = "baidumap://map/geocoder?location="
						+ l1.latitude + "," + l1.longitude
						+ "&src=andr.baidu.openAPIdemo";
				AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(
						HistoryLocus.this);
				alertdialogbuilder
						.setIcon(android.R.drawable.ic_dialog_map)
						.setTitle("地点")
						.setMessage(s1 + "\n" + s2)
						.setPositiveButton("geo",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_TEXT, s1);
										intent.setType("text/plain");
										startActivity(Intent.createChooser(intent, "分享到"));
									}
								})
						.setNeutralButton("baidu",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_TEXT, s2);
										intent.setType("text/plain");
										startActivity(Intent.createChooser(intent, "分享到"));
									}
								}).setNegativeButton("取消", null)
						.create().show();
			}
		});

		// The map is cleared first, so marker1 is the only overlay before any track is loaded.
		mBaiduMap.clear();
		BitmapDescriptor bitmapd = BitmapDescriptorFactory
				.fromResource(R.drawable.marker);
		OverlayOptions options = new MarkerOptions()
				.position(new LatLng(0, 0)).icon(bitmapd);
		marker1 = (Marker) (mBaiduMap.addOverlay(options));
	}

	/**
	 * Changes the map type only for the radio button that is now checked, so an unchecking event
	 * changes nothing; ids other than the two listed are ignored.
	 */
	public void setMapMode(View view) {
		boolean check = ((RadioButton) view).isChecked();
		switch (view.getId()) {
		case R.id.normal:
			if (check) {
				mBaiduMap.setMapType(1);// 普通地图
			}
			break;
		case R.id.satellite:
			if (check) {
				mBaiduMap.setMapType(2);// 卫星地图
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The MapView is released before super.onDestroy and the reference is dropped.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * When a running instance is reused, onResume follows and reads the intent stored here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);// 否则 getIntent 永远是第一个启动的 intent
	}

	@Override
	protected void onResume() {
		super.onResume();
		// There are two launch paths: an ACTION_VIEW intent from another app carries a file URI,
		// while an intent with no action carries a file name inside RWXML.dir.
		Intent intent = getIntent();
		Log.e(""+Thread.currentThread().getStackTrace()[2], ""+intent);
		String action = intent.getAction();
		Log.e(""+Thread.currentThread().getStackTrace()[2], ""+action);
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			String filepath_temp = Uri.decode(uri.getEncodedPath());
			Log.e(""+Thread.currentThread().getStackTrace()[2], ""+filepath_temp);
			// The decoded path is mapped onto a real file:
			// /external_files/storage/emulated/0/a.gpx becomes /storage/emulated/0/a.gpx, and
			// /external_files/Tracks/a.gpx or /external/Tracks/a.gpx get the external storage root
			// in place of the prefix; any other path is used as is.
			if (filepath_temp
					.startsWith("/external_files/storage/emulated/")) {
				filepath_temp = filepath_temp
						.replace("/external_files/", "/");
			} else if (filepath_temp.startsWith("/external_files/")) {
				filepath_temp = filepath_temp.replace("/external_files/",
						Environment.getExternalStorageDirectory().getPath()
								+ "/");
			} else if (filepath_temp.startsWith("/external/")) {
				filepath_temp = filepath_temp.replace("/external/",
						Environment.getExternalStorageDirectory().getPath()
								+ "/");
			}
			Log.e(""+Thread.currentThread().getStackTrace()[2], ""+filepath_temp);
			// A null result from RWXML.read leaves the map and the other fields unchanged.
			if ((track = RWXML.read(filepath_temp)) == null) {
				Toast.makeText(getApplicationContext(), "无法读取：" + filepath_temp,
						Toast.LENGTH_LONG).show();
				return;
			}
			// Clearing removes the previous track's polyline, markers and photo markers before the
			// new track is drawn.
			mBaiduMap.clear();
			drawGPX();
			filepath = filepath_temp;
		}
		// 会有上次的intent
		else if (action == null) {
			String fn = intent.getStringExtra("filename");
			// Returning here when the extra names the loaded file keeps a resume from another
			// screen from redrawing the same track.
			if (fn.equals(filename)) {
				return;
			}
			// The name is resolved against RWXML.dir, so a.gpx becomes RWXML.dir plus the
			// separator plus a.gpx.
			String filepath_temp = RWXML.dir + File.separator + fn;
			if ((track = RWXML.read(filepath_temp)) == null) {
				Toast.makeText(getApplicationContext(), "无法读取：" + filepath_temp,
						Toast.LENGTH_LONG).show();
				return;
			}
			mBaiduMap.clear();
			// clear() also removed marker1, which photo marker clicks move, so it is added again.
			marker1 = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(0, 0))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
			drawGPX();
			// Photo markers are added only when the switch_addPhotoMarker preference is on, and it
			// defaults to off.
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			if (sharedPreferences.getBoolean("switch_addPhotoMarker", false)) {
				addPhotoMarker();
			}
			// Name and path are stored only after drawing, so the next resume with the same name
			// returns early.
			filename = fn;
			filepath = filepath_temp;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Setting flag stops any running playback thread at its next check.
		flag = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each array index becomes the item's id and order, which onPrepareOptionsMenu and
		// onOptionsItemSelected rely on: 0 info, 1 photos, 2 altitude, 3 screenshot, 4 share, 5
		// rename, 6 delete, 7 exit.
		String[] str = new String[] { "显隐信息", "显隐照片", "显示高度", "截图", "分享",
				"重命名", "删除", "退出" };
		for (int i = 0; i < str.length; i++) {
			menu.add(0, i, i, str[i]);// groupId,itemId,order,title(/resId)
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The titles of the three toggle items are rewritten each time the menu opens, so each
		// names the action a tap would take.
		MenuItem item = menu.findItem(0);
		if (linearLayout_info.getVisibility() == View.VISIBLE) {
			item.setTitle("隐藏信息");
		} else {
			item.setTitle("显示信息");
		}
		item = menu.findItem(1);
		if (isShowMarker) {
			item.setTitle("隐藏照片");
		} else {
			item.setTitle("显示照片");
		}
		item = menu.findItem(2);
		if (scrollView.getVisibility() == View.VISIBLE) {
			item.setTitle("隐藏高度");
		} else {
			item.setTitle("显示高度");
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			if (linearLayout_info.getVisibility() == View.VISIBLE) {
				linearLayout_info.setVisibility(View.GONE);
			} else {
				linearLayout_info.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			// The flipped flag is then applied to every photo marker.
			isShowMarker = !isShowMarker;
			for (int i = 0; i < list_marker.size(); i++) {
				Marker marker2 = list_marker.get(i);
				marker2.setVisible(isShowMarker);
			}
			break;
		case 2:
			if (scrollView.getVisibility() == View.VISIBLE) {
				scrollView.setVisibility(View.GONE);
			} else {
				scrollView.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			capture();
			break;
		case 4:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// Shares the loaded file itself, from filepath, with a wildcard MIME type; the chooser
			// title adds the stored filename.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
			intent.setType("*/*");// "image/png"
			startActivity(Intent.createChooser(intent, "分享 "+filename));
			break;
		case 5:
			// A file whose path equals MainApplication.wfp is refused with a warning dialog
			// instead of being renamed.
			if (!filepath.equals(MainApplication.wfp)) {
				final EditText editText = new EditText(HistoryLocus.this);
				editText.setText(filename);
				final AlertDialog.Builder alerdialog = new AlertDialog.Builder(
						HistoryLocus.this);
				alerdialog.setTitle("重命名");
				alerdialog.setView(editText);
				alerdialog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								File file = new File(filepath);
								// The new file stays in the same folder: for /x/GPX/a.gpx renamed
								// to b.gpx, filepath_upper is /x/GPX and the new path is
								// /x/GPX/b.gpx.
								String filepath_upper = filepath.substring(0,
										filepath.lastIndexOf("/"));
								String filename_new = editText.getText()
										.toString();
								String filepath_new = filepath_upper
										+ File.separator + filename_new;
								File new_file = new File(filepath_new);
								// On success the same intent is started again with the new name and
								// path. onResume then sees a filename different from the stored one,
								// or for a file opened by another app the new path, and reloads the
								// track.
								if (file.renameTo(new_file)) {
									Intent intent = getIntent();
									intent.putExtra("filename", filename_new);
									intent.setData(Uri.fromFile(new_file));
									startActivity(intent);
								} else {
									AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(
											HistoryLocus.this);
									alertdialogbuilder
											.setIcon(android.R.drawable.stat_notify_error)
											.setTitle("操作").setMessage("重命名失败\n" + filepath_new)
											.setPositiveButton("确定", null).show();
								}
							}
						});
				alerdialog.setNegativeButton("取消", null);
				alerdialog.show();
			} else {
				AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(
						HistoryLocus.this);
				alertdialogbuilder.setIcon(R.drawable.warn).setTitle("操作")
						.setMessage("此文件正在记录中，请先退出新行程！").setPositiveButton("确定", null).show();
			}
			break;
		case 6:
			AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(
					HistoryLocus.this);
			alertdialogbuilder
					.setIcon(R.drawable.warn)
					.setTitle("删除操作")
					.setMessage("此步骤不可还原，确定删除\n" + filepath + " ？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Log.e(""+Thread.currentThread().getStackTrace()[2], MainApplication.wfp);
									String msg;
									// The path is checked again when the user confirms; after
									// file.delete, whether it succeeds or fails, the list screen
									// is opened, and a toast reports the result.
									if (!filepath.equals(MainApplication.wfp)) {
										File file = new File(filepath);
										if (file.delete()) {
											msg = filepath + " 删除成功";
										} else {
											msg = filepath + " 删除失败";
										}
										Intent intent2 = new Intent(
												HistoryLocus.this, GPXList.class);
										startActivity(intent2);
									} else {
										msg = "此文件正在记录中，请先退出新行程！";
									}
									Toast.makeText(getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
								}
							}).setNegativeButton("否", null).show();
			break;
		case 7:
		// Menu item 7 and the action bar home button both close the screen.
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Needs a track with at least one point and non-empty list_alt and list_speed, because
	 * Collections.max and min throw on empty collections and list_point.get(0) throws on an empty
	 * list.
	 */
	void drawGPX() {
		num = track.list_point.size();
		setTitle(track.filename + ", " + num + " 个点");
		// Distances of 1000 m or more show in kilometres with two decimals, so 2500 gives 2.50 千米;
		// shorter ones are rounded metres, so 999.6 shows as 1000 米.
		if (track.distance >= 1e3) {
			textView_distance
					.setText(DF2.format(track.distance / 1e3) + " 千米");
		} else {
			textView_distance.setText(Math.round(track.distance) + " 米");
		}
		textView_time_start.setText(track.time_start);
		textView_time_end.setText(track.time_end);
		textView_duration.setText(track.sduration);
		// The climb range is the highest minus the lowest altitude, rounded: altitudes from 120.4
		// to 355.8 give 235 米.
		textView_alt.setText(Math.round(Collections.max(track.list_alt)
				- Collections.min(track.list_alt))
				+ " 米");
		// Multiplying by 3.6 turns metres per second into kilometres per hour, so 5 becomes 18.
		textView_speed_avg.setText(Math.round(track.speed_avg * 3.6)
				+ " 千米/时");
		textView_alt_max.setText(Math.round(Collections.max(track.list_alt))
				+ " 米");
		textView_speed_max.setText(Math.round(Collections
				.max(track.list_speed) * 3.6) + " 千米/时");

		// Re-applies the current zoom, then pans to the middle point at index num / 2, which is 3
		// for 7 points.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(mBaiduMap.getMapStatus().zoom).build()));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(track.list_point.get(num / 2)));
		// A one-point track gets a copy of its point, so the polyline is built from two points;
		// num is not changed, so the end marker still uses index 0.
		if (num == 1) {
			track.list_point.add(track.list_point.get(0));
		}
		OverlayOptions options = new PolylineOptions().width(4)
				.color(0xA00000FF).points(track.list_point);
		mBaiduMap.addOverlay(options);

		// 绘制起点终点
		options = new MarkerOptions().position(track.list_point.get(0)).icon(
				bitmap_start);
		mBaiduMap.addOverlay(options);
		options = new MarkerOptions().position(track.list_point.get(num - 1))
				.icon(bitmap_end);
		mBaiduMap.addOverlay(options);

		// 设置定位按钮
		imageButton_location.setOnClickListener(new View.OnClickListener() {
			// The location button is rebound on each draw and re-centres on the same middle point
			// of the current track.
			public void onClick(View v) {
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(track.list_point.get(num / 2)));
			}
		});

		// The old chart is removed before the new one is added, so only one MyView sits in the
		// scroll view.
		MyView view = new MyView(HistoryLocus.this, track);
		scrollView.removeAllViews();
		scrollView.addView(view);
	}

	/**
	 * 查找行程开始后 24 小时内拍摄且带 GPS 信息的照片，在地图上标注
	 */
	void addPhotoMarker() {
		Date date;
		try {
			// A start time that does not match SDF ends the method with no photo markers.
			date = SDF.parse(track.time_start);
		} catch (Exception e) {
			Log.e(""+Thread.currentThread().getStackTrace()[2], e.toString());
			return;
		}
		long ldate = date.getTime();
		// The window is from start up to start plus 86,400,000 ms, matching DATE_TAKEN, which
		// holds milliseconds since the epoch.
		long ldate_end = ldate + 24 * 3600 * 1000;
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN };
		String selection = MediaStore.Images.Media.DATE_TAKEN + ">=? and "
				+ MediaStore.Images.Media.DATE_TAKEN + "<?";
		String[] selectionArgs = { "" + ldate, "" + ldate_end };
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, null);

		List<LatLng> list_photo_LatLng = new ArrayList<LatLng>();
		List<String> list_image_path = new ArrayList<String>();
		List<String> list_time = new ArrayList<String>();
		// Old markers were already removed by mBaiduMap.clear() in onResume; clearing the list
		// drops the stale references.
		list_marker.clear();
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			long date_taken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
			date = new Date(date_taken);
			String time = SDF.format(date);
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				String lon = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				String lat_ref = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
				String lon_ref = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
				// Photos lacking any of the four GPS tags are skipped; an exception while reading
				// or parsing is logged and skips only that photo.
				if (lat == null || lon == null || lat_ref == null || lon_ref == null) {
					continue;
				}
				double latitude = rationalToDouble(lat, lat_ref);
				double longitude = rationalToDouble(lon, lon_ref);
				LatLng point = new LatLng(latitude, longitude);
				// Raw EXIF GPS coordinates are converted from CoordType.GPS into the map's
				// coordinate system before the marker is placed.
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(point);
				point = converter.convert();
				list_photo_LatLng.add(point);
				list_image_path.add(path);
				list_time.add(time);
			} catch (Exception e) {
				Log.e(""+Thread.currentThread().getStackTrace()[2], e.toString());
			}
		}
		cursor.close();
		BitmapDescriptor bitmap_photo = BitmapDescriptorFactory.fromResource(android.R.drawable.radiobutton_on_background);
		if (list_photo_LatLng.size() > 0) {
			Marker marker_photo;
			for (int i = 0; i < list_photo_LatLng.size(); i++) {
				// Index i counts only photos that had usable GPS data, starting at 0, and it is
				// shown with the time in the title of the click dialog.
				Bundle bundle = new Bundle();
				bundle.putInt("index", i);
				bundle.putString("time", list_time.get(i));
				bundle.putString("image_path", list_image_path.get(i));
				OverlayOptions options = new MarkerOptions().position(
						list_photo_LatLng.get(i)).icon(bitmap_photo)
						.extraInfo(bundle);
				marker_photo = (Marker) mBaiduMap.addOverlay(options);
				list_marker.add(marker_photo);
			}
		}
	}

	/**
	 * Expects three comma-separated num/den rationals for degrees, minutes and seconds:
	 * 40/1,26/1,4632/100 gives 40 + 26/60 + 46.32/3600 = 40.4462, and direction S or W negates it
	 * to -40.4462; fewer parts or a missing slash throws, which addPhotoMarker catches.
	 */
	double rationalToDouble(String rational, String direction) {
		String[] subStr = rational.split(",");
		String[] subStr1 = subStr[0].split("/");
		double result = Double.parseDouble(subStr1[0].trim())
				/ Double.parseDouble(subStr1[1].trim());
		subStr1 = subStr[1].split("/");
		result = result + Double.parseDouble(subStr1[0].trim())
				/ Double.parseDouble(subStr1[1].trim()) / 60.0;
		subStr1 = subStr[2].split("/");
		result = result + Double.parseDouble(subStr1[0].trim())
				/ Double.parseDouble(subStr1[1].trim()) / 3600.0;
		if (direction.equals("S") || direction.equals("W")) {
			return -result;
		}
		return result;
	}

	void capture() {
		// The snapshot arrives in a callback; the PNG goes to the public Pictures folder, named
		// from the current time with SDF_filename.
		mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
			public void onSnapshotReady(Bitmap b) {
				Date d = new Date();
				File directory = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				String filepath_temp = directory.getPath() + File.separator
						+ SDF_filename.format(d) + ".png";
				if (b != null) {
					try {
						FileOutputStream out = new FileOutputStream(
								filepath_temp);
						b.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						Toast.makeText(getApplicationContext(),
								"截图保存到：\n" + filepath_temp, Toast.LENGTH_SHORT)
								.show();
						// Scanning registers the new PNG with the media store so gallery apps can
						// list it.
						MediaScannerConnection.scanFile(HistoryLocus.this,
								new String[] { filepath_temp }, null,
								null);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.toString(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Bitmap is NULL!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Start clears flag and launches a new MyThread that replays from the first point; stop sets
	 * flag so running threads leave their loops.
	 */
	class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_start:
				flag = false;
				new Thread(new MyThread()).start();
				break;
			case R.id.button_stop:
				flag = true;
				break;
			}
		}
	}

	/**
	 * Adds a blue marker at point i every 100 ms while flag is false. If flag turns true during
	 * the sleep, the marker just added is removed, while earlier ones stay on the map. Once i
	 * reaches num it adds nothing more and exits only when flag becomes true.
	 */
	public class MyThread implements Runnable {
		/**
		 * Index of the next point to mark; each new thread starts at 0.
		 */
		int i = 0;

		int geti() {
			return i;
		}

		public void run() {
			while (true) {
				if (flag == true) {
					break;
				}
				if (i < num) {
					OverlayOptions options = new MarkerOptions()
							.position(track.list_point.get(i)).icon(bitmap_blue);
					Marker marker = (Marker) mBaiduMap.addOverlay(options);
					try {
						// At 100 ms per point, a track of 300 points takes about 30 seconds to
						// replay.
						Thread.sleep(100);
					} catch (Exception e) {
						Log.e(""+Thread.currentThread().getStackTrace()[2],
								e.toString());
					}
					i++;
					if (flag == true) {
						marker.remove();
					}
				}
			}
		}
	}
}
