/*
 * Shows a loading screen with a percentage bar while one book is made ready, then opens
 * ReadStoryActivity with that book's details. For non-platform packages it loads a book named in
 * string resources on a worker thread. For the platform package, each response handler sends the
 * next request: book detail, crypto key, read record, style, then the book bytes. Those bytes are
 * decrypted on loadThread. State passes through the BookPreRead singleton (bookDetail, bookPrice,
 * activityInfo) and BookStyleRead.styleLoaded. Any failure posts message 1000, and MyHandler then
 * finishes the activity.
 */
package com.activity.bookInfo;

import com.zenranex.shucheng.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.read.ReadStoryActivity;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.book.BookManager;
import com.book.BookPreRead;
import com.book.BookUtil;
import com.book.data.BookStyleJson;
import com.book.data.BookStyleRead;
import com.book.info.BookDetail;
import com.book.info.BookPrice;
import com.common.BookInfoConstant;
import com.common.Constant;
import com.common.Constant.PackageType;
import com.db.BookRecord;
import com.db.MiInfoManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.utils.BookRequest;
import com.utils.DbUtil;
import com.utils.DensityUtil;
import com.utils.FileUtil;
import com.utils.LogUtil;
import com.utils.Util;
import com.widget.iosdialog.AlertDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.RSAHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PreReadStoryActivity extends BaseActivity {

	/**
	 * Views looked up in initViews; the response handlers write progress and author text into
	 * them, so initViews must run before any request is sent.
	 */
	public ProgressBar progressBar = null;
	public TextView authorView = null;
	public TextView bookNameView = null;
	public TextView progressTextView = null;

	/**
	 * Progress checkpoints in percent: progressInit at start, progressCached while a crypto key is
	 * still needed, progressDetail once the detail (and key, if any) is in hand.
	 */
	public final int progressInit = 10;
	public final int progressCached = 20;
	public final int progressRemote = 30;
	public final int progressDetail = 50;

	public final int progressMax = 100;
	/**
	 * Delay in milliseconds before PreReadStartTask or PreReadResumeTask runs after detail or key
	 * arrives.
	 */
	public final int delayMillis = 500;

	/**
	 * Read from the "book_id" extra, 0 if absent; replaced by BookInfoConstant.BOOK_ID for
	 * non-platform packages. It is sent in every record request and compared with the id in record
	 * replies.
	 */
	public long bookId = 0l;
	public String bookName = "";

	/**
	 * chapter is passed through unchanged to ReadStoryActivity. readType 0 fetches book detail
	 * first; readType 1 uses the detail already held in BookPreRead and opens the book through
	 * requestOpenBook.
	 */
	public int chapter = 0;
	public int readType = 0;

	/**
	 * Key for all DbUtil record lookups. Set in initViews, then replaced in loadBookContent by a
	 * preference value for open-login or Mi channels.
	 */
	public String account = null;

	/**
	 * Set by onDestroy and onBackPressed; openReadStory and gotoReadStory test it so the reader is
	 * not started after the user has left.
	 */
	public boolean isDestroyed = false;

	/**
	 * Thread running PreReadDecryptTask, started in startDecodeThread; onDestroy interrupts it and
	 * gotoReadStory requires it to be non-null and not interrupted.
	 */
	public Thread loadThread = null;

	/**
	 * Posted on the main thread by startDecodeThread when decryption begins.
	 */
	private Runnable progressRunnable = new PreReadProgressTicker(this);

	/**
	 * Posted by loadBookContent before the non-platform load thread starts.
	 */
	private Runnable statusRunnable = new PreReadFastProgressTicker(this);

	/**
	 * Receives message 1000 from every failure path; holds the activity only weakly.
	 */
	public final MyHandler handler = new MyHandler(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the four intent extras before initViews, because initViews shows bookName. Then
		// picks the loading route; share reward is sent separately whenever the user is logged in.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_read_story);
		bookId = getIntent().getLongExtra("book_id", 0);
		bookName = getIntent().getStringExtra("bookname");
		chapter = getIntent().getIntExtra("BOOK_CHAPTER", 0);
		readType = getIntent().getIntExtra("BOOK_READTYPE", 0);
		initViews();
		// Non-platform route. On open-login channels, handleBookPrice always calls
		// requestReadRecord, and handleReadRecord continues to loadBookContent. Other channels
		// fill activityInfo with local defaults and load the content at once.
		if (Constant.packageType != PackageType.PLATFORM) {
			authorView.setVisibility(View.VISIBLE);
			authorView.setText(getResources().getString(R.string.str_author));
			progressBar.setProgress(0);
			progressTextView.setText(progressBar.getProgress() + " %");
			BookStyleRead.getInstance().styleLoaded = false;
			if (Util.isOpenLoginChannel()) {
				bookId = BookInfoConstant.BOOK_ID;
				requestBookPrice(bookId);
			} else {
				fillMoneyDefaults(BookInfoConstant.BOOK_ID);
				loadBookContent();
			}
		} else {
			// Platform route. Any readType other than 0 or 1 starts no loading step, so the screen
			// waits with the bar at progressInit.
			if (readType == 0) {
				requestBookDetail(bookId);
			} else if (readType == 1) {
				// bookDetail must already be set here, since it is read without a fetch. A
				// cryptoId of 0 means no key request is needed, so the bar jumps to
				// progressDetail.
				if (BookPreRead.getInstance().bookDetail.cryptoId == 0) {
					progressBar.setProgress(progressDetail);
					progressTextView.setText(progressBar.getProgress() + " %");
					// Logged-in users sync the read record first; handleReadRecord or
					// handleRecordSave then requests the style or loads the content. Guests go
					// straight to style or content.
					if (Util.isLoggedIn()) {
						requestReadRecord();
					} else {
						if (!TextUtils.isEmpty(BookPreRead.getInstance().bookDetail.style)) {
							requestBookStyle(BookPreRead.getInstance().bookDetail.style);
						} else {
							BookStyleRead.getInstance().styleLoaded = false;
							loadBookContent();
						}
					}
				} else {
					progressBar.setProgress(progressCached);
					progressTextView.setText(progressBar.getProgress() + " %");
					requestCryptoKey(BookPreRead.getInstance().bookDetail.cryptoId);
				}
			}
		}
		if (Util.isLoggedIn()) {
			sendShareReward();
		}
	}

	/**
	 * Sets the bar to progressInit and keeps the account from BookUtil. Later steps may replace
	 * that account per channel.
	 */
	public void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		authorView = (TextView) findViewById(R.id.tv_author);
		authorView.setVisibility(View.INVISIBLE);
		bookNameView = (TextView) findViewById(R.id.tv_bookname);
		progressTextView = (TextView) findViewById(R.id.tv_progress);

		bookNameView.setText(bookName);

		progressBar.setProgress(progressInit);
		progressTextView.setText(progressBar.getProgress() + " %");
		account = BookUtil.getAccount();
	}

	@Override
	public void onDestroy() {
		// Marks the screen destroyed before interrupting loadThread, so a decode finishing
		// afterwards sees isDestroyed and does not start the reader.
		super.onDestroy();
		isDestroyed = true;
		LogUtil.log("onDestroy isDestory:" + isDestroyed);
		if (loadThread != null) {
			loadThread.interrupt();
			loadThread = null;
		}
		// A null token removes every pending runnable and message, including queued 1000 messages
		// and the delayed start, resume and finish-progress tasks.
		handler.removeCallbacksAndMessages(null);
	}

	// Dispatches server responses by command id
	@Override
	public void onPacketReceived(byte[] array, int flag_msg) {
		// Each id here is one above the id a request method sends with. For example,
		// requestBookDetail sends 8536 and handleBookDetail takes 8537. Likewise 8505/8504 key,
		// 8515/8514 file, 8551/8550 record, 8583/8582 fetch, 8585/8584 upload, 8711/8710 open,
		// 8517/8516 share reward and 8569/8568 price.
		if (flag_msg == 8537) {
			handleBookDetail(array, flag_msg);
		} else if (flag_msg == 8505) {
			handleCryptoKey(array, flag_msg);
		} else if (flag_msg == 8515) {
			handleBookFile(array, flag_msg);
		} else if (flag_msg == 8551) {
			handleReadRecord(array, flag_msg);
		} else if (flag_msg == 8583) {
			handleRecordSave(array, flag_msg);
		} else if (flag_msg == 8585) {
			handleRecordUpdate(array, flag_msg);
		} else if (flag_msg == 8711) {
			handleOpenBook(array, flag_msg);
		} else if (flag_msg == 8517) {
			handleActivityInfo(array, flag_msg);
		} else if (flag_msg == 8569) {
			handleBookPrice(array, flag_msg);
		}
	}

	@Override
	public void onNetEvent(final int flag_msg) {
		// The ids here are the request ids themselves. Events for detail, key, file, open, record
		// and record fetch finish the screen through message 1000. An event for the price request
		// 8568 still proceeds to requestReadRecord, as handleBookPrice's finally block does.
		if (flag_msg == 8536) {
			handler.sendEmptyMessage(1000);
		} else if (flag_msg == 8504) {
			handler.sendEmptyMessage(1000);
		} else if (flag_msg == 8514
				|| flag_msg == 8710) {
			handler.sendEmptyMessage(1000);
		} else if (flag_msg == 8550) {
			handler.sendEmptyMessage(1000);
		} else if (flag_msg == 8582) {
			handler.sendEmptyMessage(1000);
		} else if (flag_msg == 8568) {
			requestReadRecord();
		}
	}

	/**
	 * Payload is a zero long followed by the key "share_reward" padded into a 64-byte field. The
	 * 8517 reply goes to handleActivityInfo.
	 */
	public void sendShareReward() {
		BytesWriter writer = new BytesWriter();
		System.currentTimeMillis();
		writer.writeLong(0L);
		writer.writeString("share_reward", 64);
		sendRequest(writer.toByteArray(),
				8516);
	}

	/**
	 * On status 20060 it reads a long, a 64-byte key and a 1024-byte JSON text, then copies nine
	 * counters into activityInfo. If one JSON key is missing, getLong/getInt throws at that field:
	 * the fields before it are already set and the later ones keep their old values.
	 */
	public void handleActivityInfo(byte[] array, int status) {
		try {
			BytesReader reader = new BytesReader(array);
			int ret = reader.readUnsignedShort();
			if (ret == 20060) {
				//成功
				long rand = reader.readLong();
				String key = reader.readString(64);
				String content = reader.readString(1024);
				LogUtil.log("key:" + key);
				LogUtil.log("content:" + content);
				try {
					JSONObject obj = new JSONObject(content);
					BookPreRead.getInstance().activityInfo.money = obj.getLong("money");
					BookPreRead.getInstance().activityInfo.flower = obj.getLong("flower");
					BookPreRead.getInstance().activityInfo.ticket = obj.getLong("ticket");
					BookPreRead.getInstance().activityInfo.moneycount = obj.getInt("moneycount");
					BookPreRead.getInstance().activityInfo.setmoney = obj.getInt("setmoney");
					BookPreRead.getInstance().activityInfo.flowercount = obj.getInt("flowercount");
					BookPreRead.getInstance().activityInfo.setflower = obj.getInt("setflower");
					BookPreRead.getInstance().activityInfo.ticketcount = obj.getInt("ticketcount");
					BookPreRead.getInstance().activityInfo.setticket = obj.getInt("setticket");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast("获取活动信息失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The payload is only the 8-byte book id.
	 */
	public void requestBookDetail(long bookId) {
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		sendRequest(writer.toByteArray(), 8536);
	}

	public void handleBookDetail(byte[] array, int flag_msg) {
		try {
			// Fields are read in fixed wire order with fixed string widths (48, 64, 128, 2048
			// bytes). Inserting, dropping or reordering a read shifts every field after it.
			BytesReader reader = new BytesReader(array);
			int ret = reader.readUnsignedShort();
			if (ret == 20091) {
				//成功
				BookDetail bookDetail = new BookDetail();
				bookDetail.account = reader.readString(48);
				bookDetail.nickName = reader.readString(64);
				bookDetail.headUrl = reader.readString(128);
				bookDetail.bookId = reader.readLong();
				bookDetail.bookName = reader.readString(64);
				bookDetail.state = reader.readByte();
				bookDetail.category = reader.readByte();
				bookDetail.cover = reader.readString(128);
				bookDetail.intro = reader.readString(2048);
				bookDetail.tag = reader.readString(64);
				bookDetail.style = reader.readString(128);
				bookDetail.wordCount = reader.readInt();
				bookDetail.version = reader.readInt();
				bookDetail.vip = reader.readByte();
				bookDetail.readCount = reader.readInt();
				bookDetail.likeCount = reader.readInt();
				bookDetail.flowerCount = reader.readInt();
				bookDetail.replyCount = reader.readInt();
				bookDetail.collectCount = reader.readInt();
				bookDetail.finished = reader.readByte();
				bookDetail.createTime = reader.readInt();
				bookDetail.updateTime = reader.readInt();
				bookDetail.price = reader.readLong();
				bookDetail.cryptoId = reader.readLong();
				bookDetail.compress = reader.readByte();
				bookDetail.music = reader.readString(64);
				bookDetail.shared = reader.readByte();
				LogUtil.log("book_detail:" + bookDetail.toString());
				// Stored before the branch below, because PreReadStartTask, requestCryptoKey and
				// loadBookContent all read the shared bookDetail.
				BookPreRead.getInstance().bookDetail = bookDetail;
				authorView.setText(bookDetail.nickName + " 著");
				// With cryptoId 0, the bar goes to 50 and PreReadStartTask runs after 500 ms.
				// Otherwise the bar shows 20 and a key is requested; handleCryptoKey later moves
				// it to 50.
				if (bookDetail.cryptoId == 0) {
					progressBar.setProgress(progressDetail);
					progressTextView.setText(progressBar.getProgress() + " %");
					handler.postDelayed(new PreReadStartTask(this), delayMillis);
				} else {
					progressBar.setProgress(progressCached);
					progressTextView.setText(progressBar.getProgress() + " %");
					requestCryptoKey(bookDetail.cryptoId);
				}
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(ret));
				handler.sendEmptyMessage(1000);
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(MyApplication.getInstance().getErrorMessage(20090));
			handler.sendEmptyMessage(1000);
		}
	}

	public void requestCryptoKey(long cryptoId) {
		BytesWriter writer = new BytesWriter();
		writer.writeLong(cryptoId);
		sendRequest(writer.toByteArray(), 8504);
	}

	/**
	 * On status 20051 it overwrites bookDetail.cryptoId and stores the 64-byte cryptoKey, then
	 * schedules PreReadResumeTask after delayMillis. Any other status or read error closes the
	 * screen.
	 */
	public void handleCryptoKey(byte[] array, int flag_msg) {
		try {
			BytesReader reader = new BytesReader(array);
			int ret = reader.readUnsignedShort();
			if (ret == 20051) {

				BookPreRead.getInstance().bookDetail.cryptoId = reader.readLong();
				BookPreRead.getInstance().bookDetail.cryptoKey = reader.readString(64);
				LogUtil.log("cryptoKey received");
				progressBar.setProgress(progressDetail);
				progressTextView.setText(progressBar.getProgress() + " %");
				handler.postDelayed(new PreReadResumeTask(this), delayMillis);
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(ret));
				handler.sendEmptyMessage(1000);
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(MyApplication.getInstance().getErrorMessage(20050));
			handler.sendEmptyMessage(1000);
		}
	}

	public void loadBookContent() {
		// Non-platform route. The field bookId is set to BookInfoConstant.BOOK_ID. The load task
		// gets the id, name and path from string resources, held in locals that shadow the fields.
		// Long.parseLong throws NumberFormatException if str_bookid is not numeric.
		if (Constant.packageType != PackageType.PLATFORM) {
			bookId = BookInfoConstant.BOOK_ID;
			long bookId = Long.parseLong(getResources().getString(R.string.str_bookid));
			String bookName = getResources().getString(R.string.str_bookname);
			String bookPath = getResources().getString(R.string.str_bookpath);
			if (Util.isOpenLoginChannel()) {
				this.account = MyApplication.getInstance().preferences.getString("Account", "");
			} else if (Util.isMiChannel()) {
				long miAccount = MyApplication.getInstance().preferences.getLong("MIACCOUNT", -1l);
				if (miAccount != -1) {
					this.account = miAccount + "";
				} else {
					this.account = "notaccount";
				}
			}
			// A fresh BookDetail is installed, so any detail left from an earlier book does not
			// reach the reader.
			BookPreRead.getInstance().bookDetail = new BookDetail();
			BookPreRead.getInstance().bookDetail.bookId = BookInfoConstant.BOOK_ID;
			handler.post(statusRunnable);
			Thread loadThread = new Thread(new PreReadLoadBookTask(this, bookId, bookName, bookPath));
			loadThread.start();
		} else {
			// Platform route. readType 1 asks the server to open the book. Otherwise a cache file
			// is tried first: account "u1", book 42, version 3 gives booksDir/u1/42/3.xml.
			// saveBookXml writes to the same path.
			if (readType == 1) {
				requestOpenBook(BookPreRead.getInstance().bookDetail.bookId, BookPreRead.getInstance().bookDetail.version);
			} else {
				String account = BookUtil.getAccount();
				long cryptoId = BookPreRead.getInstance().bookDetail.cryptoId;
				byte compress = BookPreRead.getInstance().bookDetail.compress;
				long bookId = BookPreRead.getInstance().bookDetail.bookId;
				int bookVersion = BookPreRead.getInstance().bookDetail.version;
				File file = new File(Constant.booksDir + "/" + account + "/"
						+ bookId + "/" + bookVersion + ".xml");
				if (file.exists()) {
					LogUtil.log("本地已存在bookId:" + bookId + " bookVersion:" + bookVersion);
					byte[] array = FileUtil.readBytes(file);
					// A cached file is decoded with isNeedSave false, since it is already on disk.
					// If FileUtil.readBytes returns null, the book is downloaded instead.
					if (array != null) {
						startDecodeThread(cryptoId, compress, array, false);
					} else {
						requestBookFile(bookId, bookVersion);
					}
				} else {
					requestBookFile(bookId, bookVersion);
				}
			}
		}
	}

	/**
	 * Payload is the book id then the int version; the 8711 reply goes to handleOpenBook.
	 */
	public void requestOpenBook(long bookId, int bookVersion) {
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		writer.writeInt(bookVersion);
		sendRequest(writer.toByteArray(), 8710);
	}

	/**
	 * On status 20015 the id, cryptoId, compress flag and data are stored in bookDetail, then
	 * decoded with isNeedSave false, so opened books are never written to the cache.
	 */
	public void handleOpenBook(byte[] array, int flag_msg) {
		try {
			BytesReader reader = new BytesReader(array);
			int ret = reader.readUnsignedShort();
			if (ret == 20015) {
				BookPreRead.getInstance().bookDetail.bookId = reader.readLong();
				BookPreRead.getInstance().bookDetail.cryptoId = reader.readLong();
				BookPreRead.getInstance().bookDetail.compress = reader.readByte();
				BookPreRead.getInstance().bookDetail.data = reader.readBytes(16777216);
				startDecodeThread(BookPreRead.getInstance().bookDetail.cryptoId, BookPreRead.getInstance().bookDetail.compress, BookPreRead.getInstance().bookDetail.data, false);
			} else {
				showToast("打开书籍失败");
				handler.sendEmptyMessage(1000);
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(MyApplication.getInstance().getErrorMessage(20057));
			handler.sendEmptyMessage(1000);
		}
	}

	public void requestBookFile(long bookId, int bookVersion) {
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		writer.writeInt(bookVersion);
		sendRequest(writer.toByteArray(), 8514);
	}

	/**
	 * Accepts 20058 or 20015 as success. The decode gets isNeedSave true, unlike the cache and
	 * open-book paths.
	 */
	public void handleBookFile(byte[] array, int flag_msg) {
		try {
			BytesReader reader = new BytesReader(array);
			int ret = reader.readUnsignedShort();
			LogUtil.log("getBook result:" + ret);
			if (ret == 20058
					|| ret == 20015) {
				BookPreRead.getInstance().bookDetail.bookId = reader.readLong();
				BookPreRead.getInstance().bookDetail.cryptoId = reader.readLong();
				BookPreRead.getInstance().bookDetail.compress = reader.readByte();
				BookPreRead.getInstance().bookDetail.data = reader.readBytes(16777216);
				startDecodeThread(BookPreRead.getInstance().bookDetail.cryptoId, BookPreRead.getInstance().bookDetail.compress, BookPreRead.getInstance().bookDetail.data, true);
			} else {
				showToast("打开书籍失败");
				handler.sendEmptyMessage(1000);
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(MyApplication.getInstance().getErrorMessage(20057));
			handler.sendEmptyMessage(1000);
		}
	}

	/**
	 * progressRunnable is posted on the main thread first, then decryption runs off it. The thread
	 * is kept in loadThread so onDestroy can interrupt it and gotoReadStory can check it.
	 */
	public void startDecodeThread(final long cryptoId, final int compress, final byte[] array, final boolean isNeedSave) {
		handler.post(progressRunnable);
		loadThread = new Thread(
				new PreReadDecryptTask(this, cryptoId, array, compress, isNeedSave));
		loadThread.start();
	}

	/**
	 * Creates booksDir/account/bookId if needed and deletes any old version file. It then writes
	 * the whole array. Errors are only logged, so the caller cannot tell whether the cache file
	 * exists.
	 */
	public void saveBookXml(long bookId, int bookVersion, byte[] array) {
		FileOutputStream fileStream = null;
		BufferedOutputStream outputStream = null;
		try {
			long time = System.currentTimeMillis();
			LogUtil.log("save book start time:" + time);
			String account = BookUtil.getAccount();
			File accountFile = new File(Constant.booksDir + "/" + account
					+ "/" + bookId);
			if (!accountFile.exists()) {
				accountFile.mkdirs();
			}

			File file = new File(Constant.booksDir + "/" + account
					+ "/" + bookId + "/" + bookVersion + ".xml");
			if (file.exists()) {
				file.delete();
			}
			fileStream = new FileOutputStream(file);
			outputStream = new BufferedOutputStream(fileStream);
			outputStream.write(array);
			outputStream.flush();
			fileStream.flush();
			long endtime = System.currentTimeMillis();
			LogUtil.log("save book end time:" + endtime);
			LogUtil.log("save book total time:" + (endtime - time) + "ms");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered stream also closes fileStream; the second close in the block
			// below has no further effect.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends bookId and readType as one byte. The 8551 reply goes to handleReadRecord.
	 */
	public void requestReadRecord() {
		long readuserId = bookId;
		BytesWriter writer = new BytesWriter();
		writer.writeLong(readuserId);
		writer.writeByte((byte) (readType));
		sendRequest(writer.toByteArray(),
				8550);
	}

	/**
	 * Compares the server's lasttime with the local record. If the local time is newer (1700 vs
	 * 1500), the local position is uploaded and loading continues. If the server's is newer, the
	 * sync dialog is shown and loading stops. Equal times continue. With no local record and a
	 * nonzero server time, the record is fetched and handleRecordSave resumes loading.
	 */
	public void handleReadRecord(byte[] array, int flag_msg) {
		try {
			BytesReader reader = new BytesReader(array);
			int ret = reader.readUnsignedShort();
			if (ret == 20087) {
				//成功
				long readId = reader.readLong();
				int branchVersion = reader.readInt();
				long lasttime = reader.readLong();
				byte type = reader.readByte();
				// A reply for another book closes the screen.
				if (bookId == readId) {
					// initRecord runs before getRecord; getRecord can still return null, and that
					// case is handled.
					DbUtil.initRecord(account, bookId,
							branchVersion, type);
					BookRecord record = DbUtil.getRecord(account, bookId, branchVersion, type);
					if (record == null) {
						if (lasttime != 0) {
							requestRecordFetch();
							return;
						}
					} else {
						if (record.lasttime > lasttime) {
							sendReadRecord(record.current, record.path, record.read_flag);
						} else if (record.lasttime < lasttime) {
							showSyncDialog(1);
							return;
						}
					}
					// Same continuation as handleRecordSave. Platform loads the style if
					// bookDetail.style is non-empty, otherwise the content. SHOUMU continues only
					// on open-login channels, and other package types stop here.
					if (Constant.packageType == PackageType.PLATFORM) {
						if (!TextUtils.isEmpty(BookPreRead.getInstance().bookDetail.style)) {
							requestBookStyle(BookPreRead.getInstance().bookDetail.style);
						} else {
							BookStyleRead.getInstance().styleLoaded = false;
							loadBookContent();
						}
					} else if (Constant.packageType == PackageType.SHOUMU) {
						if (Util.isOpenLoginChannel()) {
							BookStyleRead.getInstance().styleLoaded = false;
							loadBookContent();
						}
					}
				} else {
					handler.sendEmptyMessage(1000);
				}
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(ret));
				handler.sendEmptyMessage(1000);
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Not cancelable, even by touching outside, so loading waits until one of the two buttons is
	 * pressed.
	 */
	public void showSyncDialog(final int bookType) {
		new AlertDialog(this)
				.builder()
				.setTitle("是否同步阅读进度")
				.setMsg("检测到您的账号有新的阅读进度,是否跳转到最新进度?")
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setNegativeButton("取消", new PreReadRecordClick(this))
				.setPositiveButton("立即跳转",
						new PreReadRefreshClick(this)).show();
	}

	/**
	 * Record JSON with path, current and read_flag in a 4096-byte field, then readType. The 8585
	 * reply goes to handleRecordUpdate.
	 */
	public void sendReadRecord(int current, String path, String read_flag) {
		try {
			JSONObject object = new JSONObject();
			object.put("path", path);
			object.put("current", current);
			object.put("read_flag", read_flag);
			String record_str = object.toString();
			LogUtil.log("send record_str:" + record_str);
			BytesWriter writer = new BytesWriter();
			writer.writeLong(bookId);
			writer.writeString(record_str, 4096);
			writer.writeByte((byte) readType);
			sendRequest(writer.toByteArray(), 8584);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On status 20083 it adopts the server's type as readType. It updates the local record time
	 * only when the local branch version matches. Unlike the other handlers, no failure here
	 * closes the screen.
	 */
	public void handleRecordUpdate(byte[] array, int flag_msg) {
		LogUtil.log("array.length:" + array.length);
		try {
			BytesReader reader = new BytesReader(array);
			int ret = reader.readUnsignedShort();
			if (ret == 20083) {
				//成功
				long readId = reader.readLong();
				int branchVersion = reader.readInt();
				long lasttime = reader.readLong();
				byte type = reader.readByte();
				if (bookId == readId) {
					readType = type;
					int localVersion = DbUtil.getBranchVersion(
							account, bookId, readType);
					if (localVersion == branchVersion) {
						DbUtil.updateRecordTime(account, bookId, localVersion, lasttime, readType);
					} else {
						showToast("版本错误");
						//同步版本不一致
					}
				} else {
					showToast("BOOK ID 错误");
				}
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(ret));
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent when the server has a record and the device has none; the 8583 reply goes to
	 * handleRecordSave.
	 */
	public void requestRecordFetch() {
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		writer.writeByte((byte) (readType));
		sendRequest(writer.toByteArray(), 8582);
	}

	/**
	 * Parses record_str with Gson. A missing "current" throws and ends in the catch, which closes
	 * the screen. "path" and "read_flag" fall back to "" when absent.
	 */
	public void handleRecordSave(byte[] array, int flag_msg) {
		try {
			BytesReader reader = new BytesReader(array);
			int ret = reader.readUnsignedShort();
			if (ret == 20089) {
				//成功
				long readId = reader.readLong();
				int branchVersion = reader.readInt();
				long lasttime = reader.readLong();
				String record_str = reader.readString(4096);
				byte type = reader.readByte();
				LogUtil.log("==============PreReadStoryActivity record_str:" + record_str);
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(record_str).getAsJsonObject();
				int current = obj.get("current").getAsInt();
				//当前阅读章节
				String path = "";
				try {
					// toString gives the element's JSON text: an array [3,7] becomes "[3,7]",
					// while a string value keeps its quotes. syncReadProgress parses this path as
					// a list of integers.
					path = obj.get("path").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String chapterIds = "";
				try {
					chapterIds = obj.getAsJsonArray("read_flag").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Both calls use the received readId and branchVersion with the field readType;
				// then loading continues as in handleReadRecord.
				DbUtil.initRecord(account, readId,
						branchVersion, readType);
				DbUtil.saveRecord(account, readId, branchVersion,
						path, current, lasttime, readType, chapterIds);
				if (Constant.packageType == PackageType.PLATFORM) {
					if (!TextUtils.isEmpty(BookPreRead.getInstance().bookDetail.style)) {
						requestBookStyle(BookPreRead.getInstance().bookDetail.style);
					} else {
						BookStyleRead.getInstance().styleLoaded = false;
						loadBookContent();
					}
				} else if (Constant.packageType == PackageType.SHOUMU) {
					if (Util.isOpenLoginChannel()) {
						BookStyleRead.getInstance().styleLoaded = false;
						loadBookContent();
					}
				}
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(ret));
				handler.sendEmptyMessage(1000);
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Payload is the id, a constant byte 1 and Constant.testTag in 32 bytes.
	 */
	public void requestBookPrice(long bookId) {
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		writer.writeByte((byte) 1);
		writer.writeString(Constant.testTag, 32);
		sendRequest(writer.toByteArray(), 8568);
	}

	public void handleBookPrice(byte[] array, int flag_msg) {
		try {
			BytesReader reader = new BytesReader(array);
			// Reads a signed short where other handlers read unsigned. 20127 and 20128 are below
			// 32767, so the comparison gives the same result.
			short ret = reader.readShort();
			if (ret == 20127) {
				//成功
				BookPrice mBookPrice = new BookPrice();
				mBookPrice.bookId = reader.readLong();
				mBookPrice.price = reader.readLong();
				mBookPrice.originalPrice = reader.readLong();
				mBookPrice.isBuy = reader.readByte();
				mBookPrice.priceType = reader.readByte();
				mBookPrice.priceId = reader.readLong();
				BookPreRead.getInstance().bookPrice = mBookPrice;
				LogUtil.log("mBookPrice.book_id:" + mBookPrice.bookId + " mBookPrice.book_isBuy:" + mBookPrice.isBuy);
			} else if (ret == 20128) {
				LogUtil.log("获取价格信息失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, on failure and on a parse exception, so the record sync always
			// follows the price lookup. On failure bookPrice keeps its previous object.
			requestReadRecord();
		}
	}

	/**
	 * Builds a fixed JSON text in which only ticketcount varies: a share count of 5 gives
	 * "ticketcount":5. It is parsed with the same field mapping as handleActivityInfo.
	 */
	public void fillMoneyDefaults(long bookId) {
		try {
			int sharecount = MiInfoManager.getInstance().getShareCount(bookId);
			LogUtil.log("sharecount:" + sharecount);
			String jsonString = "{\"money\":100,\"flower\":0,\"ticket\":3,\"moneycount\":0,\"setmoney\":3,\"flowercount\":0,\"setflower\":0,\"ticketcount\":" + sharecount + ",\"setticket\":20}";
			JSONObject obj = new JSONObject(jsonString);
			BookPreRead.getInstance().activityInfo.money = obj.getLong("money");
			BookPreRead.getInstance().activityInfo.flower = obj.getLong("flower");
			BookPreRead.getInstance().activityInfo.ticket = obj.getLong("ticket");
			BookPreRead.getInstance().activityInfo.moneycount = obj.getInt("moneycount");
			BookPreRead.getInstance().activityInfo.setmoney = obj.getInt("setmoney");
			BookPreRead.getInstance().activityInfo.flowercount = obj.getInt("flowercount");
			BookPreRead.getInstance().activityInfo.setflower = obj.getInt("setflower");
			BookPreRead.getInstance().activityInfo.ticketcount = obj.getInt("ticketcount");
			BookPreRead.getInstance().activityInfo.setticket = obj.getInt("setticket");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * HTTP request with name=href; what follows it is left to VersionCheckCallback.
	 */
	public void requestBookStyle(final String href) {
		Map<String, String> params = new HashMap<>();
		params.put("name", href);
		new BookRequest("/book/style/detail", params, new VersionCheckCallback(this, href));
	}

	public void prepareStyle(String version, String src) {
		downloadStyle(version, src);
	}

	public void downloadStyle(String fileName, String path) {
		BookStyleJson json = new BookStyleJson();
		json.name = fileName;
		json.path = path;
		json.desc = "";
		String url = "http://" + MyApplication.getInstance().preferences.getString("ImageSrv", "") + ":" + MyApplication.getInstance().preferences.getInt("ImageSrv_Port", 0) + "/" + path;
		try {
			File bookDir = new File(Constant.booksDir);
			if (!bookDir.exists()) {
				bookDir.mkdirs();
			}
			// Keeps the .nomedia marker in booksDir, creating it when absent.
			File nomediaFlag = new File(Constant.booksDir + "/.nomedia");
			if (!nomediaFlag.exists()) {
				new File(Constant.booksDir + "/", ".nomedia").createNewFile();
			}
			File file = new File(Constant.stylesDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			String zipFileName = fileName + ".zip";
			// A stale zip of the same name is deleted so the download writes a fresh file.
			File zipFile = new File(Constant.stylesDir + "/" + zipFileName);
			if (zipFile.exists()) {
				zipFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String zipFileName = fileName + ".zip";
		LogUtil.log("下载开始");
		// Connect, read and write timeouts are 5000 ms each. The callback receives the styles
		// folder, the zip name and the style name and path.
		OkHttpUtils
				.get()
				.url(url)
				.build()
				.connTimeOut(5000)
				.readTimeOut(5000)
				.writeTimeOut(5000)
				.execute(new PreReadDownloadCallback(this,
						Constant.stylesDir + "/", zipFileName, zipFileName, fileName,
						path, fileName, path));
	}

	/**
	 * The style folder is stylesDir/fileName/md5(path)/. All image paths are set first, even when
	 * style.txt is missing; in that case the method returns false and leaves styleLoaded
	 * unchanged.
	 */
	public boolean applyStyle(final String fileName, String path) {
		boolean isResources = false;
		String filePath = Constant.stylesDir + "/" + fileName + "/" + Util.md5(path) + "/style.txt";
		String styleDir = Constant.stylesDir + "/" + fileName + "/" + Util.md5(path) + "/";
		BookStyleRead jsonStyle = BookStyleRead.getInstance();
		jsonStyle.bgPath = styleDir + "bg.jpg";
		jsonStyle.foregroundPath = styleDir + "qianjing@2x.png";
		jsonStyle.textBgPath = styleDir + "wenzibg@2x.9.png";
		jsonStyle.buttonDisabledPath = styleDir + "btn_dis@3x.png";
		jsonStyle.buttonHoverPath = styleDir + "btn_hover@3x.png";
		jsonStyle.buttonNormalPath = styleDir + "btn_nor@3x.png";
		jsonStyle.altButtonDisabledPath = styleDir + "btn_dis_1@3x.png";
		jsonStyle.altButtonHoverPath = styleDir + "btn_hover_1@3x.png";
		jsonStyle.altButtonNormalPath = styleDir + "btn_nor_1@3x.png";
		jsonStyle.maskPath = styleDir + "jbmb@2x.9.png";
		jsonStyle.restartPath = styleDir + "chonglai@2x.png";
		jsonStyle.chapterTitleLeftPath = styleDir + "zj_zstl@2x.png";
		jsonStyle.chapterTitleRightPath = styleDir + "zj_zstr@2x.png";
		if (FileUtil.exists(filePath)) {
			// The text, button and end values are read as strings and parsed again as JSON
			// objects. chapterwidth and chapterheight are in dp and stored as pixels. Any missing
			// key returns false before styleLoaded is set.
			try {
				String content = FileUtil.readText(filePath);
				JSONObject obj = new JSONObject(content);
				String text = obj.getString("text");
				String button = obj.getString("button");
				String end = obj.getString("end");
				JSONObject textObj = new JSONObject(text);
				jsonStyle.textColor = textObj.getString("fontcolor");
				jsonStyle.chapterColor = textObj.getString("chaptercolor");
				int chapterwidth = textObj.getInt("chapterwidth");
				int chapterheight = textObj.getInt("chapterheight");
				jsonStyle.chapterWidth = DensityUtil.dip2px(this, chapterwidth);
				jsonStyle.chapterHeight = DensityUtil.dip2px(this, chapterheight);
				JSONObject buttonObj = new JSONObject(button);
				jsonStyle.buttonTextColor = buttonObj.getString("fontcolor");
				JSONObject endObj = new JSONObject(end);
				jsonStyle.endTextColor = endObj.getString("fontcolor");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// Returns true when all twelve images exist. If any is missing, the result becomes
			// true only when the restart image is among them, the alternate name is used, and the
			// foreground image exists.
			if (!FileUtil.exists(jsonStyle.bgPath)
					|| !FileUtil.exists(jsonStyle.textBgPath)
					|| !FileUtil.exists(jsonStyle.buttonDisabledPath)
					|| !FileUtil.exists(jsonStyle.buttonHoverPath)
					|| !FileUtil.exists(jsonStyle.buttonNormalPath)
					|| !FileUtil.exists(jsonStyle.altButtonDisabledPath)
					|| !FileUtil.exists(jsonStyle.altButtonHoverPath)
					|| !FileUtil.exists(jsonStyle.altButtonNormalPath)
					|| !FileUtil.exists(jsonStyle.maskPath)
					|| !FileUtil.exists(jsonStyle.restartPath)
					|| !FileUtil.exists(jsonStyle.chapterTitleLeftPath)
					|| !FileUtil.exists(jsonStyle.chapterTitleRightPath)) {
				// fall back to the alternative restart image
				if (!FileUtil.exists(jsonStyle.restartPath)) {
					jsonStyle.restartPath = styleDir + "cxks@2x.png";
					if (FileUtil.exists(jsonStyle.foregroundPath)) {
						isResources = true;
					}
				}
			} else {
				isResources = true;
			}
			if (!FileUtil.exists(jsonStyle.foregroundPath)) {
				jsonStyle.foregroundPath = styleDir + "qianjing.png";
				if (FileUtil.exists(jsonStyle.foregroundPath)) {
					jsonStyle.hasForeground = true;
				}
			} else {
				jsonStyle.hasForeground = true;
			}
			jsonStyle.styleLoaded = true;
		}
		return isResources;
	}

	/**
	 * BookManager is a shared singleton. account and bookId are set and reset() is called before
	 * loadBook, so nothing from an earlier book remains. Sound and mode come from BookUtil.
	 */
	public void syncReadProgress() {
		boolean soundOn = BookUtil.isSoundOn();
		byte mode = (byte) BookUtil.getReadMode();
		BookManager manager = BookManager.getInstance();
		manager.account = account;
		manager.bookId = bookId;
		manager.reset();
		manager.setSoundOn(soundOn);
		manager.setMode(mode);
		manager.setPath(BookUtil.getAccount());
		if (BookPreRead.getInstance().bookDetail != null) {
			manager.loadBook(BookPreRead.getInstance().bookDetail.content);
			// The branch version is looked up by account, book and readType. With no record,
			// message 1000 closes the screen.
			int branchVersion = DbUtil.getBranchVersion(account,
					bookId, readType);
			BookRecord record = DbUtil.getRecord(account, bookId, branchVersion, readType);
			if (record == null) {
				handler.sendEmptyMessage(1000);
			} else {
				ArrayList<Integer> list = MyApplication.getInstance().gson.fromJson(record.path,
						new ChapterIdListTypeToken(this).getType());
				// The loop walks the list backwards so that remove(i) does not shift entries it
				// has not checked yet. A chapter is kept only if it is in itemMap and has itemType
				// 1 or showState 4. Example: [3,7,9] with 7 absent and 9 of itemType 2, showState
				// 0 becomes [3].
				if (list != null) {
					// drop chapters that are no longer readable
					for (int i = list.size() - 1; i >= 0; i--) {
						int chapterId = list.get(i);
						if (manager.itemMap.containsKey(chapterId)) {
							if (manager.itemMap.get(chapterId).itemType != 1
									&& manager.itemMap.get(chapterId).showState != 4) {
								list.remove(i);
							}
						} else {
							list.remove(i);
						}
					}
					String newPath = MyApplication.getInstance().gson.toJson(list);
					DbUtil.savePath(account, bookId, branchVersion, newPath, readType);
				}
			}
		} else {
			handler.sendEmptyMessage(1000);
		}
	}

	public void gotoReadStory() {
		LogUtil.log("gotoReadStory isDestory:" + isDestroyed);
		// Progress is synced before the extras are built, so ReadStoryActivity starts with the
		// pruned path saved in DbUtil.
		syncReadProgress();
		if (!isDestroyed && loadThread != null && !loadThread.isInterrupted()) {
			handler.postDelayed(
					new PreReadFinishProgressTask(this), 300);
			Bundle bundle = new Bundle();
			// book_id is sent as a string; price, purchase and free flags come from bookPrice, so
			// that object must be set by now.
			bundle.putString("book_id", "" + BookPreRead.getInstance().bookDetail.bookId);
			bundle.putLong("BOOK_PRICE", BookPreRead.getInstance().bookPrice.price);
			bundle.putString("bookname", BookPreRead.getInstance().bookDetail.bookName);
			bundle.putLong("BOOK_CRYPTOID", BookPreRead.getInstance().bookDetail.cryptoId);
			bundle.putInt("BOOK_COMPRESS", BookPreRead.getInstance().bookDetail.compress);
			bundle.putString("BOOK_ACCOUNT", BookPreRead.getInstance().bookDetail.account);
			bundle.putString("bookcover", BookPreRead.getInstance().bookDetail.cover);
			bundle.putLong("BOOK_ORIGINALPRICE", BookPreRead.getInstance().bookPrice.originalPrice);
			bundle.putInt("BOOK_IS_BUY", BookPreRead.getInstance().bookPrice.isBuy);
			bundle.putInt("BOOK_IS_FREE", BookPreRead.getInstance().bookPrice.priceType);
			bundle.putInt("BOOK_READTYPE", readType);
			bundle.putInt("BOOK_CHAPTER", chapter);
			Intent intent = new Intent(PreReadStoryActivity.this, ReadStoryActivity.class);
			intent.putExtras(bundle);
			// Conditions are checked again right before startActivity; finish removes this screen
			// from the back stack.
			if (!isDestroyed && loadThread != null && !loadThread.isInterrupted()) {
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Setting the flag first means a decode still running will not launch the reader after the
		// screen closes.
		isDestroyed = true;
		finish();
	}

	public void onEventMainThread(LoginMsgBean msg) {
		// Only message type 2 closes the screen; other types are ignored.
		switch (msg.getMsgType()) {
			case 2:
				finish();
				break;
		}

	}

	/**
	 * The buffer is sized by available(). readFully then fills exactly that many bytes or throws.
	 * Any failure is only logged, and the method returns null.
	 */
	public byte[] readAsset(String fileName) {
		byte[] array = null;
		try (InputStream stream = getResources().getAssets().open(fileName)) {
			array = new byte[stream.available()];
			new DataInputStream(stream).readFully(array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	public void decryptBook(byte[] array, long bookId, long cryptoId,
							String userName, String md5, int compress) {
		// The key text is "bookId-cryptoId-userName-md5" (for example "42-7-u1-ab"). Its Util.md5
		// result's bytes become the Blowfish key. Changing any part or the separators gives a
		// different key.
		String key = bookId + "-" + cryptoId + "-" + userName + "-" + md5;
		String bookKey = Util.md5(key);
		try {
			SecretKeySpec keySpec = new SecretKeySpec(bookKey.getBytes(),
					"Blowfish/ECB/NOPADDING");
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/NOPADDING");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			// With NOPADDING, an input length that is not a multiple of 8 bytes makes doFinal
			// throw; the catch below then closes the screen.
			byte[] data = cipher.doFinal(array);
			// compress 1 means the data must be uncompressed through RSAHelper; when
			// RSAHelper.isprint is set, the plain bytes are also written by saveDebook. Both
			// branches store the text in bookDetail.content, which syncReadProgress loads.
			if (compress == 1) {
				byte[] b = RSAHelper.uncompress(data);
				String bookMsg = new String(b);
				if (RSAHelper.isprint) {
					saveDebook(bookId, b);
				}
				BookPreRead.getInstance().bookDetail.content = bookMsg;
				openReadStory();
			} else {
				String bookMsg = new String(data);
				BookPreRead.getInstance().bookDetail.content = bookMsg;
				openReadStory();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1000);
		}
	}

	public void openReadStory() {
		syncReadProgress();
		// Unlike gotoReadStory, only isDestroyed is checked here, not loadThread.
		if (!isDestroyed) {
			handler.postDelayed(new PreReadFinishProgressTask(this), 300);
			Bundle bundle = new Bundle();
			bundle.putString("book_id", "" + BookPreRead.getInstance().bookDetail.bookId);
			bundle.putLong("BOOK_PRICE", BookPreRead.getInstance().bookPrice.price);
			bundle.putString("bookname", BookPreRead.getInstance().bookDetail.bookName);
			bundle.putLong("BOOK_CRYPTOID", BookPreRead.getInstance().bookDetail.cryptoId);
			bundle.putInt("BOOK_COMPRESS", BookPreRead.getInstance().bookDetail.compress);
			bundle.putString("BOOK_ACCOUNT", BookPreRead.getInstance().bookDetail.account);
			bundle.putString("bookcover", BookPreRead.getInstance().bookDetail.cover);
			bundle.putLong("BOOK_ORIGINALPRICE", BookPreRead.getInstance().bookPrice.originalPrice);
			bundle.putInt("BOOK_IS_BUY", BookPreRead.getInstance().bookPrice.isBuy);
			bundle.putInt("BOOK_IS_FREE", BookPreRead.getInstance().bookPrice.priceType);
			bundle.putInt("BOOK_READTYPE", readType);
			bundle.putInt("BOOK_CHAPTER", chapter);
			Intent intent = new Intent(PreReadStoryActivity.this, ReadStoryActivity.class);
			intent.putExtras(bundle);
			if (!isDestroyed) {
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Same steps as saveBookXml, but the file is always booksDir/account/bookId/debook.xml,
	 * replacing any earlier copy.
	 */
	public void saveDebook(long bookId, byte[] array) {
		FileOutputStream fileStream = null;
		BufferedOutputStream outputStream = null;
		try {
			long time = System.currentTimeMillis();
			LogUtil.log("save book start time:" + time);
			String account = BookUtil.getAccount();
			File accountFile = new File(Constant.booksDir + "/" + account
					+ "/" + bookId);
			if (!accountFile.exists()) {
				accountFile.mkdirs();
			}
			File file = new File(Constant.booksDir + "/" + account
					+ "/" + bookId + "/debook.xml");
			if (file.exists()) {
				file.delete();
			}
			fileStream = new FileOutputStream(file);
			outputStream = new BufferedOutputStream(fileStream);
			outputStream.write(array);
			outputStream.flush();
			fileStream.flush();
			long endtime = System.currentTimeMillis();
			LogUtil.log("save book end time:" + endtime);
			LogUtil.log("save book total time:" + (endtime - time) + "ms");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The weak reference keeps queued messages from holding a finished activity in memory.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<PreReadStoryActivity> mActivityRef;

		private MyHandler(PreReadStoryActivity activity) {
			mActivityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the activity is collected, the message is dropped; any what other than 1000 is
			// ignored.
			PreReadStoryActivity activity = mActivityRef.get();
			if (activity == null) {
				return;
			}
			// 1000 signals that loading the book failed
			if (msg.what == 1000) {
				activity.finish();
			}
		}
	}

}
