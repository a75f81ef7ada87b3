/*
 * Downloads one icon image in the background. Then, on the UI thread, it adds a marker for each
 * entry of the manager's mPoisArrayShowType12 JSON array using that icon, falling back to the
 * gdmap_pois_pic1 drawable when the download gave nothing. Before the markers, it installs the
 * map-click listener, a POI info-window adapter built from this task and the manager's marker
 * listener. After them, it adds GDPopView's location pop view over the map view. The array is read
 * only in onPostExecute, so it must be filled by the time the download finishes.
 */
package com.elmerex.lib.map.gdmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.elmerex.video.Util;
import com.elmerex.video.VenusActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class GDMapPoiIconDownloadTask extends AsyncTask<String, Void, Bitmap> {
	
	final GDMapManager manager;

	GDMapPoiIconDownloadTask(GDMapManager manager) {
		this.manager = manager;
	}

	/**
	 * 显示 POI 点 标注
	 */
	@Override
	protected Bitmap doInBackground(String... params) {

		HttpURLConnection conn = null;
		Bitmap bitmap = null;

		// params[0] must hold the icon URL; it is the only parameter read.
		Util.Trace("doInBackground===params[0]=== " + params[0]);

		try {
			URL url = new URL(params[0]);

			conn = (HttpURLConnection) url.openConnection();
			// The connect timeout is 6000 ms.
			conn.setConnectTimeout(6000);// 设置超时
			conn.setDoInput(true);
			conn.setUseCaches(false);// 不缓存

			conn.connect();

			// Any status other than 200, or any IOException, leaves bitmap null, which selects the
			// fallback icon below.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();// 获得图片的数据流
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection is released even when reading fails.
			if (conn != null) conn.disconnect();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);

		Util.Trace("onPostExecute==showpois=Bitmap=== ");

		GDMapPoiInfoWindowAdapter adapter = new GDMapPoiInfoWindowAdapter(this);

		manager.aMap.setOnMapClickListener(manager.mMapClickListener);
		manager.aMap.setInfoWindowAdapter(adapter);// 设置自定义 InfoWindow 样式
		manager.aMap.setOnMarkerClickListener(manager.mMarkerClickListener);// 设置Marker的监听事件
		MarkerOptions markerOptions = new MarkerOptions();

		int latitudetmp, longitudetmp;
		String idstr, titlestr, subtitlestr, tel, url = null;
		String snippet;
		for (int i = 0; i < manager.mPoisArrayShowType12.length(); i++) {
			JSONObject itemJSONObj = null;
			try {
				itemJSONObj = manager.mPoisArrayShowType12.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// optInt gives 0 for a missing coordinate, which places that marker at 0,0.
			latitudetmp = itemJSONObj.optInt("latitude");
			longitudetmp = itemJSONObj.optInt("longitude");

			subtitlestr = itemJSONObj.optString("subtitle");
			titlestr = itemJSONObj.optString("title");

			tel = itemJSONObj.optString("tel");
			Util.Trace("====tel===12===" + tel);
			url = itemJSONObj.optString("url");

			idstr = itemJSONObj.optString("id");
			// The snippet packs five fields as "id;title;subtitle;tel;url", e.g. "7;Park;East
			// gate;;" when tel and url are empty.
			snippet = idstr + ";" + titlestr + ";" + subtitlestr + ";" + tel
					+ ";" + url;

			// One MarkerOptions object is reused, and every field is set again on each pass, so
			// nothing carries over between markers; 39908823 becomes 39.908823 here.
			markerOptions.position(new LatLng((double) latitudetmp * 1e-6,
					(double) longitudetmp * 1e-6));// 设置位置
			markerOptions.title(titlestr);// 设置标题
			markerOptions.snippet(snippet);// 设置Marker的 snippet信息
			markerOptions.draggable(false);// 设置为true时为可拖动的Marker
			markerOptions.visible(true);// 设置Marker的状态,默认为true 可见
			markerOptions.anchor(1f, 1);// 参数u是描点的横坐标在图片宽度中所占的比例，参数v是描点的纵坐标在图片高度中所占的比例。
			if (bitmap != null) {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			} else {
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
						VenusActivity.appActivity.getResources(), manager.mContext
								.getResources().getIdentifier(
										"gdmap_pois_pic1",
										"drawable",
										manager.mContext.getPackageName()))));
			}
			manager.aMap.addMarker(markerOptions);// 为地图添加Marker
		}

		// 定位的自定义布局
		manager.locationPopView = GDPopView.getInstance(manager.mContext)
				.getLocationPopView();

		Drawable locate = manager.mContext.getResources().getDrawable(
				manager.mContext.getResources().getIdentifier("locate",
						"drawable", manager.mContext.getPackageName()));

		int id_btn = manager.mContext.getResources().getIdentifier("map_location_btn",
				"id", manager.mContext.getPackageName());
		((ImageButton) manager.locationPopView.findViewById(id_btn))
				.setImageDrawable(locate);

		// The pop view is sized to the manager's map_width by map_height and centred horizontally.
		manager.mMapView.addView(manager.locationPopView,
				new FrameLayout.LayoutParams(manager.map_width,
						manager.map_height, Gravity.CENTER_HORIZONTAL));
	}
}
