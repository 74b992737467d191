/*
 * Shows a map of bank points of interest around the user's stored location, lets the user filter
 * them, and plans a driving route to one of them. onCreate wires up the views and the dropdown
 * adapters. location() then waits 700 ms before it starts location updates, creates the route
 * searcher, draws the user's own marker and starts a keyword POI search. The POI callback clears
 * the map, adds one marker per result and fits the camera around them and the user. Marker taps
 * fill the bottom panel and record the selection that the route button uses later. The three
 * header buttons share one animated dropdown list, and filterType records which list it is
 * showing.
 */
package cn.pelmevia.cardmanager.ui.server;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelmevia.cardmanager.Ka360Config;
import cn.pelmevia.cardmanager.Ka360Helper;
import cn.pelmevia.cardmanager.Ka360Toast;
import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.adapter.showWindowAdapter;
import cn.pelmevia.cardmanager.bean.BankInfo;
import cn.pelmevia.cardmanager.db.DBHelper;
import cn.pelmevia.cardmanager.service.LocationService;
import cn.pelmevia.cardmanager.ui.Ka360Activity;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.List;

public class AMapPOIActivity extends Ka360Activity implements AMap.OnMarkerClickListener,View.OnClickListener{
	private String bankName = "";
	/**
	 * Keyword sent to the POI search in sendRequest. It is replaced by the bank name passed in the
	 * intent or picked from the bank dropdown.
	 */
	private String tempNames = "银行";
	/**
	 * Length in milliseconds of the dropdown show and hide animations. The delayed search after a
	 * dropdown pick waits duration + 100 ms so the hide animation can finish first.
	 */
	private int duration = 500;
	private MapView mapView;
	private AMap aMap;
	private LinearLayout bank_btn, type_btn, distance_btn, load_ll;
	private TextView tv_all_bank, tv_all_internet, tv_mi, address_tv,full_tv,load_tv;
	private ImageView iv_one, iv_two, iv_three, path_iv;
	private RelativeLayout bottom_rl, dialog_rl;
	private Button mylocaion_btn;
	private Animation detailAnim;
	private String location_address = "";
	private Handler handler= new Handler();
	private DrivingRouteOverlay drivingRouteOverlay = null;//驾车路径渲染类
	private RouteSearch routeSearch = null;//路线规划
	/**
	 * Bounds of the last POI result set plus the user's position. drawLocalMarker stores it, and
	 * onDriveRouteSearched reuses it to reframe the camera after drawing a route.
	 */
	private LatLngBounds.Builder lastBuilder = null;
	/**
	 * Padding passed to newLatLngBounds so markers on the edge of the bounds are not drawn flush
	 * against the map border.
	 */
	private int padding = 80;
	private BitmapDescriptor locationBitmap = null;//定位标识
	private Marker location_marker = null;//定位marker
	private Marker lastSelectMarker = null;//点选的marker
	/**
	 * Search radius in kilometres, kept as text. sendRequest multiplies it by 1000 to get the
	 * metre radius.
	 */
	private String distance = "6";//搜索半径
	/**
	 * 0 means the dropdown shows banks, 1 means types and 2 means distances. onClick uses it to
	 * tell whether a header tap should close the open list or swap it for another one, and
	 * itemClickListener uses it to interpret the tapped position.
	 */
	private int filterType = 0;// 过滤器，判断是银行，类型，还是距离
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_amap_poiserch);
		mapView = (MapView)findViewById(R.id.amapview);
        // MapView needs its own lifecycle calls forwarded from the activity, starting here with
        // the saved state. onResume, onPause, onSaveInstanceState and onDestroy below continue the
        // forwarding.
        mapView.onCreate(savedInstanceState);
        DBHelper dbhelper = DBHelper.getInstance(this);
        bank_btn=(LinearLayout) findViewById(R.id.bank_btn);
	    bank_btn.setOnClickListener(this);
	    tv_all_bank=(TextView) findViewById(R.id.tv_all_bank);
	    
	    Bundle bundle=this.getIntent().getExtras();
	    
	    // An intent extra "bank_name" narrows the initial search to that bank and shows its name
	    // in the bank header. Without extras the search uses the default keyword.
	    if(bundle!=null){
	    	bankName=bundle.getString("bank_name");
	    	tempNames = bankName;
	    	tv_all_bank.setText(bankName);
	    }
	    
	    
	    Button t_left=(Button) findViewById(R.id.t_left);
	    t_left.setVisibility(View.VISIBLE);
	    t_left.setOnClickListener(this);
	    
	    Button t_center=(Button) findViewById(R.id.t_center);
	    t_center.setVisibility(View.VISIBLE);
	    t_center.setText(getResources().getString(R.string.amap));
	    
	    tv_mi=(TextView) findViewById(R.id.tv_mi);
	    tv_all_internet=(TextView) findViewById(R.id.tv_all_internet);
	    iv_one=(ImageView) findViewById(R.id.iv_one);
	    iv_two=(ImageView) findViewById(R.id.iv_two);
	    iv_three=(ImageView) findViewById(R.id.iv_three);
	    
	    type_btn=(LinearLayout) findViewById(R.id.type_btn);
	    type_btn.setOnClickListener(this);
	    
	    distance_btn=(LinearLayout) findViewById(R.id.distance_btn);
	    distance_btn.setOnClickListener(this);
	    
	    load_ll=(LinearLayout) findViewById(R.id.load_ll);
	    load_tv=(TextView) findViewById(R.id.load_tv);
	    
	    mylocaion_btn = (Button)findViewById(R.id.mylocaion_btn);
	    mylocaion_btn.setOnClickListener(this);
	    bottom_rl = (RelativeLayout)findViewById(R.id.bottom_rl);
	    bottom_rl.setVisibility(View.GONE);
	    address_tv = (TextView)findViewById(R.id.address_tv);
	    full_tv = (TextView)findViewById(R.id.full_tv);
	    path_iv = (ImageView)findViewById(R.id.path_iv);
	    path_iv.setOnClickListener(this);
	    dialog_rl = (RelativeLayout) findViewById(R.id.dialog_rl);
	    dialog_rl.setOnClickListener(this);
	    dialog_rl.setGravity(Gravity.TOP);//dialog初始位置
	    listview = (ListView) findViewById(R.id.listView);
	    listview.setOnItemClickListener(itemClickListener);
	    // Both dropdown animations slide the list 480 pixels vertically: showAnim moves it from
	    // -480 down to 0, and hiddenAnim moves it back up.
	    int height = 480;
	    showAnim = new TranslateAnimation(0, 0, -height, 0);// 所有弹出框动画
	    hiddenAnim = new TranslateAnimation(0, 0, 0, -height);
	    showAnim.setDuration(duration);
	    hiddenAnim.setDuration(duration);
	    
	    List<BankInfo> banks=dbhelper.queryBankInfo();
		
		// A placeholder entry with the "all banks" caption is inserted at index 0 of the database
		// list. itemClickListener treats position 0 as "all banks" and never casts it to a real
		// bank.
		BankInfo bankInfo=new BankInfo();
		bankInfo.setBank_name(getResources().getString(R.string.amap_banks));
		
		banks.add(0, bankInfo);
		
		
		String[] types=getResources().getStringArray(R.array.amap_types);
		distances=getResources().getStringArray(R.array.amap_distances);
		
		bankAdapter = new showWindowAdapter(this, banks);
		typesAdapter = new PopAdapter(types);
		distancesAdapter = new PopAdapter(distances);
		
		 detailAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		 // All map setup runs from location(), so aMap and routeSearch stay null until its delayed
		 // runnable has run.
		 location();
	}
	//定位
	private void location()
	{
		// The loading overlay stays visible until a POI or route callback hides it. While it is
		// visible, the filter buttons and the route button ignore taps.
		load_ll.setVisibility(View.VISIBLE);
		load_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.map_to_loading));
		// The 700 ms delay postpones map access until after onCreate has returned. Every map
		// object used later is created inside this runnable.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (aMap == null) {
		            aMap = mapView.getMap();
		        }
				aMap.setOnMarkerClickListener(AMapPOIActivity.this);//marker点击
				aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
		        // The location service receives the shared handler and reports to changedListener,
		        // which only updates the bottom panel text. The marker and the search below read
		        // the position from Ka360Config.shareLocation, not from this service.
		        LocationService locationService = new LocationService(AMapPOIActivity.this,handler);//开启定位
				locationService.activate(changedListener);
				//驾车路径规划
				routeSearch = new RouteSearch(AMapPOIActivity.this);
				routeSearch.setRouteSearchListener(onRouteSearchListener);
				// The own-location marker is drawn before the search starts. onPoiSearched later
				// clears the map and draws the marker again.
				drawLocalMarker();
				sendRequest();
			}
		}, 700L);
		
	}
	private LocationSource.OnLocationChangedListener changedListener = new LocationSource.OnLocationChangedListener() {
    	
    	@Override
    	public void onLocationChanged(Location location) {
    		if(location != null)
    		{
    			// Only updates that carry extras touch the UI. Their "desc" string is shown in the
    			// bottom panel and kept in location_address, which drawLocalMarker uses as the
    			// snippet of the own-location marker the next time it draws it.
    			Bundle localBundle = location.getExtras();
    			if (localBundle != null) {
    				bottom_rl.setVisibility(View.VISIBLE);
    				full_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.my_address));
    				address_tv.setText(location_address = localBundle.getString("desc"));
    			}
    		}
    	}
    };
    private RouteSearch.OnRouteSearchListener onRouteSearchListener = new RouteSearch.OnRouteSearchListener() {
    	
    	@Override
    	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
    		
    	}
    	
    	@Override
    	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
    		// The loading overlay is hidden whatever the result code, so the buttons become usable
    		// again after both success and failure.
    		load_ll.setVisibility(View.GONE);
    		// Result code 0 means success, 27 gets the network-error message, 32 gets the
    		// key-error message, and any other code is shown appended to a generic error message.
    		if(rCode == 0)
    		{
    			if(result != null && result.getPaths() != null && result.getPaths().size() > 0)
    			{
    				// Any previous route overlay is removed first, so only one route is on the map
    				// at a time.
    				if(drivingRouteOverlay != null)
    				{
    					drivingRouteOverlay.removeFromMap();
    				}
    				// Only the first path the service returns is drawn.
    				DrivePath drivePath = result.getPaths().get(0);
    				drivingRouteOverlay = new DrivingRouteOverlay(AMapPOIActivity.this, aMap, drivePath, result.getStartPos(), result.getTargetPos());
    				drivingRouteOverlay.removeFromMap();
    				drivingRouteOverlay.addToMap();
    				// When a POI search has already set lastBuilder, the camera returns to the
    				// frame of the result set plus the user, not to the route's own extent.
    				if(lastBuilder != null)
    				{
    					aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(lastBuilder.build(), padding));
    				}
    			}else {
    				Ka360Toast.toast(AMapPOIActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.sorry_no_search_about_data));
				}
    		}else if(rCode == 27)
			{
    			Ka360Toast.toast(AMapPOIActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.search_fail_review_intent_connection));
			}else if(rCode == 32)
			{
				Ka360Toast.toast(AMapPOIActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.key_test_invaild));
			}else {
				Ka360Toast.toast(AMapPOIActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.error_wait_once_code) + rCode);
			}
    	}
    	
    	@Override
    	public void onBusRouteSearched(BusRouteResult result, int rCode) {
    		
    	}
    };
    private void drawLocalMarker()
    {
    	drawLocalMarker(false, null);
    }
    /**
     * Draws the own-location marker. When isf is true, a builder is given and the map already has
     * markers on screen, it also fits the camera around those markers and the user; otherwise it
     * centres on the user at zoom 18.
     */
    private void drawLocalMarker(boolean isf, LatLngBounds.Builder builder)
    {
    	// The location icon is created once and reused on every later call.
    	if(locationBitmap == null)
    	{
    		locationBitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
    	}
    	// A new marker is added on every call. Callers rely on aMap.clear() in onPoiSearched to
    	// remove the previous one, and location_marker always points at the newest marker.
    	location_marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(locationBitmap).period(50));
    	location_marker.setPosition(new LatLng(Ka360Config.shareLocation(this).getLatitude(), Ka360Config.shareLocation(this).getLongitude()));
    	location_marker.setTitle(ResourceUtils.getStrResource(getApplicationContext(), R.string.my_address));
    	location_marker.setSnippet(location_address);
    	if(isf && builder != null && aMap.getMapScreenMarkers().size() > 0)
    	{
    		//让所有marker重新填充到视野中
    		lastBuilder = builder;
    		builder.include(location_marker.getPosition());
    		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    	}else {
    		// Centring and zooming are two separate camera moves: first to the user's position,
    		// then to zoom level 18.
    		aMap.moveCamera(CameraUpdateFactory.changeLatLng(location_marker.getPosition()));
        	aMap.moveCamera(CameraUpdateFactory.zoomTo(18f));
		}
    }
    /**
     * Starts an asynchronous keyword search for tempNames in the stored city, limited to a circle
     * around the stored coordinates. Results arrive in onPoiSearchListener.
     */
    private void sendRequest()
    {
    	PoiSearch.Query query = new PoiSearch.Query(tempNames, "", Ka360Config.shareLocation(this).getCity());
    	// Up to 1000 results are requested on page 0, so the callback reads a single page.
    	query.setPageSize(1000);
    	query.setPageNum(0);
    	PoiSearch poiSearch = new PoiSearch(this, query);
    	poiSearch.setOnPoiSearchListener(onPoiSearchListener);
    	LatLonPoint latLonPoint = new LatLonPoint(Ka360Config.shareLocation(this).getLatitude(), Ka360Config.shareLocation(this).getLongitude());
    	// The radius is given in metres. For example, a distance of "10" becomes 10.0 * 1000 =
    	// 10000 m.
    	poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, (int)(StringUtils.parseDouble(distance, 1) * 1000), true));
    	poiSearch.searchPOIAsyn();
    }
    private PoiSearch.OnPoiSearchListener onPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
		
		@Override
		public void onPoiSearched(PoiResult poiResult, int rCode) {
			// The overlay is hidden before the result code is checked, as in the route callback.
			load_ll.setVisibility(View.GONE);
			if(rCode == 0)
			{
				if(poiResult != null && poiResult.getQuery() != null)
				{
					List<PoiItem> items = poiResult.getPois();//取得第一页的poiitem
					// Results are drawn only when the list is non-empty. The return skips the
					// no-result toast, so a successful search with no items falls through to that
					// toast.
					if(items != null && items.size() >0)
					{
						// clear() removes every marker and overlay on the map, including the
						// user's marker and any drawn route. drawLocalMarker(true, builder)
						// restores the user's marker afterwards.
						aMap.clear();
						LatLngBounds.Builder builder = new LatLngBounds.Builder();
						for(PoiItem poi : items)
						{
							LatLonPoint llp = poi.getLatLonPoint();
							LatLng latLng = new LatLng(llp.getLatitude(), llp.getLongitude());
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.title(poi.getTitle());
							markerOption.snippet(poi.getSnippet());
							markerOption.position(latLng);
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.bank_marker));
							aMap.addMarker(markerOption);
							// Every POI position is added to the builder, so the later camera fit
							// covers all the results.
							builder.include(markerOption.getPosition());
						}
						drawLocalMarker(true, builder);
						return;
					}
				}
				Ka360Toast.toast(AMapPOIActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.no_search_result_update_factor));
			}else if(rCode == 27)
			{
				Ka360Toast.toast(AMapPOIActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.search_fail_review_intent_connection));
			}else if(rCode == 32)
			{
				Ka360Toast.toast(AMapPOIActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.key_test_invaild));
			}else {
				Ka360Toast.toast(AMapPOIActivity.this, ResourceUtils.getStrResource(getApplicationContext(), R.string.error_wait_once_code) + rCode);
			}
		}
		
		@Override
		public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
			
		}
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Tapping the area around the dropdown closes it and resets all three headers.
		case R.id.dialog_rl:
			hiddenDialog(4);
			break;
		case R.id.bank_btn:
			// This branch and the two after it follow the same pattern. Taps are ignored while
			// loading. If the list is open and already shows this filter, it closes. If it is open
			// on another filter, it animates out and the other list is shown in its place.
			// Otherwise this list opens.
			if (load_ll.getVisibility() != View.VISIBLE) {
				if (dialog_rl.getVisibility() == View.VISIBLE) {
					if (filterType == 0) {
						hiddenDialog(1);
					} else {
						listview.startAnimation(hiddenAnim);
						showDialogData(bankAdapter, 0, 1);
					}
				} else {
					showDialogData(bankAdapter, 0, 1);
				}
			}
			break;
		case R.id.type_btn:
			if (load_ll.getVisibility() != View.VISIBLE) {
				if (dialog_rl.getVisibility() == View.VISIBLE) {
					if (filterType == 1) {
						hiddenDialog(2);
					} else {
						listview.startAnimation(hiddenAnim);
						showDialogData(typesAdapter, 1, 2);
					}
				} else {
					showDialogData(typesAdapter, 1, 2);
				}
			}
			break;
		case R.id.distance_btn:
			if (load_ll.getVisibility() != View.VISIBLE) {
				if (dialog_rl.getVisibility() == View.VISIBLE) {
					if (filterType == 2) {
						hiddenDialog(3);
					} else {
						listview.startAnimation(hiddenAnim);
						showDialogData(distancesAdapter, 2, 3);
					}
				} else {
					showDialogData(distancesAdapter, 2, 3);
				}
			}
			
			break;
		case R.id.mylocaion_btn:
			//以自己为中心点
			if(location_marker != null && Ka360Config.shareLocation(this).getLongitude() != 0.0 && Ka360Config.shareLocation(this).getLatitude() != 0.0)
			{
				// Calling the marker handler directly highlights the user's marker and shows its
				// title and snippet in the bottom panel, just as a tap would. It also sets
				// lastSelectMarker to the user's marker, which disables the route button.
				onMarkerClick(location_marker);
				CameraPosition cp = aMap.getCameraPosition();
				// The camera moves to the user while keeping the current zoom, tilt and bearing.
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(location_marker.getPosition(), cp.zoom, cp.tilt, cp.bearing)),null);
			}
			break;
		case R.id.path_iv:
			// A route needs a selected marker other than the user's own, and no other load may be
			// in progress.
			if(load_ll.getVisibility() == View.VISIBLE || lastSelectMarker == null || lastSelectMarker == location_marker)
			{
				return;
			}
			load_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.line_palnning));
			load_ll.setVisibility(View.VISIBLE);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(convertToLatLonPoint(location_marker.getPosition()), convertToLatLonPoint(lastSelectMarker.getPosition()));
			// Driving route from the user's marker to the selected marker, with mode 0 and no
			// pass-by points, avoid areas or avoid road.
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
			routeSearch.calculateDriveRouteAsyn(query);
			break;
		case R.id.t_left:
			// The title-bar back button closes an open dropdown first and only finishes the
			// activity when no dropdown is open.
			if(dialog_rl.getVisibility() == View.VISIBLE)
			{
				hiddenDialog(4);
			}else {
				finish();
			}
			break;
		}
	}
		/** 
		* @Description: LatLng转LatLonPoint
		 */
		public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
			// Copies the latitude and longitude into the search library's point type, which the
			// route query needs.
			return new LatLonPoint(latlon.latitude, latlon.longitude);
		}
		private ListView listview;
		/**
		 * Created in onCreate and shared by all three dropdowns. hiddenAnim carries
		 * animationListener, which hides dialog_rl when the animation ends.
		 */
		private TranslateAnimation showAnim, hiddenAnim;
	
	/**
	 * 隐藏dialog，并改变图片和字体颜色
	 * 
	 * @param itemType
	 *            1.银行，2.类型，3.距离，4.全部都改变
	 */

	private void hiddenDialog(int itemType) {
		// The dropdown container is not hidden here: it stays visible until animationListener's
		// onAnimationEnd sets it to GONE. Until then the header buttons still see it as visible.
		listview.startAnimation(hiddenAnim);
		hiddenAnim.setAnimationListener(animationListener);
		switch (itemType) {
		case 1:
			iv_one.setImageResource(R.drawable.title_curr_kb);
			tv_all_bank.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 2:
			iv_two.setImageResource(R.drawable.title_curr_kb);
			tv_all_internet.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 3:
			iv_three.setImageResource(R.drawable.title_curr_kb);
			tv_mi.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 4:
			iv_one.setImageResource(R.drawable.title_curr_kb);
			iv_two.setImageResource(R.drawable.title_curr_kb);
			iv_three.setImageResource(R.drawable.title_curr_kb);
			tv_all_bank.setTextColor(getResources().getColor(R.color.word_color));
			tv_all_internet.setTextColor(getResources().getColor(R.color.word_color));
			tv_mi.setTextColor(getResources().getColor(R.color.word_color));
			break;

		}

	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			dialog_rl.setVisibility(View.GONE);
		}

	};

	/**
	 * 显示dialog，并改变图片和字体颜色
	 * 
	 * @param adapter
	 *            列表适配器
	 * @param tag
	 *            过滤器
	 * @param itemType
	 *            1.银行，2.类型，3.距离
	 */
	private void showDialogData(BaseAdapter adapter, int tag, int itemType) {
		// Records which list is open before swapping the adapter, so the next header tap and the
		// next item tap both use this filter.
		filterType = tag;
		listview.setAdapter(adapter);
		// The list height is set from its rows before the container becomes visible and slides in.
		Ka360Helper.setListViewHeightBasedOnChildren(listview);
		dialog_rl.setVisibility(View.VISIBLE);
		listview.startAnimation(showAnim);
		switch (itemType) {
		// The selected header gets the up-arrow icon and the highlight colour, and the other two
		// are reset to the normal icon and colour.
		case 1:
			iv_one.setImageResource(R.drawable.title_curr_up_kb);
			iv_two.setImageResource(R.drawable.title_curr_kb);
			iv_three.setImageResource(R.drawable.title_curr_kb);
			tv_all_bank.setTextColor(getResources().getColor(R.color.sharese));
			tv_all_internet.setTextColor(getResources().getColor(R.color.word_color));
			tv_mi.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 2:
			iv_two.setImageResource(R.drawable.title_curr_up_kb);
			iv_one.setImageResource(R.drawable.title_curr_kb);
			iv_three.setImageResource(R.drawable.title_curr_kb);
			tv_all_bank.setTextColor(getResources().getColor(R.color.word_color));
			tv_all_internet.setTextColor(getResources().getColor(R.color.sharese));
			tv_mi.setTextColor(getResources().getColor(R.color.word_color));
			break;
		case 3:
			iv_three.setImageResource(R.drawable.title_curr_up_kb);
			iv_one.setImageResource(R.drawable.title_curr_kb);
			iv_two.setImageResource(R.drawable.title_curr_kb);
			tv_all_bank.setTextColor(getResources().getColor(R.color.word_color));
			tv_all_internet.setTextColor(getResources().getColor(R.color.word_color));
			tv_mi.setTextColor(getResources().getColor(R.color.sharese));
			break;

		}

	}

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// The tapped marker becomes the route target. If it is the user's own marker, the route
		// button does nothing.
		lastSelectMarker = marker;
		List<Marker> markers = aMap.getMapScreenMarkers();
		int size = markers.size();
		// Only markers currently on screen are restyled. The user's marker always keeps its
		// location icon, even when it is the one tapped; the tapped POI gets the highlighted icon
		// and every other marker gets the plain bank icon.
		for(int i = 0; i < size; i++)
		{
			if(markers.get(i).equals(location_marker))
			{
				markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
			}else if (markers.get(i).equals(marker)) {
				markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bank_marker_h));
			}else {
				markers.get(i).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bank_marker));
			}
		}
		bottom_rl.setVisibility(View.VISIBLE);
		bottom_rl.startAnimation(detailAnim);
		full_tv.setText(marker.getTitle());
		address_tv.setText(marker.getSnippet());
		// Returning false does not consume the tap, so the map library still runs its default
		// marker-click behaviour.
		return false;
	}

		private showWindowAdapter bankAdapter;
		private PopAdapter typesAdapter;
		private PopAdapter distancesAdapter;
		
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mapView is nulled after destruction. Pending delayed runnables are removed first, since
		// they use mapView and aMap without checking whether the activity has been destroyed.
		handler.removeCallbacksAndMessages(null);
		mapView.onDestroy();
		mapView = null;	
	}
	



	/**
	 * 类型，距离适配器
	 */
	private final class PopAdapter extends BaseAdapter {
		/**
		 * One of the string arrays from resources, either the types or the distances. Each row
		 * shows one string.
		 */
		private String[] strs = null;

		private PopAdapter(String[] strs) {
			this.strs = strs;
		}

		@Override
		public int getCount() {
			return strs.length;
		}

		@Override
		public Object getItem(int position) {
			return strs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Recycled row views keep their TextView in the tag through ViewHolder, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(AMapPOIActivity.this).inflate(R.layout.item_homemenuview, null);
				viewholder.groupItem = (TextView) convertView.findViewById(R.id.textViews);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.groupItem.setText(strs[position]);
			return convertView;
		}

		private class ViewHolder {
			TextView groupItem;
		}
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// itemType tells hiddenDialog which header to reset, and it follows filterType: 0
			// gives 1, 1 gives 2, 2 gives 3.
			int itemType = 1;// 通过哪个过滤器
			switch (filterType) {
			case 0:
				itemType = 1;
				// Position 0 is the placeholder inserted in onCreate. It shows the "discount
				// banks" caption and searches with the generic bank keyword instead of a bank
				// name.
				if (position == 0) {
					tv_all_bank.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.discount_banks));
					tempNames = ResourceUtils.getStrResource(getApplicationContext(), R.string.bank_alone);
				} else {
					BankInfo bank = (BankInfo) parent.getItemAtPosition(position);
					tv_all_bank.setText(bank.getBank_name());
					tempNames = bank.getBank_name();
				}
				break;
			case 1:
				itemType = 2;
				// A type choice only changes the header label. tempNames and distance stay as they
				// are, so the search that follows uses the same keyword and radius.
				switch (position) {
				case 0:
					tv_all_internet.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.amap_internet));
					break;
				case 1:
					tv_all_internet.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.amap));
					break;
				case 2:
					tv_all_internet.setText("ATM");// atm
					break;
				}
				break;
			case 2:
				itemType = 3;
				// Positions 0 to 3 map to 6, 10, 15 and 20 km. Any other position leaves distance
				// unchanged, but the label is still taken from distances[position].
				switch (position) {
				case 0:
					distance = "6";
					break;
				case 1:
					distance = "10";
					break;
				case 2:
					distance = "15";
					break;
				case 3:
					distance = "20";
					break;
				}
				tv_mi.setText(distances[position]);
				break;
			}
			hiddenDialog(itemType);
			// The search starts 600 ms later (duration 500 + 100), after the 500 ms hide animation
			// has finished. The loading overlay is shown and the bottom panel is hidden before
			// sendRequest.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					load_tv.setText(ResourceUtils.getStrResource(getApplicationContext(), R.string.data_to_loading));
					load_ll.setVisibility(View.VISIBLE);
					bottom_rl.setVisibility(View.GONE);
					sendRequest();
				}
			}, duration + 100);
		}
	};
	/**
	 * Distance captions loaded in onCreate. They are shared by distancesAdapter and the label
	 * update in itemClickListener, so their positions must match the km mapping there.
	 */
	private String[] distances;
}
