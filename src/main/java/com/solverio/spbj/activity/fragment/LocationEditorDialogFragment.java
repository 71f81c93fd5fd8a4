/*
 * Bottom-sheet dialog for picking a place name and writing it into a CellText mark. When the view
 * is created it starts a location client; the first successful fix stores the coordinates and the
 * city code and runs a POI search. Each edit of the input field rebuilds the list with a "use the
 * typed text" row, then starts a new search bounded to 5000 m around the fix when one exists, and
 * onPoiSearched appends the results after that row. Checking a row sets the cell's content, passes
 * the cell to the TextEditor listener and dismisses the dialog. onDestroyView stops and destroys
 * the location client.
 */
package com.solverio.spbj.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.blankj.utilcode.util.PermissionUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.holder.LocationDataHolder;
import com.solverio.spbj.utils.DialogHelper;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerRadioAdapter;

import com.syvilor.library.melbebex.cell.CellText;
import com.syvilor.library.melbebex.cell.MarkFactory;

import java.util.ArrayList;
import java.util.List;

public class LocationEditorDialogFragment extends BaseBottomSheetDialogFragment implements PoiSearch.OnPoiSearchListener, AMapLocationListener {

    public static final String TAG = LocationEditorDialogFragment.class.getSimpleName();
    private EditText et_input_content;
    private InputMethodManager mInputMethodManager;
    private RecyclerView recycler_view;
    private RecyclerRadioAdapter mAdapter;
    /**
     * Cell being edited; it is read from the "extra_mark_cell" argument and returned through
     * TextEditor.onDone.
     */
    private CellText textCell;
    private PoiSearch poiSearch;
    /**
     * Latest query; onPoiSearched compares each result with it and drops replies to an earlier
     * search.
     */
    private PoiSearch.Query query;
    private PoiResult poiResult;
    /**
     * City code from the first successful fix; it stays empty until then and also serves as the
     * flag that a fix was taken.
     */
    String city;
    String content;
    LatLonPoint location;
    /**
     * Rows shown in the list; refresh clears it and loadLocation appends to it, so index 0 is the
     * typed-text row whenever the input is not empty.
     */
    List<RecyclerDataHolder> holders = new ArrayList<>();
    private TextEditor mTextEditor;
    private AMapLocationClient mLocationClient;

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Only a success code with a result for the current query is shown; a result for an older
        // query, replaced because a newer search started, and any failure code both show a "no
        // result" toast.
        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    loadLocation(poiResult.getPois());
                } else {
                    showToast("无结果", Toast.LENGTH_SHORT);
                }
            }
        } else {
            showToast("无结果", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only the first successful fix is used: once city is set, later updates are ignored, so
        // the search does not rerun on every location change.
        if (TextUtils.isEmpty(city)) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    location = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    city = aMapLocation.getCityCode();
                    startSearch();
                }
            }
        }
    }


    /**
     * Puts the cell into the arguments and shows the dialog under TAG; call
     * setOnTextEditorListener on the returned instance to receive the result.
     */
    public static LocationEditorDialogFragment show(AppCompatActivity appCompatActivity, CellText cellText) {
        Bundle args = new Bundle();
        args.putSerializable("extra_mark_cell", cellText);
        LocationEditorDialogFragment fragment = new LocationEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public static LocationEditorDialogFragment show(AppCompatActivity appCompatActivity) {
        // Without a cell, a new TEXT cell from MarkFactory is edited.
        return show(appCompatActivity, (CellText) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // If the client can't be created or started, the failure is only printed; the dialog still
        // searches by typed text, with no city and no distance bound.
        try {
            mLocationClient = new AMapLocationClient(getContext());
            //设置定位回调监听
            mLocationClient.setLocationListener(this);
            //启动定位
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        et_input_content = view.findViewById(R.id.et_input_content);
        recycler_view = view.findViewById(R.id.recycler_view);
        ((TextView) view.findViewById(R.id.pub_title_title)).setText("位置");

        mInputMethodManager = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Expects the arguments set by show(); the cell is the object later filled in and passed
        // to onDone.
        textCell = (CellText) getArguments().getSerializable("extra_mark_cell");
        recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler_view.setHasFixedSize(true);
        mAdapter = new RecyclerRadioAdapter(getContext());
        recycler_view.setAdapter(mAdapter);


        view.findViewById(R.id.pub_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before dismissing so it is not left open over the screen
                // underneath.
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dismiss();
            }
        });

        et_input_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit first resets the list to the typed-text row, then starts a fresh
                // search whose results are appended below it.
                refresh();
                startSearch();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever the request code, asks for the LOCATION permission group; a denial points the
        // user to the app settings, and a grant does nothing here.
        PermissionUtils.permission("LOCATION")
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {
                        DialogHelper.showOpenAppSettingDialog(getContext(), "注意", "您已拒绝位置权限请求！");
                    }
                })
                .request();

    }


    private void refresh() {
        content = et_input_content.getText().toString();
        holders.clear();
        if (!TextUtils.isEmpty(content)) {
            // Row 0 for non-empty input: its title is the raw text, its snippet quotes that text
            // as the location, and it carries the current location, which may still be null.
            PoiItem item = new PoiItem("", location, content, "将\"" + content + "\"作为位置");
            holders.add(createHolder(item));
        }
        // Empty input leaves the list empty until search results arrive.
        mAdapter.setDataHolders(holders);
    }


    public void setOnTextEditorListener(TextEditor textEditorListener) {
        this.mTextEditor = textEditorListener;
    }

    /**
     * onDone receives the edited cell; the inherited hide callback is called from onDismiss.
     */
    public interface TextEditor extends BaseBottomSheetDialogFragment.BottomDialogHideListener {
        void onDone(CellText textCell);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }


    private void startSearch() {
        // Builds a new query from the current text and city code and replaces the field, so
        // onPoiSearched ignores replies to earlier queries.
        query = new PoiSearch.Query(content, "", city);
        // keyWord表示搜索字符串，
        // cityCode表示POI搜索区域，（这里可以传空字符串，空字符串代表全国在全国范围内进行搜索）
        query.setPageSize(20);// 设置每页最多返回多少条poiItem
        query.setPageNum(1);//设置查询页码
        try {
            poiSearch = new PoiSearch(getContext(), query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        poiSearch.setOnPoiSearchListener(this);
        // The search is bounded to a 5000 m circle only once a fix is known; before that it runs
        // by keyword and city code alone.
        if (location != null) {
            poiSearch.setBound(new PoiSearch.SearchBound(location, 5000, true));//设置搜索区域为以location点为圆心，其周围5000米范围
        }
        // Asynchronous; the reply arrives in onPoiSearched on this fragment.
        poiSearch.searchPOIAsyn();
    }

    protected void loadLocation(List<PoiItem> locations) {
        // Appends without clearing, so the results follow whatever refresh left in holders; one
        // page holds at most 20 items.
        for (PoiItem item : locations) {
            holders.add(createHolder(item));
        }
        mAdapter.setDataHolders(holders);
    }

    private RecyclerDataHolder createHolder(PoiItem item) {
        LocationDataHolder dataHolder = new LocationDataHolder(item);
        dataHolder.setItemCallBack(new RecycleItemCallBack<PoiItem>() {
            @Override
            public void onItemCheck(int position, PoiItem data, boolean state) {
                // With non-empty input, position 0 is the typed-text row, so it sets the raw
                // input; every other row, or all rows when the input is empty, sets the POI title.
                // Example: input "cafe", checking row 0 sets "cafe", checking row 1 sets that
                // POI's title.
                if (position == 0 && !TextUtils.isEmpty(content)) {
                    textCell.setContent(content);
                } else {
                    textCell.setContent(data.getTitle());
                }
                if (mTextEditor != null) {
                    mTextEditor.onDone(textCell);
                }
                dismiss();
            }


            @Override
            public void onItemClick(int position, PoiItem poiItem, int type) {
                // A click only moves the radio selection; the cell is set when the adapter reports
                // a check.
                mAdapter.selectPosition(position);
            }
        });
        return dataHolder;
    }

    @Override
    public void onDestroyView() {
        // Stops and destroys the client and clears the field before the view goes away, so
        // onLocationChanged gets no fixes after this.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Passes the dismissal on to the listener whichever way the dialog was closed, after a
        // pick or through the back button.
        if (mTextEditor != null) {
            mTextEditor.onDismiss();
        }
    }
}
