/*
 * Shows the signed-in account's messages, which arrive in binary server packets. initViews wires
 * the list, pull-to-refresh and listeners, then sends a type 8742 request. A type 8743 reply is
 * read as a total count and triggers a page request. Each type 8737 reply appends parsed
 * MessageSave rows to messages and sends message 0 to MessageHandler. Clearing goes through a
 * confirm dialog, and a type 8759 reply with a success status empties the list.
 */
package com.activity.personal;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.adapter.MyMessageAdapter;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.db.MessageSave;
import com.db.MessageSaveManager;
import com.quarevex.CustomPtrHeader;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.widget.iosdialog.AlertDialog;
import com.zenranex.shucheng.R;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener{
	public TextView titleView=null;
	public RelativeLayout backButton=null;
	public RelativeLayout clearButton=null;
	public LinearLayout emptyLayout=null;
	private ListView hiddenListView=null;
	ListView messageListView=null;
	private PtrFrameLayout ptrLayout=null;
	
	private TextView clearLabel=null;
	
	/**
	 * This is the same list handed to MyMessageAdapter. handleMessageListResponse appends to it,
	 * handleClearResponse empties it, and updateEmptyState picks the visible layout from its size.
	 */
	List<MessageSave> messages=new ArrayList<MessageSave>();
	MyMessageAdapter adapter=null;
	
	/**
	 * Read from preferences in initViews, with the empty string when nothing is stored, and
	 * stamped onto every parsed message.
	 */
	private String account="";
	private int totalCount=0;
	/**
	 * Set to the total count when the first page is requested, then lowered by 10 after each
	 * successful list reply. For example, a total of 25 gives 25, then 15.
	 */
	int pageOffset=0;
	
	View footerView=null;
	int pageSize=20;
	int prefetchThreshold=5;
	boolean hasMore=true;
	
	/**
	 * Receives this activity. Message 0 is sent after every list reply and when the count reply
	 * reports no messages.
	 */
	private Handler handler=new MessageHandler(this);
	
	private LayoutInflater inflater=null;
	private View popupView=null;
	PopupWindow popupWindow=null;
	private TextView popupTitle=null;
	private TextView popupMessage=null;
	private LinearLayout popupConfirmButton=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_message);
		initViews();
	}
	
	public void initViews()
	{
		titleView=(TextView) findViewById(R.id.title_text);
		backButton=(RelativeLayout) findViewById(R.id.back_layout);
		clearButton=(RelativeLayout) findViewById(R.id.message_clear_layout);
		emptyLayout=(LinearLayout) findViewById(R.id.message_empty_layout);
		ptrLayout=(PtrFrameLayout) findViewById(R.id.message_ptr_layout);
		hiddenListView=(ListView) findViewById(R.id.list_view);
		messageListView=(ListView) findViewById(R.id.message_list);
		clearLabel=(TextView) findViewById(R.id.message_clear_text);
		
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		titleView.setText("我的消息");
		
		messageListView.setVisibility(View.VISIBLE);
		ptrLayout.setVisibility(View.VISIBLE);
		hiddenListView.setVisibility(View.GONE);
		
		// Looks up the same PtrFrameLayout as ptrLayout. The header closes over one second and is
		// registered both as the header view and as a UI handler, so it receives pull and refresh
		// state changes. MessageRefreshHandler decides what a refresh does.
		PtrFrameLayout frame=(PtrFrameLayout) findViewById(R.id.message_ptr_layout);
		final CustomPtrHeader header=new CustomPtrHeader(this);
		 frame.setDurationToCloseHeader(1000);
		 frame.setHeaderView(header);
		 frame.addPtrUIHandler(header);
		 frame.setPtrHandler(new MessageRefreshHandler(this, frame));
		
		// Falls back to an empty account. A failure in initForAccount is only logged, and setup
		// continues.
		account=MyApplication.getInstance().preferences.getString("Account","");
		try 
		{
			MessageSaveManager.getInstance().initForAccount(account);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// The footer is added before setAdapter and removed right after. On older ListView
		// versions a footer could only be added before the adapter was set, and adding one first
		// makes the list wrap the adapter so later addFooterView calls work.
		footerView=getLayoutInflater().inflate(R.layout.list_footer_loading, null);
		messageListView.addFooterView(footerView, null, false);
		adapter=new MyMessageAdapter(this, messages);
		messageListView.setAdapter(adapter);
		messageListView.removeFooterView(footerView);
		
		messageListView.setOnScrollListener(new MessageScrollListener(this));
		messageListView.setOnItemClickListener(new MessageItemClickListener(this));
		
		// messages is still empty here, so the empty layout shows until replies arrive. The
		// request then starts the count, page and list chain.
		updateEmptyState();
		requestMessages();
		
		EventBus.getDefault().post((new LoginMsgBean(17)));
	}
	
	/**
	 * Call after any change to messages. The clear label is enabled only while at least one
	 * message is held.
	 */
	public void updateEmptyState()
	{
		if(messages.size()>0)
		{
			emptyLayout.setVisibility(View.GONE);
			messageListView.setVisibility(View.VISIBLE);
			clearLabel.setEnabled(true);
		}
		else
		{
			emptyLayout.setVisibility(View.VISIBLE);
			messageListView.setVisibility(View.GONE);
			clearLabel.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v==backButton)
			finish();
		else if(v==clearButton)
		{
			// With no messages, tapping clear shows no dialog.
			if(messages.size()>0)
				showClearDialog();
		}
	}
	
	public void showClearDialog()
	{
		// Both button listeners receive this activity so they can act on the user's choice.
		new AlertDialog(MyMessageActivity.this)
		.builder()
		.setMsg("是否清空我的消息?")
        .setPositiveButton("确定", new ClearConfirmListener(this)
		)
        .setNegativeButton("取消", new ClearCancelListener(this)
		).setCancelable(false).show();
	}
	
	/**
	 * Routes replies by message type: 8737 to the list parser, 8759 to the clear handler and 8743
	 * to the count handler, while other types are ignored. Each handler builds its own reader and
	 * catches its own errors. The finally block dismisses loadingDialog even when parsing fails.
	 */
	@Override
	public void onPacketReceived(byte[] responseData, int messagetype) 
	{
		try 
		{
			BytesReader reader=new BytesReader(responseData);	
			if(messagetype == 8737)
				handleMessageListResponse(responseData,messagetype);
			else if(messagetype == 8759)
				handleClearResponse(responseData,messagetype);
			else if(messagetype==8743)
				handleCountResponse(responseData, messagetype);	
			
			reader.close();	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			loadingDialog.dismiss();
		}
	}

	/**
	 * Empty, so the non-success codes the handlers pass here have no visible effect on this
	 * screen.
	 */
	@Override
	public void onNetEvent(int cmd) 
	{
		
	}
	
	/**
	 * Sends an empty body. Paging continues only when a type 8743 reply reaches
	 * handleCountResponse.
	 */
	public void requestMessages()
	{
		sendRequest(new BytesWriter().toByteArray(), 8742);
	}
	
	
	/**
	 * Reads a status int, and on 20107 a total count. A total of 25 sets offset to 15 and
	 * pageOffset to 25, then calls sendPageRequest(25, 15). A total of 7 makes 7 - 10 negative, so
	 * offset becomes 0. A total of zero or less skips the request and only signals the handler.
	 * Any other status goes through getReturnCode to onNetEvent.
	 */
	public void handleCountResponse(byte[] responseData, int messagetype)
	{
		try 
		{
			BytesReader reader=new BytesReader(responseData);
			int code=reader.readInt();
			if(code==20107)
			{
				totalCount=reader.readInt();
				if(totalCount>0)
				{
					int offset=totalCount;
					if(totalCount-10<=0)
						offset=0;
					else
						offset=totalCount-10;
					
					pageOffset=totalCount;
					sendPageRequest(totalCount,offset);
				}
				else
				{
					handler.sendEmptyMessage(0);
				}
			}
			else
			{
				int returnCode=MyApplication.getInstance().getReturnCode(code);
				onNetEvent(returnCode);
			}
			if(reader!=null)
				reader.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes count, then offset, as two longs in that order under type 8736. The int arguments
	 * from handleCountResponse widen to long.
	 */
	public void sendPageRequest(long count,long offset)
	{
		BytesWriter writer=new BytesWriter();
		writer.writeLong(count);
		writer.writeLong(offset);
		sendRequest(writer.toByteArray(),8736);
	}
	
	/**
	 * On status 20099 it reads a record count. For each record it reads id, JSON content string,
	 * read flag, push type, send time and delete flag, in that order, and the order must match the
	 * packet layout. An exception inside one record is logged and the loop moves on to the next.
	 */
	public void handleMessageListResponse(byte[] responseData, int messagetype)
	{
		try 
		{
			BytesReader reader=new BytesReader(responseData);
			int code=reader.readInt();
			if(code==20099)
			{
				int count=reader.readInt();
				for(int index=0; index<count; index++)
				{
					try 
					{
						long msgid=reader.readLong();
						String content=reader.readString(32768);
						int isRead=reader.readByte();
						int pushtype=reader.readByte();
						long senttime=reader.readLong();
						int isDelete=reader.readByte();
						int pushaction=0;
						String info="";
						String title="";
						String cover="";
						long bookid=0;
						String bookname="";
						String chapterlist="";
						long advertisementid=0;
						String url="";
						int type=0;
						
						// Optional JSON keys keep their defaults of 0 or the empty string when
						// absent, and the raw JSON is also kept in ContextInfo.
						JSONObject jobject=new JSONObject(content);
						if(jobject.has("action"))
							pushaction=jobject.getInt("action");
						
						if(jobject.has("content"))
							info=jobject.getString("content");
						
						if(jobject.has("title"))
							title=jobject.getString("title");
						
						if(jobject.has("cover"))
							cover=jobject.getString("cover");
						
						if(jobject.has("type"))
							type=jobject.getInt("type");
						
						if(jobject.has("advertisementid"))
							advertisementid=jobject.getLong("advertisementid");
						
						if(jobject.has("url"))
							url=jobject.getString("url");
						
						// Book fields are read only for actions 0 to 3. For any other action,
						// bookid stays 0 and name and chapterlist stay empty.
						if(pushaction==0||pushaction==1||pushaction==2||pushaction==3)
						{
							if(jobject.has("bookid"))
								bookid=jobject.getLong("bookid");
							
							if(jobject.has("name"))
								bookname=jobject.getString("name");
							
							if(jobject.has("chapterlist"))
								chapterlist=jobject.getString("chapterlist");
						}
						
						MessageSave msg=new MessageSave();
						msg.setAccount(account);
						msg.setMsgId(msgid);
						msg.setPushType(pushtype);
						msg.setSendTime(senttime);
						msg.setContextInfo(content);
						msg.setIsRead(isRead);
						msg.setAction(pushaction);
						msg.setIsDelete(isDelete);
						msg.setContent(info);
						msg.setTitle(title);
						msg.setCover(cover);
						msg.setBookID(bookid);
						msg.setName(bookname);
						// Every new row starts with IsClickMyBtn at 0.
						msg.setIsClickMyBtn(0);
						msg.setChapterlist(chapterlist);
						msg.setAdvertisementid(advertisementid);
						msg.setUrl(url);
						msg.setType(type);
						
						// Appended to the end of the shared list. No notifyDataSetChanged call is
						// made here; the finally block then sends message 0 to the handler.
						messages.add(msg);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
				// Moves the paging offset back by 10 after each successful page, whatever the
				// record count was.
				pageOffset-=10;
			}
			else
			{
				int returnCode=MyApplication.getInstance().getReturnCode(code);
				onNetEvent(returnCode);
			}
			if(reader!=null)
				reader.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs after a success, an error status or an exception alike, so the handler is
			// signalled once per list reply.
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Writes time, then offset, as two longs under message type 8758.
	 */
	public void sendMarkReadRequest(long time,long offset)
	{
		BytesWriter writer=new BytesWriter();
		writer.writeLong(time);
		writer.writeLong(offset);
		sendRequest(writer.toByteArray(), 8758);
	}
	
	/**
	 * On status 20143 it empties the shared list, refreshes the adapter and switches to the empty
	 * layout. Other statuses go to onNetEvent and leave the list as it is.
	 */
	public void handleClearResponse(byte[] responseData, int messagetype)
	{
		try 
		{
			BytesReader reader=new BytesReader(responseData);
			int code=reader.readInt();
			if(code==20143)
			{
				if(messages!=null)
				{
					messages.clear();
					adapter.notifyDataSetChanged();
					updateEmptyState();
				}
			}
			else
			{
				int returnCode=MyApplication.getInstance().getReturnCode(code);
				onNetEvent(returnCode);
			}
			if(reader!=null)
				reader.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates a fresh full-screen popup on each call, fills in the title and text, and shows it
	 * at the top-left of message_root. The key, touch and confirm listeners each receive this
	 * activity. The view is made focusable in touch mode so its key listener can get key events
	 * such as back.
	 */
	public void showPopup(String title,String info)
	{
		inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView=inflater.inflate(R.layout.popup_message, null);
		popupView.setFocusable(true); 
		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(new PopupViewKeyListener(this));
		
		RelativeLayout layout=(RelativeLayout) popupView.findViewById(R.id.popup_root);
		layout.setOnTouchListener(new PopupTouchListener(this));
		layout.setOnKeyListener(new PopupLayoutKeyListener(this));
		
		popupTitle=(TextView) popupView.findViewById(R.id.popup_title);
		popupMessage=(TextView) popupView.findViewById(R.id.popup_message);
		popupConfirmButton=(LinearLayout) popupView.findViewById(R.id.popup_message_ok);
		popupConfirmButton.setOnClickListener(new PopupConfirmListener(this));
		popupTitle.setText(title);
		popupMessage.setText(info);
		
		popupWindow=new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// Lets the popup take focus from the activity, so key events reach the popup's views
		// instead of the screen behind it.
		popupWindow.setFocusable(true);
	    popupWindow.showAtLocation((View) findViewById(R.id.message_root),Gravity.TOP|Gravity.LEFT, 0, 0);
	}
}
