/*
 * Shows today's network-wide step ranking: the signed-in user's own rank, step count and goal
 * progress at the top, and a paged list of other members below. Loading runs in a fixed order:
 * getMineWorldRank fetches the user's rank first, and only on success starts getWorldRankList for
 * page 1, because list positions are shifted around myRank. Each page of ten rows becomes
 * FocusMemberBean entries appended to myfriendslist, which the inner adapter reads directly.
 * Pulling from the end loads the next page, and the refresh icon restarts from page 1. The fields
 * currentPage, hasMoreFocus, isRefresh and isRefreshOver carry paging and refresh state between
 * the AsyncTask callbacks and the UI listeners, all on the main thread.
 */
package cn.mivetro.mysport.module.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.fxusercenter.tools.FxUserCenterInterfaceTool;
import cn.mivetro.mysport.R;
import cn.mivetro.mysport.module.chart.DrawUtils;
import cn.mivetro.mysport.pojo.BleDeviceBean;
import cn.mivetro.mysport.pojo.FocusMemberBean;
import cn.mivetro.mysport.pojo.FriendBean;
import cn.mivetro.mysport.pojo.response.GetFriendsResponese;
import cn.mivetro.mysport.pojo.response.RankResponse;
import cn.mivetro.mysport.pub.BaseActivity;
import cn.mivetro.mysport.tools.DbTools;
import cn.mivetro.mysport.tools.FastJsonUtils;
import cn.mivetro.mysport.tools.ImageLoaderUtils;
import cn.mivetro.mysport.tools.InterfaceTool;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipListView;
import com.handmark.pulltorefresh.library.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class WordRankActivity extends BaseActivity{

    @ViewInject(R.id.layout_pub_title_back)
    private View mViewBack;
    @ViewInject(R.id.layout_pub_title_content)
    private TextView mTvTitle;
    @ViewInject(R.id.world_rank_iv_refresh)
    private ImageView mIvRefresh;

    private ProgressBar mPbTarget;
    private ImageView mIvPhoto;
    private TextView mTvNickName;
    private TextView mTvRank;
    private TextView mTvRankAll;
    private TextView mTvStep;
    /**
     * Rotation played on the refresh icon from the start of the rank request until a list page
     * result arrives.
     */
    private Animation animateRotate;

    /**
     * Time of the last accepted refresh-icon click, used to ignore clicks that come within one
     * second of it.
     */
    private long lastRefreshTime;
    /**
     * The callback of getWorldRankList numbers rows from this field, not from its page argument,
     * so this field must equal the page being requested.
     */
    private int currentPage = 1;// 当前页码
    private static final int ROW = 10;// 每页大小

    /**
     * The one list shared with the adapter; rows are appended page by page and cleared only when a
     * refresh's first non-empty page arrives.
     */
    private ArrayList<FocusMemberBean> myfriendslist;
    private PullToRefreshSwipListView pullToRefreshListView;
    private MyFriendsListAdapter myFriendsListAdapter;
    /**
     * True while the last page came back full (ten rows); it decides whether a pull advances
     * currentPage and whether pull-from-end stays enabled.
     */
    private boolean hasMoreFocus = true;
    /**
     * Set by refreshFriends so the next non-empty page clears the old rows first; clearing at the
     * response rather than at the click keeps the old rows visible while loading.
     */
    private boolean isRefresh = false;
    /**
     * Starts false and becomes true once a list request finishes or the rank request fails;
     * refreshFriends ignores the button until then.
     */
    private boolean isRefreshOver;
    /**
     * The user's own rank from the server, 0 until the first rank response; list positions at or
     * after it move down by one to leave room for the user's row.
     */
    private int myRank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.init();
    }

    private void init(){
        // Order matters: views must be injected and found before initMineView uses them, and the
        // list and adapter must exist before the callbacks started by getData append rows.
        this.setContentView(R.layout.activity_world_rank);
        ViewUtils.inject(this);
        this.initTitle();
        this.initMineView();
        this.initListView();
        this.getData();
    }

    private void initTitle(){
        mTvTitle.setText("今日全网排名");
        mViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void getData(){
        this.getMineWorldRank();
    }

    private void initMineView(){
        mTvNickName = (TextView) this.findViewById(R.id.world_rank_mine_info_tv_nickName);
        mTvRank = (TextView) this.findViewById(R.id.world_rank_mine_info_tv_rank);
        mTvRankAll = (TextView) this.findViewById(R.id.world_rank_mine_info_tv_rank_all);
        mTvStep = (TextView) this.findViewById(R.id.world_rank_mine_info_tv_steps);
        mPbTarget = (ProgressBar) this.findViewById(R.id.world_rank_mine_info_pb);
        mPbTarget.setMax(100);
        mIvPhoto = (ImageView) this.findViewById(R.id.world_rank_mine_info_iv_photo);
        // Nickname and photo uri come from the user_info preferences; an empty value leaves the
        // name blank and the photo unset.
        String strNick = PreTool.getString("user_nick", "", "user_info", this);
        mTvNickName.setText(strNick);
        String strPhotoUri = PreTool.getString("user_photo_uri", "", "user_info", this);
        if(!TextUtils.isEmpty(strPhotoUri)){
            ImageLoaderUtils.getInstance(this).displayImage(strPhotoUri, mIvPhoto);
        }
        mTvRankAll.setText("");
        mIvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long theRefreshTime = System.currentTimeMillis();
                // Clicks less than 1000 ms after the last accepted one are dropped; with clicks at
                // 0, 600 and 1200 ms after a first accepted one, only the first and the one at
                // 1200 ms refresh.
                if(theRefreshTime - lastRefreshTime < 1000){
                    return;
                }
                WordRankActivity.this.lastRefreshTime = theRefreshTime;
                refreshFriends();
            }
        });
        animateRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
    }

    private void initListView() {
        myfriendslist = new ArrayList<>();
        pullToRefreshListView = (PullToRefreshSwipListView) this
                .findViewById(R.id.world_rank_pull_to_refresh_swip_ListView);
        // Pulling stays off until a full first page arrives, so page 2 can't be requested before
        // page 1 is known.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<SwipeMenuListView> refreshView) {
                        // Only advance when the previous page was full; otherwise currentPage
                        // stays and the same page is fetched again.
                        if (hasMoreFocus) {
                            currentPage += 1;
                        }
                        getWorldRankList(currentPage, false);
                    }
                });

        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setDividerHeight(DrawUtils.dip2px(this, 10));
        // The adapter gets the same ArrayList reference, so add and clear calls on myfriendslist
        // appear after notifyDataSetChanged.
        myFriendsListAdapter = new MyFriendsListAdapter(this, myfriendslist, currentPage);
        pullToRefreshListView.setAdapter(myFriendsListAdapter);
    }

    /**
     * 获取全网排名
     * @param page
     */
    private void getWorldRankList(int page, boolean showDialog){
        // The network call runs in doInBackground with the page number and page size ROW;
        // onPostExecute runs on the main thread, so it can touch views and the shared fields.
        new AsyncTask<Integer, String, String >(){

            @Override
            protected String doInBackground(Integer... params) {
                return new InterfaceTool(WordRankActivity.this).getWorldRankList(params[0], ROW);
            }

            @Override
            protected void onPostExecute(String result) {
                // A null parse result is treated as the end of the ranking: the pull ends, refresh
                // is allowed again and paging stops.
                GetFriendsResponese focusToResponses = FastJsonUtils.parseObject(result, GetFriendsResponese.class);
                // The rotation started by getMineWorldRank stops here on every outcome of the list
                // request.
                mIvRefresh.clearAnimation();
                if (focusToResponses == null) {
                    pullToRefreshListView.onRefreshComplete();
                    isRefreshOver = true;
                    hasMoreFocus = false;
                } else {
                    if (focusToResponses.isSuccess()) {
                        List<FriendBean> listFriendBean = focusToResponses.getRows();
                        if(listFriendBean != null && listFriendBean.size() > 0){
                            if (listFriendBean.size() < ROW) {
                                hasMoreFocus = false;
                            }
                            // The signed-in user's id, used to tell which side of each record is
                            // the other member.
                            String strOwnerId = PreTool.getString("id", "",
                                    "user_info", WordRankActivity.this);
                            int nOwnerId = Integer.valueOf(strOwnerId);
                            // Clearing happens only once the refreshed first page has rows, so a
                            // failed or empty refresh leaves the old list on screen.
                            if(isRefresh){
                                myfriendslist.clear();
                                isRefresh = false;
                            }

                            for(int i = 0; i < listFriendBean.size(); i ++){
                                FriendBean friendBean = listFriendBean.get(i);
                                FocusMemberBean focusMemberBeanOne = new FocusMemberBean();
                                String strMark;
                                // When nfocusMemberid is the user's own id, the row shows
                                // nmemberId with srequestMark; otherwise it shows nfocusMemberid
                                // with sbeMark.
                                int memberId = friendBean.getNfocusMemberid();
                                if(nOwnerId == memberId){
                                    strMark = friendBean.getSrequestMark();
                                    memberId = friendBean.getNmemberId();
                                }else{
                                    strMark = friendBean
                                            .getSbeMark();
                                }
                                // The name falls back from the mark to snickname, then to
                                // sidphone.
                                if (TextUtils.isEmpty(strMark)) {
                                    strMark = friendBean.getSnickname();
                                    if (TextUtils.isEmpty(strMark)) {
                                        strMark = friendBean.getSidphone();
                                    }
                                }
                                focusMemberBeanOne.setMemberId(memberId);
                                focusMemberBeanOne.setMark(strMark);
                                // Rank before the user's row is inserted: on page 2, row i=3 gives
                                // (2-1)*10+1+3 = 14.
                                int position = (currentPage -1) * ROW + 1 + i;
                                // The user's row is appended just before this member's row, so it
                                // sits at myRank in list order.
                                if(position == myRank){
                                    addMine();
                                }
                                // Rows at or after the user's rank shift down one; with myRank 3
                                // on page 1, i=2 gives 3 and becomes 4, i=3 gives 4 and becomes 5,
                                // while i=1 stays 2.
                                if(myRank <= position){
                                    position += 1;
                                }
                                focusMemberBeanOne.setPosition(position);
                                // Photo URL is the service base prefix, a slash and sphotoPath.
                                String photoUrl = FxUserCenterInterfaceTool.getBaseUrlPrefix(WordRankActivity.this)
                                        + "/" + friendBean.getSphotoPath();
                                focusMemberBeanOne.setPhotoUrl(photoUrl);
                                focusMemberBeanOne.setStep(friendBean.getNtotalSteps()+"");
                                focusMemberBeanOne.setSinalture(friendBean.getSsignature());
                                myfriendslist.add(focusMemberBeanOne);
                            }// end of for

                            // Recomputed after the loop: a full page of 10 keeps paging on, and
                            // fewer rows end it.
                            if(listFriendBean.size() < ROW){
                                hasMoreFocus = false;
                            }else{
                                hasMoreFocus = true;
                            }
                            pullToRefreshListView.onRefreshComplete();
                            pullToRefreshListView
                                    .setMode(hasMoreFocus ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
                            // After page 5 is shown pulling is turned off, so at most 50 ranked
                            // members load, plus the user's own row.
                            if(currentPage == 5){
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                            myFriendsListAdapter.notifyDataSetChanged();
                        }// end of if listFriendBean
                        else {
                            // An empty page ends the ranking: the pull ends and the rows stay.
                            pullToRefreshListView.onRefreshComplete();
                            hasMoreFocus = false;
                        }
                    } else {
                        // The server reported failure: the pull ends, the list is redrawn
                        // unchanged and paging stops.
                        pullToRefreshListView.onRefreshComplete();
                        myFriendsListAdapter.notifyDataSetChanged();
                        hasMoreFocus = false;
                    }
                    // Reached for every parsed response, so the refresh button works again
                    // afterwards.
                    isRefreshOver = true;
                }
            }

        }.execute(page);
    }

    /**
     * 获取我的全网排名信息
     */
    private void getMineWorldRank(){
        // The animation starts here and is stopped only in the callback of getWorldRankList.
        mIvRefresh.startAnimation(animateRotate);
        new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... params) {
                return new InterfaceTool(WordRankActivity.this).getMineRankInWorld();
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty or unparsable result re-enables refresh without requesting the list, so
                // the old rank and rows remain.
                if(TextUtils.isEmpty(result)){
                    isRefreshOver = true;
                }else{
                    RankResponse focusToResponses = FastJsonUtils.parseObject(result, RankResponse.class);
                    if (focusToResponses == null) {
                        isRefreshOver = true;
                    } else {
                        myRank = focusToResponses.getNrank();
                        mTvRank.setText("排名:"+myRank);
                        mTvStep.setText(focusToResponses.getNtotalSteps()+"");
                        BleDeviceBean bleDeviceBean = DbTools.getBindDevice(WordRankActivity.this);
                        // Default goal of 10000 steps, used when no device is bound or its target
                        // is 0.
                        int target = 10000;
                        if(bleDeviceBean != null && bleDeviceBean.getTarget() != 0){
                            target = bleDeviceBean.getTarget();
                        }
                        // Float division keeps the fraction: 7500 steps over 10000 gives 0.75 and
                        // progress 75, while 12000 steps gives 120, which ProgressBar clamps to
                        // its max of 100.
                        float aaa = Float.valueOf(focusToResponses.getNtotalSteps());
                        float step = aaa / target;
                        mPbTarget.setProgress((int) (100 * step));
                        // The list loads only now, after myRank is known, because row positions
                        // depend on it; currentPage is 1 here on the first load and after
                        // refreshFriends.
                        getWorldRankList(1, false);
                    }
                }
            }

        }.execute();
    }

    /**
     * Builds the user's own row from the user_info preferences and the step text already shown in
     * the header, placed at position myRank.
     */
    private void addMine(){
        FocusMemberBean focusMemberBean = new FocusMemberBean();
        focusMemberBean.setPosition(myRank);
        String uri = PreTool.getString("user_photo_uri", "", "user_info", this);
        focusMemberBean.setPhotoUrl(uri);
        String signature = PreTool.getString("user_signature", "", "user_info", this);
        focusMemberBean.setSinalture(signature);
        String nick = PreTool.getString("user_nick", "", "user_info", this);
        focusMemberBean.setMark(nick);
        focusMemberBean.setStep(mTvStep.getText().toString());
        myfriendslist.add(focusMemberBean);
    }

    /**
     * 刷新页面
     */
    private void refreshFriends(){
        // Returns until isRefreshOver has been set by a finished request.
        if(!isRefreshOver){
            return;
        }
        currentPage = 1;
        // Makes the next non-empty first page replace the list instead of adding to it.
        isRefresh = true;
        // Re-enables pulling, which a short page or the page-5 cap may have turned off.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        this.getMineWorldRank();
    }

    @Override
    public void onBack() {
        super.onBack();
    }

    /**
     * Renders the shared FocusMemberBean rows; the activity changes the list and then calls
     * notifyDataSetChanged.
     */
    class MyFriendsListAdapter extends BaseAdapter{
        private Context context;
        private int nid;
        private ArrayList<FocusMemberBean> dataToFocus;
        private ImageLoader imageLoader;
        private int currentPage;

        public MyFriendsListAdapter(Context context, ArrayList<FocusMemberBean> dataToFocus, int currentPage) {
            this.context = context;
            this.dataToFocus = dataToFocus;
            this.currentPage = currentPage;
            // Configures the process-wide ImageLoader: rounded 30 dp avatars, the default head
            // while loading or on failure, a 2 MB memory cache and MD5-named disk files.
            this.imageLoader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.ic_default_head)
                    .showImageOnFail(R.drawable.ic_default_head)
                    .displayer(new RoundedBitmapDisplayer(DrawUtils.dip2px(WordRankActivity.this, 30)))
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(WordRankActivity.this)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSize(2 * 1024 * 1024)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(config);
            // The signed-in user's id, compared with each row's memberId to spot the user's own
            // row.
            this.nid = Integer.valueOf(PreTool.getString("id", "", "user_info", context));
        }

        @Override
        public int getCount() {
            return dataToFocus.size();
        }

        @Override
        public Object getItem(int position) {
            return dataToFocus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Type 1 marks rows whose memberId equals nid; getView inflates the same layout for
            // both types.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            FocusMemberBean str = dataToFocus.get(position);
            if(str.getMemberId() == nid){
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            if(view == null){
                // A new row is inflated only when there is no recycled view to reuse.
                view = LayoutInflater.from(context).inflate(R.layout.listview_adapter_friends_item, null);
            }
            ImageView imageView = (ImageView) getViewHandle(view, R.id.iv_myfriends_userphoto);
            final TextView tvNickName = (TextView) getViewHandle(view, R.id.tv_myfriends_name);
            final TextView tvConsumeOrRank = (TextView) getViewHandle(
                    view, R.id.tv_myfriends_step);
            final TextView tvReachOrNot = (TextView) getViewHandle(view, R.id.tv_myfriends_rank);
            final TextView tvPhone = (TextView) getViewHandle(view, R.id.tv_myfriends_phone);

            FocusMemberBean focusMemberBean = dataToFocus.get(position);
            // A row with a mark shows it, unless it is the user's own row; otherwise the nickname
            // is shown, or the phone when the nickname is empty.
            if (TextUtils.isEmpty(focusMemberBean.getMark())
                    || focusMemberBean.getMemberId() == nid) {
                if (!TextUtils.isEmpty(focusMemberBean.getNickname())) {
                    tvNickName.setText(focusMemberBean.getNickname());
                } else {
                    tvNickName.setText(focusMemberBean.getPhone());
                }
            } else {
                tvNickName.setText(focusMemberBean.getMark());
            }

            // The view named phone shows the signature, set to empty text when there is none so a
            // recycled row drops the old text.
            String str = focusMemberBean.getSinalture();
            if (!TextUtils.isEmpty(str)) {
                tvPhone.setText(str);
            } else {
                tvPhone.setText("");
            }

            // A missing or empty step count shows as "0".
            if(focusMemberBean.getStep() == null
                    || focusMemberBean.getStep().equals("")){
                tvConsumeOrRank.setText("0");
            }else{
                tvConsumeOrRank.setText(focusMemberBean.getStep());
            }
            // Appending "" turns the int into text; setText with a bare int would be read as a
            // string resource id.
            tvReachOrNot.setText(focusMemberBean.getPosition()+"");
            imageLoader.displayImage(focusMemberBean.getPhotoUrl(), imageView);

            return view;
        }

        /**
         * Caches each child view as a tag on the row, keyed by its view id: the first lookup per
         * row calls findViewById, and later ones on a recycled row return the tag. A null row
         * gives null.
         */
        public View getViewHandle(View convertView, int id) {
            if (convertView == null) {
                return null;
            }

            View holder = (View) convertView.getTag(id);
            if (holder != null) {
                return holder;
            }

            holder = convertView.findViewById(id);
            convertView.setTag(id, holder);

            return holder;
        }

    }
}
