/*
 * Lets the user pick a place name from a full-height bottom sheet. When the view is created it
 * asks for the current position; the first fix with a city stores the point and city and runs a
 * point-of-interest search. Each text edit rebuilds the list with the typed text as its first
 * entry, then starts a new search whose results are appended after it. Tapping a row sends its
 * title to the LocationChooseListener.
 */
package com.syvilor.library.photoEdit.editview.location;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fh.amap.map.utils.FhAmapLocationManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.syvilor.library.R;

import java.util.ArrayList;
import java.util.List;

public class LocationEditorDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = LocationEditorDialogFragment.class.getSimpleName();
    private Context mContext;
    private EditText et_input_content;
    private RecyclerView recycler_view;
    private InputMethodManager mInputMethodManager;
    private String city;//当前城市
    private String content;//输入地址内容
    /**
     * Null until the first fix arrives, so entries and searches made before then carry no point.
     */
    private LatLonPoint location;//当前经纬度
    private LocationListAdapter locationListAdapter;
    private LocationChooseListener locationChooseListener;
    /**
     * The adapter holds this same list object, which is cleared and refilled in place and never
     * replaced.
     */
    private List<PoiItem> poiItemList = new ArrayList<>();
    /**
     * Counts the searches started; each result callback compares its own number with this one to
     * drop stale results.
     */
    private int searchSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        FhAmapLocationManager.getInstance(getActivity()).queryCurrentLocation(new FhAmapLocationManager.OnResultCallBack() {
            @Override
            public void onSucceed(AMapLocation location) {
                // Only a non-null fix with error code 0 is used; any other fix reported here is
                // ignored without a toast.
                if (null != location && location.getErrorCode() == 0) {
                    onLocationChanged(location);
                }
            }

            @Override
            public void onFailed(int errCode, String errInfo) {
                // Error code 12 gets a fixed message; any other failure shows the errInfo text
                // from the location manager.
                if (errCode == 12)
                    Toast.makeText(getContext(), "请在设置中打开定位服务开关", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getContext(), errInfo, Toast.LENGTH_SHORT).show();
            }
        });

        et_input_content = view.findViewById(R.id.et_input_content);
        recycler_view = view.findViewById(R.id.recycler_view);
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_view.setHasFixedSize(true);
        locationListAdapter = new LocationListAdapter(getContext(), poiItemList);
        recycler_view.setAdapter(locationListAdapter);

        et_input_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Clears the list and queues a new search on every edit. Results from an earlier
            // search are ignored once a newer search has started.
            @Override
            public void afterTextChanged(Editable s) {
                refresh();
                startSearch();
            }
        });

        // The tapped row's title, including the typed-text entry, is what reaches the listener.
        locationListAdapter.setOnItemClickListener(title -> {
            if (locationChooseListener != null) {
                locationChooseListener.onDone(title);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            //设置dialog高度为全屏
            dialog.findViewById(R.id.design_bottom_sheet).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final View view = getView();
        // Posted so it runs after layout, when the measured height is known; the parent must sit
        // in a CoordinatorLayout with a BottomSheetBehavior, or the casts fail.
        view.post(() -> {
            View parent = (View) view.getParent();
            CoordinatorLayout.LayoutParams params =
                    (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
            BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
            // Example: a measured height of 1800 px and an x200 dimension of 300 px give a peek
            // height of 1500 px.
            int peekHeight = view.getMeasuredHeight() - (int) mContext.getResources().getDimension(R.dimen.x200);
            behavior.setPeekHeight(peekHeight);
            parent.setBackgroundColor(Color.WHITE);
        });
    }

    private void refresh() {
        content = et_input_content.getText().toString();
        poiItemList.clear();
        // Empty text leaves the list empty. Otherwise the typed text, with the current point,
        // becomes the first entry and stays above any search results appended later.
        if (!TextUtils.isEmpty(content)) {
            PoiItem poiItem = new PoiItem("", location, content, "将\"" + content + "\"作为位置");
            poiItemList.add(poiItem);
        }
        locationListAdapter.setPoiItemList(poiItemList);
    }

    public void onLocationChanged(AMapLocation location) {
        // The empty-city guard means only the first fix that yields a city code takes effect;
        // later fixes change nothing.
        if (TextUtils.isEmpty(city) && null != location && location.getErrorCode() == 0) {
            this.location = new LatLonPoint(location.getLatitude(), location.getLongitude());
            city = location.getCityCode();
            startSearch();
        }
    }

    private void startSearch() {
        // Example: typing "a" then "ab" starts searches 1 and 2; if result 1 arrives after search
        // 2 began, seq no longer equals searchSeq and the result is dropped.
        final int seq = ++searchSeq;
        FhAmapLocationManager.getInstance(getActivity()).startSearch(content, city, location, new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                if (rcode == AMapException.CODE_AMAP_SUCCESS && seq == searchSeq) {
                    // This local list shadows the field and holds only this search's results.
                    ArrayList<PoiItem> poiItemList = result.getPois();
                    loadLocation(poiItemList);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
    }

    private void loadLocation(List<PoiItem> poiItems) {
        // Appends rather than replaces, so the typed-text entry added by refresh stays first.
        this.poiItemList.addAll(poiItems);
        locationListAdapter.setPoiItemList(this.poiItemList);
    }

    public void setLocationChooseListener(LocationChooseListener locationChooseListener) {
        this.locationChooseListener = locationChooseListener;
    }

    public interface LocationChooseListener {
        void onDone(String title);
    }
}
