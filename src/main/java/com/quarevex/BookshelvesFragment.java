/*
 * Shows the shelf in a grid, offers an edit mode in which the selected books are deleted, and
 * opens a tapped book by chaining socket requests through MainActivity. openBook sends the price
 * request. handleResponse then takes each reply and sends the next request, filling BookPreRead's
 * shared price and detail until the content arrives from a saved file or from the server.
 * decryptAndOpen decrypts and uncompresses the content, loads it into BookManager and starts
 * ReadStoryActivity. openingBook carries the tapped book across these asynchronous replies, so
 * only one open is tracked at a time.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.read.ReadStoryActivity;
import com.adapter.BookShelfItemAdapter;
import com.app.MyApplication;
import com.book.BookManager;
import com.book.BookPreRead;
import com.book.BookUtil;
import com.book.info.BookDetail;
import com.common.Constant;
import com.db.BookShelf;
import com.db.BookShelfManager;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.utils.FileUtil;
import com.utils.Util;
import com.zenranex.shucheng.R;

import net.RSAHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Bookshelf tab of MainActivity: the account's shelf when logged in, else this device's own. Edit
 * mode selects books to delete. A tapped book is fetched like the details page does it (price 8568,
 * detail 8536, key 8504, content 8514), decrypted, loaded into BookManager and opened in the reader.
 */
public class BookshelvesFragment extends Fragment implements View.OnClickListener {
	MainActivity activity;
	private View rootView = null;
	private TextView editText = null;
	private TextView deleteText = null;
	private TextView emptyText = null;
	/**
	 * The adapter's own backing list: refresh clears and refills it in place instead of replacing
	 * it, so the adapter keeps seeing the same list.
	 */
	private final List<BookShelf> books = new ArrayList<BookShelf>();
	private BookShelfItemAdapter adapter = null;
	/**
	 * Copied into every BookShelf's editable flag on each refresh; while true, openBook does
	 * nothing.
	 */
	private boolean editing = false;
	/**
	 * The book whose open chain is running; read again in the price reply and for the chapter
	 * handed to the reader, so a second tap before the chain ends replaces it.
	 */
	private BookShelf openingBook = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bookshelves, null);
		editText = (TextView) rootView.findViewById(R.id.shelf_edit);
		deleteText = (TextView) rootView.findViewById(R.id.shelf_delete);
		emptyText = (TextView) rootView.findViewById(R.id.shelf_empty);
		GridView grid = (GridView) rootView.findViewById(R.id.shelf_grid);
		adapter = new BookShelfItemAdapter(activity, books);
		grid.setAdapter(adapter);
		editText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		// refresh needs rootView, the adapter and the text views assigned, so it runs last.
		refresh();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fragments switched with show/hide don't get onResume, so the shelf is reloaded here when
		// shown again.
		if (!hidden) {
			refresh();
		}
	}

	/** Reads the shelf again: state 1 of the logged-in account, else state 0 of this device. */
	public void refresh() {
		// Lifecycle callbacks can call this before onCreateView has built the views; without the
		// guard, adapter and emptyText would be null.
		if (rootView == null) {
			return;
		}
		books.clear();
		if (Util.isLoggedIn()) {
			// The logged-in shelf is state 1 of the account; the logged-out shelf is state 0 with
			// an empty account.
			books.addAll(BookShelfManager.getInstance().getBooks(MyApplication.getInstance().getAccount(), 1));
		} else {
			books.addAll(BookShelfManager.getInstance().getBooks("", 0));
		}
		for (BookShelf book : books) {
			book.setEditable(editing);
		}
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
		updateButtonText();
	}

	/** Leaves edit mode, with no book selected. */
	public void onTabHidden() {
		if (editing) {
			setEditing(false);
		}
	}

	public boolean isEditing() {
		return editing;
	}

	private void setEditing(boolean editing) {
		this.editing = editing;
		for (BookShelf book : books) {
			// Only rows that are actually selected are reset and saved, so leaving or entering
			// edit mode always starts with nothing selected.
			if (book.getSelect_status() != 0) {
				book.setSelect_status(0);
				book.update();
			}
		}
		editText.setText(editing ? "完成" : "编辑");
		deleteText.setVisibility(editing ? View.VISIBLE : View.GONE);
		// refresh pushes the new editing flag into every item and recounts the selection.
		refresh();
	}

	/** The delete button tells how many books are selected. */
	public void updateButtonText() {
		// Counts rows with select_status 1; for example, two selected gives the label 删除(2), and
		// zero disables the button.
		int count = 0;
		for (BookShelf book : books) {
			if (book.getSelect_status() == 1) {
				count++;
			}
		}
		deleteText.setText("删除(" + count + ")");
		deleteText.setEnabled(count > 0);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == editText) {
			setEditing(!editing);
		} else if (v == deleteText) {
			// Each selected book is removed through BookShelfManager; the local list is then
			// rebuilt by refresh instead of being edited during the loop.
			for (BookShelf book : books) {
				if (book.getSelect_status() == 1) {
					BookShelfManager.getInstance().removeBook(book);
				}
			}
			refresh();
		}
	}

	/** Starts fetching a tapped book: its price first, as the details page does. */
	public void openBook(BookShelf book) {
		// In edit mode a tap selects rather than opens, so nothing is fetched.
		if (editing) {
			return;
		}
		openingBook = book;
		// The dialog stays up until handleResponse reaches a final reply, an error reply or an
		// exception.
		activity.loadingDialog.show("加载中...");
		BytesWriter writer = new BytesWriter();
		// Price request 8568 carries the book id as a long, the byte 1, then Constant.PID in a
		// 32-wide string field.
		writer.writeLong(book.getBook_id());
		writer.writeByte((byte) 1);
		writer.writeString(Constant.PID, 32);
		activity.sendRequest(writer.toByteArray(), 8568);
	}

	/** The replies of the open-book requests, handed on by MainActivity. */
	public void handleResponse(byte[] data, int command) {
		BytesReader reader = new BytesReader(data);
		try {
			// Every reply starts with an unsigned short result code. A command is handled only
			// together with its success code; any other pairing shows that code's error message.
			int code = reader.readUnsignedShort();
			BookDetail detail = BookPreRead.getInstance().bookDetail;
			// The price reply fills BookPreRead's bookPrice, then asks for the detail with 8536;
			// the return keeps the loading dialog showing.
			if (command == 8569 && code == 20127) {
				BookPreRead.getInstance().bookPrice.bookId = reader.readLong();
				BookPreRead.getInstance().bookPrice.price = reader.readLong();
				BookPreRead.getInstance().bookPrice.originalPrice = reader.readLong();
				BookPreRead.getInstance().bookPrice.isBuy = reader.readByte();
				BookPreRead.getInstance().bookPrice.priceType = reader.readByte();
				BookPreRead.getInstance().bookPrice.priceId = reader.readLong();
				BytesWriter writer = new BytesWriter();
				writer.writeLong(openingBook.getBook_id());
				activity.sendRequest(writer.toByteArray(), 8536);
				return;
			} else if (command == 8537 && code == 20091) {
				// Fields are read in a fixed order with fixed string widths, so this order and
				// these widths must match the reply's layout exactly.
				detail.account = reader.readString(48);
				detail.nickName = reader.readString(64);
				detail.headUrl = reader.readString(128);
				detail.bookId = reader.readLong();
				detail.bookName = reader.readString(64);
				detail.state = reader.readByte();
				detail.category = reader.readByte();
				detail.cover = reader.readString(128);
				detail.intro = reader.readString(2048);
				detail.tag = reader.readString(64);
				detail.style = reader.readString(128);
				detail.wordCount = reader.readInt();
				detail.version = reader.readInt();
				detail.vip = reader.readByte();
				detail.readCount = reader.readInt();
				detail.likeCount = reader.readInt();
				detail.flowerCount = reader.readInt();
				detail.replyCount = reader.readInt();
				detail.collectCount = reader.readInt();
				detail.finished = reader.readByte();
				detail.createTime = reader.readInt();
				detail.updateTime = reader.readInt();
				detail.price = reader.readLong();
				detail.cryptoId = reader.readLong();
				detail.compress = reader.readByte();
				// cryptoId 0 needs no key, so the content is loaded directly; otherwise the key
				// request 8504 goes first.
				if (detail.cryptoId == 0) {
					// true means a content request was sent and the dialog must stay; false means
					// the saved file was opened, and control falls through to dismiss the dialog.
					if (loadContent(detail)) {
						return;
					}
				} else {
					BytesWriter writer = new BytesWriter();
					writer.writeLong(detail.cryptoId);
					activity.sendRequest(writer.toByteArray(), 8504);
					return;
				}
			} else if (command == 8505 && code == 20051) {
				detail.cryptoId = reader.readLong();
				detail.cryptoKey = reader.readString(64);
				if (loadContent(detail)) {
					return;
				}
			} else if (command == 8515 && (code == 20058 || code == 20015)) {
				detail.bookId = reader.readLong();
				detail.cryptoId = reader.readLong();
				detail.compress = reader.readByte();
				// The bound passed to readBytes is 16 * 1024 * 1024 = 16,777,216 bytes.
				byte[] content = reader.readBytes(16 * 1024 * 1024);
				saveBookFile(detail, content);
				decryptAndOpen(content);
			} else {
				activity.showToast(MyApplication.getInstance().getErrorMessage(code));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after the content reply, a saved-file open, an error reply or an exception; the
		// branches that send a request return before it.
		activity.loadingDialog.dismiss();
	}

	/** The book's content: the saved file when there is one (then opened at once, false), else asked for (8514, true). */
	private boolean loadContent(BookDetail detail) throws Exception {
		// The saved file is keyed by account, book and version, so a new version never reuses an
		// older saved copy.
		File file = bookFile(detail);
		byte[] content = file.exists() ? FileUtil.readBytes(file) : null;
		if (content != null) {
			decryptAndOpen(content);
			return false;
		}
		BytesWriter writer = new BytesWriter();
		writer.writeLong(detail.bookId);
		writer.writeInt(detail.version);
		// Content request 8514 carries the book id and the version read from the detail.
		activity.sendRequest(writer.toByteArray(), 8514);
		return true;
	}

	private File bookFile(BookDetail detail) {
		// Path BOOK_PATH/account/bookId/version.xml; for example, account a, book 42, version 3
		// gives BOOK_PATH/a/42/3.xml.
		return new File(Constant.BOOK_PATH + "/" + MyApplication.getInstance().getAccount() + "/" + detail.bookId + "/"
				+ detail.version + ".xml");
	}

	private void saveBookFile(BookDetail detail, byte[] content) {
		try {
			File file = bookFile(detail);
			// Creates the account and book folders on the first save. A failed save is only
			// printed, so the book still opens and is simply downloaded again next time.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(content);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Decrypts (key: md5 of bookId-cryptoId-key-account, Blowfish) and unpacks the book, then opens the reader. */
	private void decryptAndOpen(byte[] content) throws Exception {
		BookDetail detail = BookPreRead.getInstance().bookDetail;
		byte[] book = content;
		// Only a positive cryptoId decrypts; otherwise the bytes are used as they are.
		if (detail.cryptoId > 0) {
			// The Blowfish key is the bytes of the md5 string of
			// bookId-cryptoId-cryptoKey-account, using the detail's account field; for example,
			// book 42, crypto id 7, key k and account a hash the text 42-7-k-a.
			String key = Util.md5(detail.bookId + "-" + detail.cryptoId + "-" + detail.cryptoKey + "-" + detail.account);
			// With NOPADDING the content length must be a multiple of Blowfish's 8-byte block,
			// else doFinal throws and handleResponse only prints it.
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/NOPADDING");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "Blowfish/ECB/NOPADDING"));
			book = cipher.doFinal(content);
		}
		if (detail.compress == 1) {
			// compress 1 means the plain bytes still need RSAHelper.uncompress before they are
			// text.
			book = RSAHelper.uncompress(book);
		}
		// new String without a charset decodes with the platform default charset.
		detail.content = new String(book);
		// the reader reads the book from BookManager: loaded here as the pre-read loads it
		BookManager manager = BookManager.getInstance();
		manager.account = BookUtil.getAccount();
		manager.bookId = detail.bookId;
		manager.reset();
		manager.setSoundOn(BookUtil.isSoundOn());
		manager.setMode((byte) BookUtil.getReadMode());
		manager.setPath(BookUtil.getAccount());
		manager.loadBook(detail.content);
		Bundle bundle = new Bundle();
		// The reader gets the book id as a string, the price fields from BookPreRead, read type 0
		// and the chapter stored on the shelf entry.
		bundle.putString("book_id", "" + detail.bookId);
		bundle.putLong("BOOK_PRICE", BookPreRead.getInstance().bookPrice.price);
		bundle.putString("bookname", detail.bookName);
		bundle.putLong("BOOK_CRYPTOID", detail.cryptoId);
		bundle.putInt("BOOK_COMPRESS", detail.compress);
		bundle.putString("BOOK_ACCOUNT", detail.account);
		bundle.putString("bookcover", detail.cover);
		bundle.putLong("BOOK_ORIGINALPRICE", BookPreRead.getInstance().bookPrice.originalPrice);
		bundle.putInt("BOOK_IS_BUY", BookPreRead.getInstance().bookPrice.isBuy);
		bundle.putInt("BOOK_READTYPE", 0);
		bundle.putInt("BOOK_CHAPTER", openingBook.getChapter());
		Intent intent = new Intent(activity, ReadStoryActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
