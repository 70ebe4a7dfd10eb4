/*
 * Shows the application's song lists in a horizontal list, plays a preview on request, and returns
 * the tapped song to the host activity as its result. isSystemMusic decides which list is shown:
 * the application's music_list or music_LocalList. Broadcasts change that choice. listSelect is
 * kept pointing at the list the adapter shows, so row positions index the right songs. Lists are
 * loaded only while storage permission is held; otherwise permission is requested, and on a grant
 * the local list is filled from a media scan. The receiver is registered when the views are built
 * and removed in onDestroyView, which also stops playback.
 */
package com.daldanex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.daldanex.adapter.LocationMusicAdapter;
import com.daldanex.bean.PlayCmd;
import com.daldanex.bean.Song;
import com.daldanex.utils.MediaScannerUtils;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.PermissionUtil;
import com.daldanex.utils.UIUtils;
import com.daldanex.view.UniversalItemDecoration;
import com.raltenia.rxdrone.MainApplication;
import com.raltenia.rxdrone.R;

import java.util.List;

public class LocationMusicFragment extends  Fragment implements  LocationMusicAdapter.OnItemClickListener , IConstant {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView rl_list;
    /**
     * listSystem and listLocal hold references to the application's lists, assigned in initData,
     * and stay null until storage permission is held.
     */
    List<Song> listSystem;
    List<Song> listSelect;
    List<Song> listLocal;
    LocationMusicAdapter mAdapter;

    MusicSwitcherReceiver switcherReceiver;

    private final int REQ_DATA_APP = 0;
    private final int REQ_DATA_LOCATION = 1;
    /**
     * Defaults to true and is later set from the "SystemMusic" extra, which also defaults to true
     * when it is absent.
     */
    private boolean isSystemMusic = true;

    public static LocationMusicFragment newInstance() {
        LocationMusicFragment fragment = new LocationMusicFragment();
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
        initViews(childView);
        return childView;
    }

    /**
     * 初始化viewer
     */
    public void initViews(View view) {
        rl_list =(RecyclerView) view.findViewById(R.id.rl_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UIUtils.getContext());
        // Songs scroll sideways, and the decoration below gives each item a 10dp right gap in the
        // given colour.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        rl_list.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.right = UIUtils.dp2px(10);
                decoration.decorationColor = UIUtils.getColor(R.color.color_1b1b1b);
                return decoration;
            }
        });
        rl_list.setLayoutManager(layoutManager);
        // listSystem is still null at this point because initData runs afterwards; the adapter
        // gets its real list through setList there.
        mAdapter = new LocationMusicAdapter(getActivity(),listSystem,this);
        rl_list.setAdapter(mAdapter);
        // mAdapter must exist before initData runs, because initData calls setList on it.
        initData();
        initReceiver();
    }

    private void initReceiver(){
        switcherReceiver = new MusicSwitcherReceiver();
        IntentFilter filter = new IntentFilter("com.RxDrone.MUSCIPLAY_BROADCAST");
        filter.addAction("com.RxDrone.CHANGE_LIST");
        filter.addAction("com.RxDrone.REFRESHDATA");
        // Registered on the application context, so the unregister in onDestroyView must use that
        // same context.
        getActivity().getApplicationContext().registerReceiver(switcherReceiver,filter);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Without permission nothing is loaded; requestPermissions sends the answer to this
        // fragment's onRequestPermissionsResult with REQUEST_STORAGE.
        if (PermissionUtil.hasSelfPermission(getActivity(), PathUtil.PERMISSIONS_STORAGE)) {
            listSystem =  MainApplication.getApplication().music_list ;
            // listSelect follows the list on screen, so onItem and play index the list shown.
            listSelect = listSystem;
            listLocal = MainApplication.getApplication().music_LocalList;
            if(isSystemMusic){
                mAdapter.setList(listSystem);
            }else{
                mAdapter.setList(listLocal);
                listSelect = listLocal;
            }
            rl_list.invalidate();
        }else{
            requestPermissions(PathUtil.PERMISSIONS_STORAGE,
                    REQUEST_STORAGE);
        }
    }

    /**
     * The request code that onRequestPermissionsResult matches; answers carrying any other code
     * fall through the switch and are ignored.
     */
    public final int REQUEST_STORAGE = 501;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, the local list is rebuilt with a fresh media scan and shown,
                    // and listSelect points at it.
                    listLocal = MediaScannerUtils.getInstance(getActivity().getApplicationContext()).getMusicData(getActivity());
                    // The scanned result is assigned only to this fragment's listLocal; the
                    // application's music_LocalList is not reassigned here.
                    mAdapter.setList(listLocal);
                    listSelect = listLocal;
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
    /**
     * Stops any preview, puts the song at this position of listSelect into the "data" extra with
     * RESULT_OK, and closes the host activity.
     */
    @Override
    public void onItem(int position) {
        MusicControlUtils.getInstance().cmd_stop(getActivity());
        Intent intent = new Intent();
        intent.putExtra("data",listSelect.get(position));
        getActivity().setResult(Activity.RESULT_OK , intent);
        getActivity().finish();
    }

    @Override
    public void play(int position) {
        // Plays only when the list exists and the index is in range; for example, with 5 songs,
        // position 5 does nothing and position 4 plays the last song's path.
        if(listSelect != null && position < listSelect.size()){
            MusicControlUtils.getInstance().cmd_start(getActivity(), listSelect.get(position).path);
        }
    }

    @Override
    public void stop(int position) {
        // The position is not used; every stop call stops whatever MusicControlUtils is playing.
        MusicControlUtils.getInstance().cmd_stop(getActivity());
    }

    protected int tellMeLayout() {
        return R.layout.fragment_locationmusic;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getView is null before onCreateView has returned, so the visibility switch is skipped
        // until a view exists.
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here keeps a preview from outliving the list; the unregister pairs with the
        // registration made in initViews on each view creation.
        MusicControlUtils.getInstance().cmd_stop(getActivity());
        getActivity().getApplicationContext().unregisterReceiver(switcherReceiver);
    }

    public class MusicSwitcherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                switch (intent.getAction()){
                    case "com.RxDrone.REFRESHDATA":
                        // Reloads through initData, then applies the list choice. If permission is
                        // missing, initData only requests it, and the adapter is set from whatever
                        // lists were held before.
                        isSystemMusic = intent.getBooleanExtra("SystemMusic",true);
                        initData();
                        if(isSystemMusic){
                            mAdapter.setList(listSystem);
                            listSelect =listSystem;
                        }else{
                            mAdapter.setList(listLocal);
                            listSelect =listLocal;
                        }
                        break;
                    // Switches lists without reloading, using whatever listSystem and listLocal
                    // last held.
                    case "com.RxDrone.CHANGE_LIST":
                        isSystemMusic = intent.getBooleanExtra("SystemMusic",true);
                        if(isSystemMusic){
                            mAdapter.setList(listSystem);
                            listSelect =listSystem;
                        }else{
                            mAdapter.setList(listLocal);
                            listSelect =listLocal;
                        }
                        break;
                    case "com.RxDrone.MUSCIPLAY_BROADCAST":
                        // Only the start_raw command is handled, and it clears the adapter's
                        // selected state; any other command value is ignored.
                        PlayCmd.Type cmd = (PlayCmd.Type)intent.getSerializableExtra("CMD");
                        switch (cmd){
                            case start_raw:
                                mAdapter.setSelectedState(false);
                                break;
                        }
                        break;
                }
            }
        }
    }
}
