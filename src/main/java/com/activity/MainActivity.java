/*
 * Runs the app's main screen: a bottom tab bar that swaps fragments inside one container, plus the
 * handling of binary server packets and push messages. onCreate gets the fragment manager, binds
 * the views and selects tab 0. It then checks for updates, starts a startup thread, requests push
 * messages when logged in, and fetches the app config. onPacketReceived passes some commands on to
 * BookshelvesFragment or MyFragment and handles user info, push messages and message-action
 * results here. Push messages are parsed from JSON, stored per account, surfaced through the tab
 * badge and a system notification, and acknowledged with a read receipt.
 */
package com.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.advertisement.AdvertisementActivity;
import com.activity.bookInfo.BookDescActivity;
import com.activity.login.QqInfoCallback;
import com.activity.personal.MyMessageActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.bean.MsgBean;
import com.common.Constant;
import com.db.MessageSave;
import com.db.MessageSaveManager;
import com.quarevex.BookshelvesFragment;
import com.quarevex.MyFragment;
import com.quarevex.NewRankingFragment;
import com.quarevex.RecommendFragment;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.solvefen.UpdateChecker;
import com.utils.Util;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zenranex.shucheng.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the tab containers and overrides the packet and net-event callbacks of its
 * superclass; EventBus delivers MsgBean and LoginMsgBean events to the two onEventMainThread
 * methods.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Static, so one value is shared by every instance of this activity.
     */
    public static String sessionToken = "";
    public static int pushCounter = 0;
    
    private FragmentManager fragmentManager = null;
    private RecommendFragment recommendFragment = null;
    private NewRankingFragment rankingFragment = null;
    /**
     * Stays null until tab 1 is first selected or a fragment is restored in onCreate. onResume,
     * switchTab, back handling and the action-14 notification path all reach it.
     */
    public BookshelvesFragment bookshelvesFragment = null;
    private MyFragment myFragment = null;
            
    private RelativeLayout tabRecommendation = null;
    private RelativeLayout tabRanking = null;
    private RelativeLayout tabBookshelf = null;
    private RelativeLayout tabMine = null;
    
    private ImageView iconRecommendation = null;
    private ImageView iconRanking = null;
    private ImageView iconBookshelf = null;
    private ImageView iconMine = null;
    /**
     * The dot on the "mine" tab. Push handling shows it; opening tab 2 or a LoginMsgBean of type
     * 17 hides it again.
     */
    public ImageView badgeView = null;
    
    private TextView labelRecommendation = null;
    private TextView labelRanking = null;
    private TextView labelBookshelf = null;
    private TextView labelMine = null;
    private TextView labelExtra = null;
    
    /**
     * Stays -1 until the first switchTab call, then holds 0, 1 or 2; handleBackPressed compares it
     * with 1 to detect the bookshelf.
     */
    private int currentTab = -1;

    public String userAccount = "";
    public String userNickName = "";
    
    /**
     * Reused across push batches and cleared at the start of each non-empty batch, so it only ever
     * holds the latest batch.
     */
    private ArrayList<MessageSave> messages = null;
    
    /**
     * Held only while showNotification builds and posts a notification.
     */
    private PowerManager.WakeLock wakeLock = null;
    
    /**
     * Copied from the launching intent on every onResume; only the value 1 has an effect.
     */
    private int openType = 0;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // A partial wake lock keeps the CPU running but not the screen; it is created here with an
        // empty tag and acquired only in showNotification.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"");
        
        // Must be assigned before initViews, because initViews ends with switchTab, which begins a
        // transaction on this manager.
        fragmentManager = getSupportFragmentManager();
        // Each fragment is looked up under its class name as the key; a null result leaves its
        // field null, and switchTab then creates a fresh fragment when that tab is first chosen.
        if(savedInstanceState != null){
            Fragment fragment1 = fragmentManager.getFragment(savedInstanceState, RecommendFragment.class.getName());
            if(fragment1 != null){
                recommendFragment = (RecommendFragment) fragment1;
            }
            Fragment fragment2 = fragmentManager.getFragment(savedInstanceState, NewRankingFragment.class.getName());
            if(fragment2 != null){
                rankingFragment = (NewRankingFragment) fragment2;
            }
            Fragment fragment3 = fragmentManager.getFragment(savedInstanceState, BookshelvesFragment.class.getName());
            if(fragment3 != null){
                bookshelvesFragment = (BookshelvesFragment) fragment3;
            }
            Fragment fragment4 = fragmentManager.getFragment(savedInstanceState, MyFragment.class.getName());
            if(fragment4 != null){
                myFragment = (MyFragment) fragment4;
            }            
        }
        // initViews runs first, so the views and tab 0 exist before any network response can touch
        // badgeView or the fragments.
        initViews();
        initData();
        
        //check update
        UpdateChecker.getInstance().checkUpdate(this, false);
        // StartupTask runs on its own thread with a reference to this activity, so its work stays
        // off the main thread.
        new Thread(new StartupTask(this)).start();
        //get push messages
        if (Util.isLoggedIn()) {
            // Push messages are only requested for a logged-in user; the response arrives later
            // through onPacketReceived.
            requestPushMessages();
        }
        //get app config
        fetchAppConfig();
    }
    
    public void initViews(){
        tabRecommendation = (RelativeLayout) findViewById(R.id.tabRecommendation);
        tabRanking = (RelativeLayout) findViewById(R.id.tabRanking);
        tabBookshelf = (RelativeLayout) findViewById(R.id.tabBookshelf);
        tabMine = (RelativeLayout) findViewById(R.id.tabMine);
        
        iconRecommendation = (ImageView) findViewById(R.id.labelRecommendationImage);
        iconRanking = (ImageView) findViewById(R.id.labelRankingImage);
        iconBookshelf = (ImageView) findViewById(R.id.labelBookshelfImage);
        iconMine = (ImageView) findViewById(R.id.labelMineImage);
        badgeView = (ImageView) findViewById(R.id.mine_lindicator);
        
        labelRecommendation = (TextView) findViewById(R.id.labelRecommendation);
        labelRanking = (TextView) findViewById(R.id.labelRanking);
        labelBookshelf = (TextView) findViewById(R.id.labelBookshelf);
        labelMine = (TextView) findViewById(R.id.labelMine);
        labelExtra = (TextView) findViewById(R.id.labelExtra);
        
        tabRecommendation.setOnClickListener(this);
        tabRanking.setOnClickListener(this);
        tabBookshelf.setOnClickListener(this);
        tabMine.setOnClickListener(this);
        
        // Every new instance starts on tab 0; onResume may then move it to the bookshelf.
        switchTab(0, 0);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // The value comes from the intent that started the activity. A value of 1 (set by the
        // action-14 notification) selects the bookshelf and refreshes it for a logged-in user; the
        // default 0 leaves the current tab alone.
        openType = getIntent().getIntExtra("open_type", 0);
        if (openType == 1) {
            switchTab(1, 0);
            if(Util.isLoggedIn())
             {
                 bookshelvesFragment.refresh();
             }
        }
    }
    
	public void initData() {
	}
	
	@Override
    public void onPacketReceived(byte[] data, int command) {
        // Routes each incoming packet by its command number. Fragment-bound commands are dropped
        // when their fragment has not been created yet; command numbers not listed are ignored.
        if (command == 8963) {
			if (myFragment != null) {
				myFragment.handleResponse(data, command);
			}
		}else if (command == 8569
                || command == 8537
                || command == 8505
                || command == 8515) {
            // All four of these commands go to the bookshelf, which tells them apart by the
            // command it receives.
            if (bookshelvesFragment != null) {
                bookshelvesFragment.handleResponse(data, command);
            }
		}else if (command == 8193) {
            handleUserInfo(data, command);
        }else if (command == 8769) {
            handlePushMessages(data, command);
        }else if (command == 8741) {
            handleMessageAction(data, command);
        }
    }
	
	@Override
    public void onNetEvent(int command) {
        // 8962 is also the command that requestBalance sends; this event only closes the inherited
        // loading dialog.
        if (command == 8962) {
            this.loadingDialog.dismiss();
        }
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EventBus from delivering further events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks map to the index used by switchTab: recommendation 0, bookshelf 1, mine 2.
        if (v == tabRecommendation) {
            switchTab(0, 0);
        }else if(v == tabBookshelf) { 
            switchTab(1, 0);
        }else if (v == tabMine) {
            switchTab(2, 0);
        }
    }
    
    /**
     * Hides every fragment created so far, so only the one that switchTab adds or shows stays
     * visible; fragments that are still null have never been added and are skipped.
     */
    private void hideFragments(FragmentTransaction transaction){
        if(recommendFragment != null){
            transaction.hide(recommendFragment);
        }
        if(bookshelvesFragment != null){
            transaction.hide(bookshelvesFragment);
        }
        if(myFragment != null){
            transaction.hide(myFragment);
        }
        if(rankingFragment != null){
            transaction.hide(rankingFragment);
        }
    }
    
    /**
     * Puts all four icons and labels back to the unselected look; switchTab then highlights only
     * the chosen tab.
     */
    private void resetTabIcons() {
        iconRecommendation.setBackgroundResource(R.drawable.ic_tab_book_normal);
        iconRanking.setBackgroundResource(R.drawable.ic_tab_rank_normal);
        iconBookshelf.setBackgroundResource(R.drawable.ic_tab_shelf_normal);
        iconMine.setBackgroundResource(R.drawable.ic_tab_me_normal);
        
        labelRecommendation.setTextColor(getResources().getColor(R.color.color66_66_66));
        labelRanking.setTextColor(getResources().getColor(R.color.color66_66_66));
        labelBookshelf.setTextColor(getResources().getColor(R.color.color66_66_66));
        labelMine.setTextColor(getResources().getColor(R.color.color66_66_66));
    }
    
    /**
     * Builds one transaction that hides all fragments, resets the icons, adds or shows the
     * fragment for index, and commits. animatedSwitch is only read under index 0. An index outside
     * 0 to 2 hides everything and leaves currentTab unchanged.
     */
    public void switchTab(int index, int animatedSwitch) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        resetTabIcons();
        
        switch (index) {
            case 0:
                // Tab 0 highlights the recommendation icon and fills the container with the
                // NewRankingFragment instance.
                currentTab = index;
                iconRecommendation.setBackgroundResource(R.drawable.ic_tab_book_selected);
                labelRecommendation.setTextColor(getResources().getColor(R.color.theme_color));
                // On first selection the fragment is added without an animation; later selections
                // show the existing instance.
                if (rankingFragment == null) {
                    rankingFragment = new NewRankingFragment();
                    transaction.add(R.id.fragmentContent, rankingFragment);
                }else {
                    // Custom animations apply only when animatedSwitch is 1 and the fragment
                    // already exists.
                    if (animatedSwitch == 1) {
                        transaction.setCustomAnimations(
                                R.anim.activity_open_enter, R.anim.activity_exit);
                    }
                    transaction.show(rankingFragment);
                }
                // Tabs 0 and 2 both tell an existing bookshelf that it is no longer visible.
                if (bookshelvesFragment != null) {
                	bookshelvesFragment.onTabHidden();
                }
                if (Util.isLoggedIn()) {
                	LogReport.getInstance().reportEvent("action", null, "btn_recommendation", -1);
                }
                break;
                
            case 1:
                currentTab = index;
                iconBookshelf.setBackgroundResource(R.drawable.ic_tab_shelf_selected);
                labelBookshelf.setTextColor(getResources().getColor(R.color.theme_color));
                // The bookshelf is created lazily on its first selection, which is why the other
                // methods check it for null.
                if(bookshelvesFragment == null){
                	bookshelvesFragment = new BookshelvesFragment();
                    transaction.add(R.id.fragmentContent, bookshelvesFragment);
                }else{
                    transaction.show(bookshelvesFragment);
                }
                if (Util.isLoggedIn()) {
                	LogReport.getInstance().reportEvent("action", null, "btn_bookshelf", -1);
                }
                break;
                
           case 2:
                currentTab = index;
                iconMine.setBackgroundResource(R.drawable.ic_tab_me_selected);
                labelMine.setTextColor(getResources().getColor(R.color.theme_color));
                if(myFragment == null){
                    myFragment = new MyFragment();
                    transaction.add(R.id.fragmentContent, myFragment);
                }else{
                    transaction.show(myFragment);
                    // Personal info is only re-requested when MyFragment already exists, the user
                    // is logged in and the stored nickname is empty.
                    if (Util.isLoggedIn()) {
                    	String nickname = MyApplication.getInstance().userInfo.getNickName();
                        if (TextUtils.isEmpty(nickname)) {
                            requestPersonalInfo();
                        }
                    }
                }
                if (bookshelvesFragment != null) {
                	bookshelvesFragment.onTabHidden();
                }
                // Opening the "mine" tab clears the dot and records the click for the stored
                // account, so hasUnclickedMessages no longer counts these messages.
                badgeView.setVisibility(View.GONE);
                try {
                	String account = MyApplication.getInstance().preferences.getString("Account", "");
                    MessageSaveManager.getInstance().markMyBtnClicked(account);                                       
                } catch (Exception e) {
                	e.printStackTrace();
                }
                if (Util.isLoggedIn()) {
                	LogReport.getInstance().reportEvent("action", null, "btn_me", -1);
                }
                break;
                
            // Any other index still commits the hides and the icon reset, which leaves the
            // container with no visible fragment.
            default:
                break;
        }
        // Hides, adds and shows are applied together in this single commit.
        transaction.commit();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        // Does not call super, so no instance state is saved.
    }
    
    @Override
    public void onBackPressed() {
    	// Back is routed entirely through handleBackPressed; the default behaviour of finishing
    	// the activity is not invoked here.
    	handleBackPressed();
    }
    
    public void onEventMainThread(MsgBean messageBean) {
        // Only a MsgBean whose action equals "push_msg" triggers a fetch, and only for a logged-in
        // user.
        if (TextUtils.equals(messageBean.getAction(), "push_msg") && Util.isLoggedIn()) {
            requestPushMessages();
        }
    }
    
    public void onEventMainThread(LoginMsgBean messageBean) {
    	// Type 17 clears the badge just as opening tab 2 does; type 10000 runs the update check
    	// again.
    	switch (messageBean.getMsgType()) {
    	case 17:
            badgeView.setVisibility(View.GONE);
            try {
            	String account = MyApplication.getInstance().preferences.getString("Account", "");
                MessageSaveManager.getInstance().markMyBtnClicked(account);                
            } catch (Exception e) {
            	e.printStackTrace();
            }
            break;
    	
    	case 10000:
    		UpdateChecker.getInstance().checkUpdate(this, false);
            break;        
            
        default:
            break;
        }
    }
    
    /**
     * request push messages interface
     */
    public void requestPushMessages() {
        // The request has an empty payload; the server's reply is dispatched by onPacketReceived.
        BytesWriter writer = new BytesWriter();
        sendRequest(writer.toByteArray(), 8768);
    }
    
    /**
     * handle push message
     */
    public void handlePushMessages(byte[] data, int command) {
        try {
            // The packet is read in a fixed order: a version short, a count short, then per
            // message an id long, a JSON string, a read byte, a push-type byte, a send-time long
            // and a delete byte.
            BytesReader reader = new BytesReader(data);
            short protocolVersion = reader.readShort();
            // Any other command or protocol version leaves the list, badges and storage untouched.
            if (command == 8769 && protocolVersion == 20148) {
                short msgCount = reader.readShort();
                // A count of zero or a negative short means nothing is processed and no read
                // receipt is sent.
                if (msgCount > 0) {
                	String msgAccount = MyApplication.getInstance().preferences.getString("Account", "");
                	// The list is created once and cleared for every later batch before it is
                	// filled.
                	if (messages == null) {
                        messages = new ArrayList<MessageSave>();
                    }else {
                        messages.clear();
                    }
                	for (int i = 0; i < msgCount; i ++) {
                        long messageId = reader.readLong();
                        String contextInfo = reader.readString(32768);
                        int isRead = reader.readUnsignedByte();
                        int pushType = reader.readUnsignedByte();
                        long sendtime = reader.readLong();
                        int isDelete = reader.readUnsignedByte();
                        int msgAction = 0;
                        String msgContent = "";
                        String title = "";
                        String cover = "";
                        int type = 0;
                        long advertisementid = 0;
                        String url = "";
                        long bookId = 0;
                        String bookName = "";
                        String chapterlist = "";
                        // Malformed JSON throws here; the outer catch then drops the rest of the
                        // batch, so nothing from it is saved and no receipt is sent.
                        JSONObject object = new JSONObject(contextInfo);
                        if (object.has("action")) {
                        	msgAction = object.getInt("action");
                        }
                        if (object.has("content")) {
                        	msgContent = object.getString("content");
                        }
                        if (object.has("title")) {
                        	title = object.getString("title");
                        }
                        if (object.has("cover")) {
                        	cover = object.getString("cover");
                        }
                        if (object.has("type")) {
                        	type = object.getInt("type");
                        }
                        if (object.has("advertisementid")) {
                        	advertisementid = object.getLong("advertisementid");
                        }
                        if (object.has("url")) {
                        	url = object.getString("url");
                        }
                        // Book fields are only taken for actions 0, 1, 2, 3 and 14; for any other
                        // action bookId stays 0 and the name and chapter list stay empty.
                        if (msgAction == 0 || msgAction == 1 || msgAction == 2 || msgAction == 3 || msgAction == 14) {
                            if (object.has("bookid")) {
                            	bookId = object.getLong("bookid");
                            }
                            if (object.has("name")) {
                            	bookName = object.getString("name");
                            }
                            if (object.has("chapterlist")) {
                            	chapterlist = object.getString("chapterlist");
                            }
                        }
                        MessageSave message = new MessageSave();
                        message.setAccount(msgAccount);
                        message.setMsgId(messageId);
                        message.setPushType(pushType);
                        message.setSendTime(sendtime);
                        message.setContextInfo(contextInfo);
                        message.setAction(msgAction);
                        message.setIsDelete(isDelete);
                        message.setContent(msgContent);
                        message.setTitle(title);
                        message.setCover(cover);
                        message.setBookID(bookId);
                        message.setName(bookName);
                        // Actions 13 and 14 are stored as already read and already clicked, so
                        // they never raise the badges below.
                        if (msgAction == 13 || msgAction == 14) {
                        	message.setIsClickMyBtn(1);
                        	message.setIsRead(1);
                        } else{
                        	message.setIsClickMyBtn(0);
                        	message.setIsRead(isRead);
                        }
                        message.setChapterlist(chapterlist);
                        message.setAdvertisementid(advertisementid);
                        message.setUrl(url);
                        message.setType(type);
                        messages.add(message);
                	}
                	// Only the first message of the batch decides between a notification and the
                	// badges. For example, if message 0 is new with action 5, a notification is
                	// posted and both dots are shown; if it is already stored, the dots depend on
                	// the saved unclicked and unread state.
                	if (messages.size() > 0) {
                		// A first message that is already stored is treated as seen, so no
                		// notification is posted again.
                		if (MessageSaveManager.getInstance().contains(msgAccount, messages.get(0).getMsgId())) {
                            if (messages.get(0).getAction() != 14 && messages.get(0).getAction() != 13) {
                            	if (MessageSaveManager.getInstance().hasUnclickedMessages(msgAccount)) {
                            		badgeView.setVisibility(View.VISIBLE);
                                }
                            	if (MessageSaveManager.getInstance().hasUnreadMessages(msgAccount)) {
                            		if (myFragment != null) {
                                        myFragment.messageBadge.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {                        	
                        	// Runs before the save loop, so for this batch the first message still
                        	// counts as unseen.
                        	showNotification(messages);
                        	if (messages.get(0).getAction() != 14 && messages.get(0).getAction() != 13) {
                        		badgeView.setVisibility(View.VISIBLE);
                        		if (myFragment != null) {
                                    myFragment.messageBadge.setVisibility(View.VISIBLE);
                                }
                        	}
                        }
                        // Saves each message not yet stored for the account, except actions 2 and
                        // 13, which are never written to storage.
                        for (int i = 0; i < messages.size(); i++) {
							if (!MessageSaveManager.getInstance().contains(msgAccount, messages.get(i).getMsgId())
									&& messages.get(i).getAction() != 2 && messages.get(i).getAction() != 13) {
								messages.get(i).save();
							}
						}
                        // Only the first message id is acknowledged, with a chapter id of 0.
                        sendReadReceipt(messages.get(0).getMsgId(), 0);
                	}
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * show push notification
     */
    private void showNotification(ArrayList<MessageSave> list) {
    	// The CPU is held awake while the notification is built and posted, and released at the
    	// end of this method.
    	wakeLock.acquire();
    	
    	MessageSave message = list.get(0);
    	String title = "";
    	String msgContent = "";
    	
    	// Every action from 0 to 14 takes its title and content the same way; any other action
    	// posts a notification with empty title and text.
    	switch (message.getAction()) {
		case 0:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;
			
		case 1:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;
			
		case 2:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;

		case 3:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;

		case 4:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;

		case 5:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;			
			
		case 6:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;

		case 7:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;

		case 8:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;

		case 9:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;
			
		case 10:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;
			
		case 11:
			title = message.getTitle();
        	msgContent = message.getContent();
			if (Util.isLoggedIn()) {
				// Action 11 also posts a LoginMsgBean of type 16 for a logged-in user.
				EventBus.getDefault().post(new LoginMsgBean(16));
			}
			break;

		case 12:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;

		case 13:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;

		case 14:
			title = message.getTitle();
        	msgContent = message.getContent();
			break;

		default:
			break;
		}
    	
    	// The ticker and body both show the content; auto-cancel removes the notification once it
    	// is tapped.
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.mipmap.icon_launcher)
        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.mipmap.icon_launcher))
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true)
        .setTicker(msgContent).setContentTitle(title)
        .setContentText(msgContent);
	    // Uses the device's default light, vibration and sound.
	    mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
	    
	    Intent intent = null;
	    String bookId = "";
        String bookName = "";
        String bookCover = "";
        String account = "";
        long cryptoId = 0;
        int compress = 0;
        // Nothing assigns readType, so BOOK_READTYPE is always sent as 0.
        long readType = 0;
        int chapter = 0;
	    
	    // The notification target depends on the action. Action 13 opens book details for type 3
	    // and an advertisement for any other type. Actions 0 to 12 open the message list. Action
	    // 14 reopens this activity on the bookshelf. Any other action leaves intent null, and the
	    // notification then has no target.
	    if (message.getAction() == 13) {
	    	// type 3 opens a book, any other type an advertisement
	    	if (message.getType() == 3) {
	    		try {
		            JSONObject object = new JSONObject(message.getContextInfo());
		            if (object.has("url")) {
		            	String url = object.getString("url");
		            }
		            if (object.has("type")) {
		                int advertisementType = object.getInt("type");
		            }
		            if (object.has("id")) {
		            	int advertisementId = object.getInt("id");
		            }
		            if (object.has("bookid")) {
		                bookId = object.getString("bookid");
		            }
		            if (object.has("bookname")) {
		                bookName = object.getString("bookname");
		            }
		            if (object.has("bookcover")) {
		                bookCover = object.getString("bookcover");
		            }
		            if (object.has("account")) {
		                account = object.getString("account");
		            }
		            if (object.has("cryptoid")) {
		                cryptoId = object.getLong("cryptoid");
		            }
		            if (object.has("compress")) {
		                compress = object.getInt("compress");
		            }
		            if (object.has("chapter")) {
		                chapter = object.getInt("chapter");
		            }
		            if (object.has("encrypt_policy")) {
		                int encryptPolicy = object.getInt("encrypt_policy");
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
				// The intent needs FLAG_ACTIVITY_NEW_TASK because it is started from a
				// notification and built on the application context; a missing bookid leaves the
				// id empty in both the URL and the extras.
				intent = new Intent(MyApplication.getInstance(), BookDescActivity.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String webSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
	            int webPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
	            Bundle bundle = new Bundle();
	            // The details address is built from the stored WebSrv host and WebSrv_Port, with
	            // ostype=1 and Constant.testTag as pid.
	            bundle.putString("book_details", "http://" + webSrv + ":" + webPort + "/bookdetails?id=" + bookId + "&ostype=1&pid=" + Constant.testTag);
	            bundle.putString("book_id", bookId);
	            bundle.putString("bookname", bookName);
	            bundle.putString("bookcover", bookCover);
	            bundle.putString("BOOK_ACCOUNT", account);
	            bundle.putLong("BOOK_CRYPTOID", cryptoId);
	            bundle.putInt("BOOK_COMPRESS", compress);
	            bundle.putLong("BOOK_READTYPE", readType);
	            bundle.putInt("BOOK_OPEN_TYPE", 4);
	            bundle.putInt("BOOK_CHAPTER", chapter);
	            intent.putExtras(bundle);
	    	}else{
	    		intent = new Intent(MyApplication.getInstance(), AdvertisementActivity.class);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		Bundle bundle = new Bundle();
	    		bundle.putString("adUrl", message.getUrl());
	    		bundle.putInt("adType", message.getType());
	    		bundle.putString("adTitle", title);
	    		intent.putExtras(bundle);	    	
	    	}
	    }else if (message.getAction() == 1 || message.getAction() == 2 
	    		 || message.getAction() == 0 || message.getAction() == 3
	    		 || message.getAction() == 4 || message.getAction() == 5
	    		 || message.getAction() == 6 || message.getAction() == 7
	    		 || message.getAction() == 8 || message.getAction() == 9
	    		 || message.getAction() == 11 || message.getAction() == 12 
	    		 || message.getAction() == 10) {
	    	intent = new Intent(MyApplication.getInstance(), MyMessageActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    }else if (message.getAction() == 14) {
			// With SINGLE_TOP, tapping reuses this activity when it is on top; besides setting the
			// target, the bookshelf is selected right away and, for a logged-in user, refreshed.
			intent = new Intent(MyApplication.getInstance(), MainActivity.class);
			intent.putExtra("open_type", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (getClass() != null) {
				switchTab(1, 0);
				if (Util.isLoggedIn()) {
					bookshelvesFragment.refresh();
				}
			}
	    }
	    
	    if (intent != null) {
	    	// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one pending
	    	// intent whose extras are replaced by the newest; FLAG_IMMUTABLE keeps the receiver
	    	// from altering it.
	    	PendingIntent pendingIntent = PendingIntent.getActivity(
	    	        this,
	    	        0,
	    	        intent,
	    	        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	    	mBuilder.setContentIntent(pendingIntent);
	    }
	    
	    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // Always uses id 0, so each new notification replaces the previous one rather than
	    // stacking.
	    notificationManager.notify(0, mBuilder.build());
	    
	    // Paired with the acquire at the top of this method.
	    wakeLock.release();
    }
    
    /**
     * report the newest message id to the server
     */
    public void sendReadReceipt(long messageId, long chapterId) {
        // The payload is two longs, 16 bytes, in the order message id then chapter id.
        BytesWriter writer = new BytesWriter();
        writer.writeLong(messageId);
        writer.writeLong(chapterId);
        sendRequest(writer.toByteArray(), 8740);
    }
    
    /**
     * handle the server's result code, showing its message on failure
     */
    public void handleMessageAction(byte[] data, int command) {
        try {
        	BytesReader reader = new BytesReader(data);
        	// 20103 counts as success and shows nothing; any other code is shown as a toast
        	// through the application's error-message lookup.
        	int resultCode = reader.readInt();
        	if (resultCode != 20103){
        		showToast(MyApplication.getInstance().getErrorMessage(resultCode));
        	}
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * request user information
     */
    public void requestPersonalInfo() {
        BytesWriter writer = new BytesWriter();
        sendRequest(writer.toByteArray(), 8192);
    }
    
    /**
     * handle user information
     */
    public void handleUserInfo(byte[] data, int command) {
        try {
            BytesReader reader = new BytesReader(data);
            short protocolVersion = reader.readShort();
            // Fields are read in a fixed order: account, nickname, image URL, auth byte, five
            // longs, author byte and a settings long. Any change to the order shifts every later
            // field, and a different version updates nothing.
            if (command == 8193 && protocolVersion == 14017) {
            	MyApplication.getInstance().userInfo.setAccount(reader.readString(48));
            	MyApplication.getInstance().userInfo.setNickName(reader.readString(64));
            	MyApplication.getInstance().userInfo.setImgUrl(reader.readString(128));
                // Only the byte value 1 marks the user as authenticated; any other value clears
                // the flag.
                if(reader.readByte() == 1){
                	MyApplication.getInstance().userInfo.setAuthed(true);
                }else{
                	MyApplication.getInstance().userInfo.setAuthed(false);
                }
                MyApplication.getInstance().userInfo.setMoney(reader.readLong());
                MyApplication.getInstance().userInfo.setFlowers(reader.readLong());
                MyApplication.getInstance().userInfo.setThroughcard(reader.readLong());
                MyApplication.getInstance().userInfo.setIncome(reader.readLong());
                MyApplication.getInstance().userInfo.setWorks(reader.readLong());
                MyApplication.getInstance().userInfo.setIsauthor(reader.readByte());
                MyApplication.getInstance().userInfo.setSetting(reader.readLong());
                // Listeners of type 1001 learn that the shared user info has been refreshed.
                EventBus.getDefault().post(new LoginMsgBean(1001));
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * request the account's balance: coins, flowers and tickets (8963, handled by MyFragment)
     */
    public void requestBalance() {
        BytesWriter writer = new BytesWriter();
        sendRequest(writer.toByteArray(), 8962);
    }

    /**
     * Time of the last Back press that showed the exit toast; 0 at start, so the first press
     * always shows the toast.
     */
    private long lastBackTime = 0;

    /**
     * Back leaves the bookshelf's edit mode first; otherwise a second Back within two seconds
     * closes the app.
     */
    public void handleBackPressed() {
        // When the bookshelf is in edit mode, Back only leaves that mode and neither records the
        // time nor exits.
        if (currentTab == 1 && bookshelvesFragment != null && bookshelvesFragment.isEditing()) {
            bookshelvesFragment.onTabHidden();
        } else if (System.currentTimeMillis() - lastBackTime > 2000) {
            lastBackTime = System.currentTimeMillis();
            showToast("再按一次退出程序");
        } else {
            exitApp();
        }
    }

    /**
     * The bookshelf relabels its delete button after a book was selected or unselected.
     */
    public void updateButtonText() {
        // Nothing happens when the bookshelf has not been created yet.
        if (bookshelvesFragment != null) {
            bookshelvesFragment.updateButtonText();
        }
    }

    /**
     * request app config
     */
    public void fetchAppConfig() {
        String webSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
        int webPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);      
        String accoutStr = MyApplication.getInstance().preferences.getString("Account", "");
        String tokenStr = MyApplication.getInstance().preferences.getString("Token", "");
        // Runs only when both a host and a non-zero port are stored; otherwise no request is made.
        if (!TextUtils.isEmpty(webSrv) && webPort != 0){
            String url = "http://" + webSrv + ":" + webPort + "/book/single/config";
            // Posts key=app_config with five-second connect, read and write timeouts; the response
            // goes to a QqInfoCallback that holds this activity.
            OkHttpUtils.post()
            .url(url)
            .addParams("key", "app_config")
            .build().connTimeOut(5 * 1000).readTimeOut(5 * 1000).writeTimeOut(5 * 1000)
            .execute(new QqInfoCallback(this));
        }
    }
}
