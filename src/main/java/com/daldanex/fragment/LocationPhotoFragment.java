/*
 * Shows the application's snapshot_list as a three-column grid and opens a tapped image in
 * GenericActivity, together with a list to page through. Every tap ends in toPhotoView. It builds
 * that list from content URIs or from file paths that still exist, depending on whether the tapped
 * item has a URI. A long press asks the host AlbumListActivity to enter selection mode. Broadcasts
 * switch that mode, refresh the items, or reload the list after a scan. The receiver and
 * ButterKnife bindings are set up in onCreateView and released in onDestroyView.
 */
package com.daldanex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.adapter.AlbumListAdapter;
import com.daldanex.utils.UIUtils;
import com.daldanex.view.UniversalItemDecoration;
import com.raltenia.bean.FileInfo;
import com.raltenia.rxdrone.GenericActivity;
import com.raltenia.rxdrone.MainApplication;
import com.raltenia.rxdrone.R;

import java.io.File;
import java.util.ArrayList;

public class LocationPhotoFragment extends Fragment implements View.OnClickListener, AlbumListAdapter.OnItemClickListener, IConstant{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Filled by ButterKnife.bind through the generated binder and set back to null by unbind in
     * onDestroyView.
     */
    @Bind(R.id.rv_data_list)
    RecyclerView rvDataList;

    AlbumListAdapter mAdapter;

    public static LocationPhotoFragment newInstance() {
        LocationPhotoFragment fragment = new LocationPhotoFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View childView = LayoutInflater.from(UIUtils.getContext()).inflate(tellMeLayout(), container, false);
        // Binding must come before initViews, which uses rvDataList.
        ButterKnife.bind(this, childView);
        initViews();
        initReceiver();
        return childView;
    }

    /**
     * INITIALIZE THE VIEWS
     */
    private void initViews() {
        // Three columns, and the decoration gives each item a 10dp white top gap.
        rvDataList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvDataList.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.top = UIUtils.dp2px(10);
                decoration.decorationColor = UIUtils.getColor(R.color.white);
                return decoration;
            }
        });
        // The adapter gets the shared snapshot_list itself, and onItemClick indexes that same
        // list, so grid positions match list positions while it is shown.
        mAdapter = new AlbumListAdapter(getActivity(), MainApplication.getApplication().snapshot_list, this,false,false);
        rvDataList.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAddMusic(int position) {

    }

    @Override
    public void onItemClick(int position) {
        FileInfo fileInfo =  MainApplication.getApplication().snapshot_list.get(position);
        // Items with a URI go straight to the viewer; path-based items take the else branch.
        if(fileInfo.getUri() != null){
            toPhotoView(MainApplication.getApplication().snapshot_list.get(position));
        }else{
            String path = MainApplication.getApplication().snapshot_list.get(position).getPath();
            Intent intentPic = new Intent(Intent.ACTION_VIEW);
            File file = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 适配 安卓7.0 FileUriExposureException
                intentPic.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                Uri contentUri = FileProvider.getUriForFile(MainApplication.getApplication().getApplicationContext(), UIUtils.getPackageName() + ".fileProvider", file);
                //通过FileProvider创建一个content类型的Uri(android 7.0需要这样的方法来访问共享文件)
                intentPic.setDataAndType(contentUri, "image/*");//设置Uri和类型
            } else {
                Uri uri = Uri.parse("file://" + path);
                intentPic.setDataAndType(uri, "image/*");
                intentPic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Both branches end in toPhotoView, which opens the in-app viewer rather than an
            // external app.
            toPhotoView(MainApplication.getApplication().snapshot_list.get(position));

        }

    }

    @Override
    public void onLongClick(int position) {
        ((AlbumListActivity)getActivity()).setSelectSwitchStatus(true);

    }
    public int tellMeLayout() {
        return R.layout.fragment_album;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initReceiver(){
        selectStatusReceiver = new SelectStatusReceiver();
        IntentFilter filter = new IntentFilter("com.RxDrone.SWITCH_STATUS_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CANCEL_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CHANGE_BROADCAST");
        filter.addAction("com.RxDrone.SCAN_SUCCESS_BROADCAST");
        // Registered on the activity rather than the application context; onDestroyView
        // unregisters from the same activity.
        getActivity().registerReceiver(selectStatusReceiver,filter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        getActivity().unregisterReceiver(selectStatusReceiver);
    }


    private SelectStatusReceiver selectStatusReceiver;
    private class SelectStatusReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                switch (intent.getAction()){
                    case "com.RxDrone.SWITCH_STATUS_BROADCAST":
                        mAdapter.setSelectSwitchStatus(true);
                        break;
                    case "com.RxDrone.SWITCH_CANCEL_BROADCAST":
                        mAdapter.setSelectSwitchStatus(false);
                        break;
                    case "com.RxDrone.SWITCH_CHANGE_BROADCAST":
                        mAdapter.changeNotify();
                        break;
                    // Re-reads snapshot_list from the application, so a list reassigned after a
                    // scan reaches the adapter.
                    case "com.RxDrone.SCAN_SUCCESS_BROADCAST":
                        mAdapter.setList( MainApplication.getApplication().snapshot_list);
                }
            }
        }
    }

    /**
     * Builds the viewer's page list in the same mode as the tapped item. In path mode, files
     * missing on disk are skipped, so the index counts only existing files. For example, items a,
     * b (missing) and c with c tapped give [a, c] and position 1.
     */
    private void toPhotoView(FileInfo info){
        ArrayList<String> pathList = new ArrayList<>();
        boolean isUri = false;
        String path = info.getPath();
        if(info.getUri() != null){
            path = info.getUri().toString();
            isUri = true;
            for (FileInfo data : MainApplication.getApplication().snapshot_list) {
                if (data != null) {
                    String uriPath = data.getUri().toString();
                    pathList.add(uriPath);
                }
            }
        }else{
            isUri = false;
            path = info.getPath();
            for (FileInfo data :  MainApplication.getApplication().snapshot_list) {
                if (data != null) {
                    String picPath = data.getPath();
                    if(AppUtils.checkFileExist(picPath))
                        pathList.add(picPath);
                }
            }
        }
        // If the tapped entry was skipped, indexOf returns -1, and that value is still passed on
        // when other entries exist.
        int currentPos = pathList.indexOf(path);
        if(pathList.size() > 0) {
            Intent intent = new Intent(getActivity(), GenericActivity.class);
            // GenericActivity gets fragment tag 7 plus a bundle under "key_data"; nothing is
            // started when the list is empty.
            intent.putExtra("key_fragment_tag",7);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("path_list", pathList);
            bundle.putInt("position", currentPos);
            bundle.putBoolean("uri_state",isUri);
            intent.putExtra("key_data",bundle);
            startActivity(intent);
        }
    }
}
