/*
 * Parses book XML into item, action and chapter maps, then merges them into linked BookItem nodes
 * held in itemMap, with jumpMap recording which node leads to each target. Reading walks these
 * nodes as a state machine: each node's actionType selects a handler, and the handler picks the
 * next node or sets finished. Outside replay, each step writes progress, chosen paths and read
 * flags through DbUtil. beginReading replays a stored path to rebuild pathList. All state lives in
 * public fields of one shared instance, so loadBook must run before restoreRecord, and
 * restoreRecord before any navigation that writes recordData.
 */
package com.book;

import android.text.TextUtils;

import com.app.MyApplication;
import com.book.data.Action;
import com.book.data.BookData;
import com.book.data.BookItem;
import com.book.data.BookRecordData;
import com.book.data.Chapter;
import com.book.data.Item;
import com.common.Constant;
import com.db.BookRecord;
import com.utils.DbUtil;
import com.utils.LogUtil;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.RSAHelper;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Holds the reading state for one book at a time. Callers read and write its fields directly.
 */
public class BookManager {

	/**
	 * account, bookId, branchVersion and version together form the key for every DbUtil.getRecord
	 * lookup. The first three are assigned only from outside this class.
	 */
	public String account = "";
	public long bookId = 0L;
	public int branchVersion = 0;
	
	/**
	 * True only after a root element named book has been parsed and built. Any other outcome
	 * leaves it false.
	 */
	public boolean loaded = false;
	/**
	 * Ends the beginReading loop. Handlers set it when there is no next node.
	 */
	public boolean finished = false;
	/**
	 * True while beginReading replays a path. It suppresses the database and preference writes in
	 * enterItemById and selectOption.
	 */
	public boolean reading = false;
	public byte mode = 1;
	public boolean soundOn = false;
	public int status = 0;
	/**
	 * Passed as the first argument to every DbUtil save call.
	 */
	public String path = "";

	public BookData bookData = new BookData();
	/**
	 * Either a shared node from itemMap or a deep copy built by a handler and marked isClentItem.
	 * It is null after enterItemById misses.
	 */
	public BookItem currentItem = new BookItem();
	public int currentItemId = 0;
	public BookRecordData recordData = null;

	public Map<Integer, BookItem> itemMap = new HashMap<Integer, BookItem>();
	/**
	 * Target index mapped to the node that leads there. A later registration for the same target
	 * overwrites an earlier one.
	 */
	public Map<Integer, BookItem> jumpMap = new HashMap<Integer, BookItem>();
	/**
	 * Deep copies of the nodes visited during replay, in visiting order.
	 */
	public List<BookItem> pathList = new ArrayList<BookItem>();
	public int selectedIndex = 0;
	public List<Integer> selectedPaths = null;

	public List<Chapter> chapterList = new ArrayList<Chapter>();
	public Map<Integer, Chapter> chapterMap = new HashMap<Integer, Chapter>();
	/**
	 * Chapters already entered. It marks the first node of each chapter with isShowChapter, and
	 * only reset or release clear it.
	 */
	public Map<Integer, String> chapterNames = new HashMap<Integer, String>();
	public BookFlagListener listener = null;

	/**
	 * Zero turns on the freeLimit gate in enterItemById. It is also part of the record key.
	 */
	public int version = 0;
	/**
	 * Chapter threshold for the gate. With freeLimit 3 and version 0, the first node entered with
	 * chapterIndex 3 or higher trips it.
	 */
	public int freeLimit = 0;

	/**
	 * Running count of option screens built by handleOptions, stored on each screen as extra. Only
	 * release zeroes it.
	 */
	public int sequence = 0;

	/**
	 * Once true, enterItemById and handleOptions only set finished. reset or release clear it.
	 */
	public boolean limitReached = false;

	private static BookManager instance = null;

	/**
	 * Creates the shared instance lazily on the first call. No locking is used.
	 */
	public static BookManager getInstance() {
		if (instance == null)
			instance = new BookManager();
		return instance;
	}

	public void setMode(byte m) {
		mode = m;
	};

	public void setSoundOn(boolean on) {
		soundOn = on;
	};

	public void setPath(String path) {
		this.path = path;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * With a stored record, copies its fields and decodes its JSON path. Without one, builds a
	 * fresh record at the start node, which needs loadBook first because it reads bookData.bookId
	 * and getStartId reads itemMap.
	 */
	public void restoreRecord(BookRecord record) {
		BookRecordData _recordData = new BookRecordData();
		if (record != null) {
			_recordData.account = record.account;
			_recordData.bookId = record.bookid;
			if (!TextUtils.isEmpty(record.path)) {
				// The token supplies the generic List type that Gson needs to decode the path.
				Type listType = new RecordPathToken(this).getType();
				_recordData.path = MyApplication.getInstance().gson.fromJson(record.path, listType);
			}
			_recordData.currentItem = record.current;
			_recordData.lastTime = record.lasttime;
			_recordData.version = record.version;
		} else {
			_recordData.account = BookUtil.getAccount();
			_recordData.bookId = bookData.bookId;
			_recordData.path = new ArrayList<Integer>();
			_recordData.currentItem = getStartId();
		}
		this.recordData = _recordData;
	}

	/**
	 * On success, replaces bookData, rebuilds itemMap and jumpMap, and sets loaded. Parse errors
	 * and empty content are reported to the listener with code 1.
	 */
	public void loadBook(String bookContent) {

		final long new_beTime = System.currentTimeMillis();
		LogUtil.log("loadBook start:" + new_beTime);
		try {

			if (RSAHelper.isprint)
				System.out.println("loadBook :" + bookContent);

			// Cleared first, so every early return or failure leaves loaded false.
			loaded = false;
			if (bookContent.length() == 0) {
				if (listener != null)
					listener.onFlagUpdate(1, "解析数据内容错误，为null");
				return;
			}

			// Replaced before parsing, so a failed parse leaves an empty BookData.
			bookData = new BookData();
			SAXReader saxReader = new SAXReader();
			// external entities resolve to empty input
			saxReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = saxReader.read(new StringReader(bookContent));
			Element root = document.getRootElement();
			// A root with any other name returns without a listener call and leaves loaded false.
			if (root.getName().equals("book")) {
				if (root.attribute("id") != null)
					bookData.bookId = Long.valueOf(root.attribute("id").getValue());
				if (root.attribute("name") != null)
					bookData.name = root.attribute("name").getValue();
				// The author attribute is stored in bookData.path.
				if (root.attribute("author") != null)
					bookData.path = root.attribute("author").getValue();
				if (root.attribute("first") != null)
					bookData.currentItem = Integer.valueOf(root.attribute("first").getValue());
				if (root.attribute("complete") != null)
					bookData.finished = Boolean.valueOf(root.attribute("complete").getValue());

				// All three maps must be filled before buildItems merges them by index.
				readItems(bookData, root);
				readActions(bookData, root);
				readChapters(bookData, root);
				buildItems();

				loaded = true;
			}
			final long new_afTime = System.currentTimeMillis();
			LogUtil.log("loadBook end:" + new_afTime);
			LogUtil.log("加载耗时：" + (new_afTime - new_beTime));
		} catch (DocumentException e) {
			e.printStackTrace();
			if (listener != null)
				listener.onFlagUpdate(1, e.toString());
		}
	}

	@SuppressWarnings("unchecked")
	public void readItems(BookData _bookData, Element root) {
		Element nodeItems = root.element("items");
		if (nodeItems != null) {
			_bookData.version = Integer.valueOf(nodeItems.attribute("count").getValue());
			_bookData.status = Integer.valueOf(nodeItems.attribute("currentindex").getValue());

			List<Element> nodeList = nodeItems.elements();
			for (int i = 0; i < nodeList.size(); i++) {
				Element node = (Element) nodeList.get(i);

				Item item = new Item();
				if (node.attribute("index") != null)
					item.index = Integer.valueOf(node.attribute("index").getValue());
				if (node.attribute("chapter") != null)
					item.chapter = Integer.valueOf(node.attribute("chapter").getValue());
				if (node.attribute("type") != null)
					item.itemType = Integer.valueOf(node.attribute("type").getValue());
				if (node.attribute("context") != null)
					item.context = node.attribute("context").getValue();
				if (node.attribute("extend") != null)
					item.extend = node.attribute("extend").getValue();
				_bookData.items.put(item.index, item);
			}
			// Stores the item total under TOTAL_ITEM, alongside the CURRENT_ITEM counter that
			// enterItemById increments.
			if (_bookData.items != null && _bookData.items.size() > 0) {
				MyApplication.getInstance().editor.putLong("TOTAL_ITEM", _bookData.items.size());
				MyApplication.getInstance().editor.commit();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void readActions(BookData _bookData, Element root) {
		Element nodeActions = root.element("actions");
		if (nodeActions != null) {
			List<Element> nodeList = nodeActions.elements();
			for (int i = 0; i < nodeList.size(); i++) {
				Element node = (Element) nodeList.get(i);

				Action action = new Action();
				if (node.attribute("index") != null)
					action.index = Integer.valueOf(node.attribute("index").getValue());
				if (node.attribute("type") != null)
					action.actionType = Integer.valueOf(node.attribute("type").getValue());
				if (node.attribute("continue") != null)
					action.mcontinue = Integer.valueOf(node.attribute("continue").getValue());
				if (node.attribute("next") != null)
					action.next = Integer.valueOf(node.attribute("next").getValue());
				if (node.attribute("jump") != null)
					action.jump = Integer.valueOf(node.attribute("jump").getValue());
				if (node.attribute("select") != null) {
					int select = Integer.valueOf(node.attribute("select").getValue());
					if (select > 0) {
						action.selects = new int[select];
						for (int ui = 0; ui < select; ui++) {
							String key = "select_" + ui;
							if (node.attribute(key) != null)
								action.selects[ui] = Integer.valueOf(node.attribute(key).getValue());
						}
					}
				}
				_bookData.actions.put(action.index, action);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void readChapters(BookData _bookData, Element root) {
		Element nodeChapters = root.element("chapters");
		if (nodeChapters != null) {
			List<Element> nodeList = nodeChapters.elements();
			for (int i = 0; i < nodeList.size(); i++) {
				Element node = (Element) nodeList.get(i);

				Chapter chapter = new Chapter();
				chapter.index = Integer.valueOf(node.attribute("index").getValue());
				chapter.name = node.attribute("name").getValue();
				_bookData.chapters.put(chapter.index, chapter);
			}
		}
	}

	/**
	 * An item with no matching action keeps bAction false. Chapter fields are filled only when the
	 * item's chapter number exists in the chapters map.
	 */
	public void buildItems() {
		itemMap.clear();
		jumpMap.clear();
		if (bookData.items != null) {
			for (Entry<Integer, Item> entry : bookData.items.entrySet()) {
				BookItem bookItem = new BookItem();
				Item item = bookData.items.get(entry.getKey());
				bookItem.index = item.index;
				bookItem.chapter = item.chapter;
				bookItem.itemType = item.itemType;
				bookItem.context = item.context;
				if (bookData.actions.containsKey(entry.getKey())) {
					bookItem.bAction = true;
					Action action = bookData.actions.get(entry.getKey());
					bookItem.actionType = action.actionType;
					bookItem.next = action.next;
					bookItem.mcontinue = action.mcontinue;
					bookItem.jump = action.jump;
					bookItem.selects = action.selects;
				}
				if (bookData.chapters.size() > 0) {
					if (bookData.chapters.containsKey(bookItem.chapter)) {
						Chapter chapter = bookData.chapters.get(bookItem.chapter);
						bookItem.chapterIndex = chapter.index;
						bookItem.chapterName = chapter.name;
					}
				}
				// An action type outside 0 to 5 makes registerJump call stop, which sets finished
				// during the build.
				registerJump(bookItem);
				itemMap.put(bookItem.index, bookItem);
			}
		}
	}

	/**
	 * Records the outgoing targets of a node. Types 0 and 3 have none. Example: node 5 of type 2
	 * with selects {7, 9} adds 7 to node 5 and 9 to node 5.
	 */
	public void registerJump(BookItem bookItem) {
		if (bookItem.bAction) {
			switch (bookItem.actionType) {
				case 0:
					break;
				case 1:
					jumpMap.put(bookItem.next, bookItem);
					break;
				case 2:
					if (bookItem.selects != null) {
						for (int ui = 0; ui < bookItem.selects.length; ui++)
							jumpMap.put(bookItem.selects[ui], bookItem);
					}
					break;
				case 3:
					break;
				case 4:
					jumpMap.put(bookItem.jump, bookItem);
					break;
				case 5:
					jumpMap.put(bookItem.mcontinue, bookItem);
					break;
				default:
					stop();
					break;
			}
		}
	}

	/**
	 * Clears finished so a new walk can run after an earlier one ended.
	 */
	public void enterItem(int index) {
		currentItemId = index;
		finished = false;
		enterItemById(index);
	}

	/**
	 * Replays from startId toward recordData.currentItem, taking saved option targets from
	 * recordData.path in order. list is that same list, so consumed entries are removed from the
	 * record itself. cachedOptions keeps what was consumed, for recovery.
	 */
	public void beginReading(int startId) {
		List<Integer> list = recordData.path;
		List<Integer> cachedOptions = new ArrayList<Integer>();
		int endpoint = recordData.currentItem;
		reading = true;
		enterItem(startId);
		pathList.clear();
		try {
			do {
				if (currentItem == null)
					break;
				// At the saved endpoint, the state shown there is rebuilt and the loop is left.
				if (currentItem.index == endpoint) {
					// An options endpoint is added twice: first the plain node, then the copy with
					// showState 2 that handleOptions builds.
					if (currentItem.actionType == 2) {
						if (currentItem.itemType == 0)
							currentItem.itemSelectState = true;
						pathList.add(currentItem.deepCopy());
						handleOptions();
						pathList.add(currentItem.deepCopy());
					} else if (currentItem.actionType == 3) {
						handleEnd();
						pathList.add(currentItem.deepCopy());
					} else if (currentItem.actionType == 5 && currentItem.mcontinue == -1) {
						handleConditional();
						pathList.add(currentItem.deepCopy());
					}else{
						BookRecord cache_info = DbUtil.getRecord(account, bookId, branchVersion, version);
						ArrayList<Integer> cache_options = null;
						if (cache_info != null){
							Type listType = new BookIntListToken(BookManager.this).getType();
							cache_options = MyApplication.getInstance().gson.fromJson(cache_info.path, listType);
						}

						if (null == cache_options) {
							cache_options = new ArrayList<>();
						}

						if (null != cache_options && cache_options.size() > 0) {
							int ends = cache_options.get(cache_options.size() - 1);
							if (null!= itemMap.get(ends)){
								if( itemMap.get(ends).itemType == 1 && itemMap.get(ends).next == endpoint) {
									if (currentItem.itemType == 0) {
										currentItem.itemSelectState = true;
										pathList.add(currentItem.deepCopy());
									}
									dispatchCurrent();
								}
							}
						}
					}
					break;
				}

				// Entering a type 4 node outside replay appended one entry to the stored path, so
				// replay consumes one entry here to stay aligned.
				if (currentItem.actionType == 4 && list!= null && list.size() > 0) {
					cachedOptions.add(list.get(0));
					list.remove(0);
				}
				if (currentItem.itemType == 0)
					currentItem.itemSelectState = true;
				pathList.add(currentItem.deepCopy());
				// showState 2 marks an options copy. The next path entry is the chosen target,
				// matched against selects to find its position. Example: selects {7, 9} with entry
				// 9 gives seq 1.
				if (currentItem.showState == 2) {
					int option = -1;
					if (list != null && list.size() > 0) {
						option = list.get(0);
						cachedOptions.add(option);
						list.remove(0);
					}
					int seq = -1;
					if (option != -1 && currentItem.selects != null) {
						for (int ui = 0; ui < currentItem.selects.length; ui++)
							if (currentItem.selects[ui] == option) {
								seq = ui;
								break;
							}
					}

					// seq stays -1 when the path is used up or holds no matching target. The
					// stored path is then rewritten as the consumed entries minus the last one,
					// and replay stops. Example: cachedOptions [7, 12, 30] saves [7, 12].
					if (seq == -1) {
						LogUtil.log("readInterval err bookid :" + bookData.bookId + "branchver : " + branchVersion + "index" + currentItem.index);
						if (listener != null)
							listener.onFlagUpdate(1, "cahe_option error");

						BookRecord cache_info = DbUtil.getRecord(account, bookId, branchVersion, version);
						ArrayList<Integer> cacha_path = null;
						if (cache_info != null){
							Type listType = new ErrorPathToken(BookManager.this).getType();
							cacha_path = MyApplication.getInstance().gson.fromJson(cache_info.path, listType);
						}

						String option_path = null;
						if (cachedOptions != null && cachedOptions.size() > 0){
							if (cacha_path == null) {
								cacha_path = new ArrayList<Integer>();
							}else{
								cacha_path.clear();
							}

							cachedOptions.remove(cachedOptions.size() - 1);
							cacha_path.addAll(cachedOptions);
							option_path = MyApplication.getInstance().gson.toJson(cacha_path);

							DbUtil.savePath(path, bookData.bookId, branchVersion, option_path, version);
							LogUtil.log("保存paths point :" + currentItemId);
							LogUtil.log("保存path_json :" + cacha_path);
						}
						break;
					}

					// Records the chosen position on the last copy when it belongs to this node.
					if (pathList.get(pathList.size() - 1).index == currentItem.index)
						pathList.get(pathList.size() - 1).option = seq;
					selectOption(seq);
				}else {
					dispatchCurrent();
				}
			} while (finished == false);
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			if (listener != null)
				listener.onFlagUpdate(1, ex.toString());
		}
		// Writes resume once replay has ended by break or finished.
		reading = false;
	}

	/**
	 * Maps actionType to its handler. Any other value stops.
	 */
	public void dispatchCurrent() {
		switch (currentItem.actionType) {
			case 0:
				handleSimple();
				break;
			case 1:
				handleJumpNext();
				break;
			case 2:
				handleOptions();
				break;
			case 3:
				handleEnd();
				break;
			case 4:
				handleJumpTarget();
				break;
			case 5:
				handleConditional();
				break;
			default:
				stop();
				break;
		}
	}

	/**
	 * Ending takes two calls. The first turns a node with no action into an end copy with
	 * showState 4, leaving the shared node unchanged. The next call sees showState 4 and finishes.
	 * A node whose action has type 0 stops at once.
	 */
	public void handleSimple() {
		if (currentItem.showState == 4) // end then stop
			finished = true;
		else if (currentItem.bAction == false) // no action then set END
		{
			try {
				BookItem endBookItem = currentItem.deepCopy();
				endBookItem.showState = 4;
				endBookItem.isClentItem = true;
				currentItem = endBookItem;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			stop();
	}

	public void handleJumpNext() {
		if (currentItem.bAction && currentItem.actionType == 1) {
			currentItemId = currentItem.next;
			enterItemById(currentItemId);
		} else
			stop();
	}

	/**
	 * Moves to mcontinue if that node exists. Otherwise, for example with mcontinue -1, the walk
	 * finishes.
	 */
	public void handleConditional() {
		if (currentItem.bAction && currentItem.actionType == 5) {
			if (itemMap.containsKey(currentItem.mcontinue)) {
				currentItemId = currentItem.mcontinue;
				enterItemById(currentItemId);
			} else
				finished = true;
		} else
			stop();
	}

	public void handleJumpTarget() {
		if (currentItem.bAction && currentItem.actionType == 4) {
			currentItemId = currentItem.jump;
			enterItemById(currentItemId);
		} else
			stop();
	}

	/**
	 * Uses the same two-call ending as handleSimple, but only for nodes whose action has type 3.
	 */
	public void handleEnd() {
		if (currentItem.showState == 4) // end then stop
			finished = true;
		else if (currentItem.bAction && currentItem.actionType == 3) {
			try {
				BookItem endBookItem = currentItem.deepCopy();
				endBookItem.showState = 4;
				currentItem = endBookItem;
				currentItem.isClentItem = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			stop();
		}
	}

	/**
	 * Builds an options copy holding the target texts. beginReading's loop sees showState 2 on the
	 * next pass and consumes a choice.
	 */
	public void handleOptions() {
		if (limitReached) {
			finished = true;
		} else if (currentItem.bAction && currentItem.actionType == 2) {
			try {
				BookItem optionsBookItem = currentItem.deepCopy();
				optionsBookItem.showState = 2;
				optionsBookItem.selectsOptionName = getOptionTexts(currentItem.index);
				optionsBookItem.isClentItem = true;
				// Counts every options copy built here, so the third screen in a session gets
				// extra 3.
				sequence++;
				optionsBookItem.extra = sequence;
				currentItem = optionsBookItem;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			stop();
	}

	public void stop() {
		finished = true;
	}

	/**
	 * Acts only on an options node with seq inside selects. Outside replay, a choice made on an
	 * options copy appends the target to the stored path, sets its read flag, and saves the
	 * record. It then routes by the target's own action.
	 */
	public void selectOption(int seq) {
		if (currentItem.bAction && currentItem.actionType == 2 && seq >= 0 && seq < currentItem.selects.length) {
			BookItem nextItem = itemMap.get(currentItem.selects[seq]);
			BookRecord cache_info = null;

			if (reading == false) {
				if (currentItem.isClentItem) {
					currentItem.option = seq;

					// The record keeps the options node as current, so resuming returns to this
					// choice.
					recordData.currentItem = currentItem.index;
					ArrayList<Integer> cache_path = null;
					String flag = "";
					cache_info = DbUtil.getRecord(account, bookId, branchVersion, version);
					if (cache_info != null) {
						Type listType = new SelectPathToken(BookManager.this).getType();
						cache_path = MyApplication.getInstance().gson.fromJson(cache_info.path, listType);
						flag = cache_info.getRead_flag();
					}

					if (null == cache_path) {
						cache_path = new ArrayList<>();
					}

					cache_path.add(nextItem.index);
					String json_path = MyApplication.getInstance().gson.toJson(cache_path);
					String new_flag = BookUtil.setFlagBit(nextItem.index, true, flag);
					DbUtil.saveRecord(path, bookData.bookId, branchVersion, json_path, recordData.currentItem, System.currentTimeMillis(), version, new_flag);
					LogUtil.log("保存paths point :" + nextItem.index);
					LogUtil.log("保存path_json :" + json_path);
				}
			}

			if (nextItem.bAction) {
				switch (nextItem.actionType) {
					case -1:
						currentItemId = nextItem.index;
						break;
					case 0:
						currentItemId = nextItem.index;
						break;
					case 1:
						// A type 1 target is skipped: its next node is entered directly.
						currentItemId = nextItem.next;
						break;
					case 2:
						// A target that is itself an options node becomes a new options copy
						// without enterItemById, so no progress row is written for it.
						currentItemId = nextItem.index;
						try {
							BookItem optionsBookItem = nextItem.deepCopy();
							optionsBookItem.showState = 2;
							optionsBookItem.selectsOptionName = getOptionTexts(nextItem.index);
							optionsBookItem.isClentItem = true;
							currentItem = optionsBookItem;
							return;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					case 3:
						currentItemId = nextItem.index;
						break;
					case 4:
						currentItemId = nextItem.jump;
						break;
					case 5:
						currentItemId = nextItem.mcontinue;
						break;
					default:
						currentItemId = nextItem.index;
						break;
				}
			} else
				currentItemId = nextItem.index;
			enterItemById(currentItemId);
		}
	}

	/**
	 * currentItem is cleared first, so an unknown id leaves it null and stops the walk.
	 */
	public void enterItemById(int id) {
		currentItem = null;
		if (limitReached)
			finished = true;
		else if (itemMap.containsKey(id)) {
			currentItem = itemMap.get(id);
			// Follows a conditional redirect one level only. Example: node 10 (type 5, mcontinue
			// 11) yields node 11; if node 11 is also type 5 with mcontinue 12, it stays current
			// with showState 1.
			if (currentItem.bAction && currentItem.actionType == 5 && currentItem.mcontinue != -1)
				currentItem = itemMap.get(currentItem.mcontinue);
			// showState is written on the shared itemMap node, so it persists across later visits.
			if (currentItem.bAction && currentItem.actionType == 5 && currentItem.mcontinue == -1)
				currentItem.showState = 3;
			else
				currentItem.showState = 1;

			if (bookData.chapters.size() > 0) {
				// Example: entering nodes of chapter 2 twice sets isShowChapter only on the first
				// entry.
				if (chapterNames.containsKey(currentItem.chapterIndex) == false) {
					chapterNames.put(currentItem.chapterIndex, currentItem.chapterName);
					currentItem.isShowChapter = true;
				} else
					currentItem.isShowChapter = false;
				// Example: freeLimit 2, version 0, chapterIndex 2. The node is shown with
				// showState 3, and every later entry finishes at once.
				if (version == 0 && currentItem.chapterIndex >= freeLimit) {
					currentItem.showState = 3;
					limitReached = true;
				}
			} else
				currentItem.isShowChapter = false;

			// Failures while saving are printed but do not stop navigation.
			try {
				if (reading == false) {
					currentItem.itemSelectState = false;
					recordData.currentItem = currentItem.index;
					String old_flag = "";

					BookRecord cache_info = DbUtil.getRecord(account, bookId, branchVersion, version);
					if (cache_info != null) {
						old_flag = cache_info.getRead_flag();
					}
					String new_flag = BookUtil.setFlagBit(recordData.currentItem, true, old_flag);
					DbUtil.saveProgress(path, bookData.bookId, branchVersion, recordData.currentItem, currentItem.chapterIndex, version, new_flag);
					// CURRENT_ITEM is incremented on every entry, revisits included.
					long finish_size = MyApplication.getInstance().preferences.getLong("CURRENT_ITEM", 0) + 1;
					MyApplication.getInstance().editor.putLong("CURRENT_ITEM", finish_size);
					MyApplication.getInstance().editor.commit();

					// Type 4 entries are appended to the stored path. beginReading consumes these
					// while replaying.
					if (currentItem.actionType == 4) {
						ArrayList<Integer> cache_path = null;
						BookRecord history_info = DbUtil.getRecord(account, bookId, branchVersion, version);
						if (history_info != null) {
							Type listType = new HistoryPathToken(BookManager.this).getType();
							cache_path = MyApplication.getInstance().gson.fromJson(history_info.path, listType);
						}

						if (null == cache_path) {
							cache_path = new ArrayList<>();
						}

						cache_path.add(currentItemId);
						String json_path = MyApplication.getInstance().gson.toJson(cache_path);
						DbUtil.savePath(path, bookData.bookId, branchVersion, json_path, version);

						LogUtil.log("保存paths point :" + currentItemId);
						LogUtil.log("保存path_json :" + cache_path);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			stop();
		}
	}

	/**
	 * Returns the context text of each option target, in selects order. Returns null for an
	 * unknown id.
	 */
	public String[] getOptionTexts(int id) {
		String[] texts = null;
		if (itemMap.containsKey(id)) {
			BookItem optionitem = itemMap.get(id);
			texts = new String[optionitem.selects.length];
			for (int ui = 0; ui < optionitem.selects.length; ui++) {
				texts[ui] = itemMap.get(optionitem.selects[ui]).context;
			}
		}
		return texts;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Prefers bookData.currentItem unless it is -1. Otherwise uses HashMap iteration order, which
	 * is not sorted. Returns 0 when every node has an incoming link.
	 */
	public int getStartId() {
		int startId = 0;
		if (bookData.currentItem != -1)
			startId = bookData.currentItem;
		else if (itemMap != null) {
			// first item that no other item leads to
			Iterator<Integer> itor = itemMap.keySet().iterator();
			while (itor.hasNext()) {
				Integer candidate = itor.next();
				if (jumpMap.containsKey(candidate) == false) {
					startId = candidate;
					break;
				}
			}
		}
		return startId;
	}

	/**
	 * Walks the stored path and stops at the first entry whose source node in jumpMap is selItem.
	 * The entries before it become selectedPaths. Example: path [7, 12, 30] with 12 led to by node
	 * 5 gives [7] when node 5 is selected.
	 */
	public boolean saveSelection(BookItem selItem) {
		boolean onPath = false;
		List<Integer> passedPaths = new ArrayList<Integer>();
		BookRecord cache_info = DbUtil.getRecord(account, bookId, branchVersion, version);
		ArrayList<Integer> cache_path = null;
		if (cache_info != null) {
			Type listType = new BookIntListToken(BookManager.this).getType();
			cache_path = MyApplication.getInstance().gson.fromJson(cache_info.path, listType);
		}

		if (null == cache_path) {
			cache_path = new ArrayList<Integer>();
		}

		if (itemMap.containsKey(selItem.index)) {
			for (int ui = 0; ui < cache_path.size(); ui++) {
				int cacheid = cache_path.get(ui);
				if (jumpMap.containsKey(cacheid)) {
					if (selItem.index == jumpMap.get(cacheid).index) {
						onPath = true;
						break;
					}
				}
				passedPaths.add(cacheid);
			}
		} else {
			onPath = false;
		}

		if (onPath) {
			selectedIndex = selItem.index;
			selectedPaths = passedPaths;
			// Saved only when the package type is not PLATFORM. resetSelectionQuietly saves
			// regardless of package type.
			if (Constant.packageType != Constant.PackageType.PLATFORM) {
				String json_path = MyApplication.getInstance().gson.toJson(passedPaths);
				DbUtil.saveSelectedPath(path, bookData.bookId, branchVersion, json_path, selItem.index, version);
			}
		}
		return onPath;
	}

	/**
	 * Always returns true. It selects the start node with an empty path.
	 */
	public boolean resetSelection() {
		selectedIndex = getStartId();
		selectedPaths = new ArrayList<Integer>();
		if (Constant.packageType != Constant.PackageType.PLATFORM) {
			String json_path = MyApplication.getInstance().gson.toJson(selectedPaths);
			DbUtil.saveSelectedPath(path, bookData.bookId, branchVersion, json_path, selectedIndex, version);
		}
		return true;
	}

	public void resetSelectionQuietly() {
		selectedIndex = getStartId();
		selectedPaths = new ArrayList<Integer>();
		String json_path = MyApplication.getInstance().gson.toJson(selectedPaths);
		DbUtil.saveSelectedPath(path, bookData.bookId, branchVersion, json_path, selectedIndex, version);
	}

	/**
	 * Gives fresh empty containers but keeps account, bookId, version, path, sequence and loaded.
	 */
	public void reset() {
		bookData = new BookData();
		currentItem = new BookItem();
		recordData = null;
		itemMap = new HashMap<Integer, BookItem>();
		jumpMap = new HashMap<Integer, BookItem>();
		pathList = new ArrayList<BookItem>();
		selectedPaths = null;
		chapterList = new ArrayList<Chapter>();
		chapterMap = new HashMap<Integer, Chapter>();
		chapterNames = new HashMap<Integer, String>();
		limitReached = false;
		finished = false;
	}

	/**
	 * Nulls the maps and lists. reset must run before the next loadBook, because buildItems clears
	 * itemMap without a null check.
	 */
	public void release() {
		if (bookData != null) {
			if (bookData.items != null)
				bookData.items.clear();
			if (bookData.actions != null)
				bookData.actions.clear();
			if (bookData.chapters != null)
				bookData.chapters.clear();
			bookData = null;
		}
		currentItem = null;

		if (itemMap != null) {
			itemMap.clear();
			itemMap = null;
		}

		if (jumpMap != null) {
			jumpMap.clear();
			jumpMap = null;
		}

		if (pathList != null) {
			pathList.clear();
			pathList = null;
		}

		if (chapterList != null) {
			chapterList.clear();
			chapterList = null;
		}

		if (chapterMap != null) {
			chapterMap.clear();
			chapterMap = null;
		}

		if (chapterNames != null) {
			chapterNames.clear();
			chapterNames = null;
		}
		limitReached = false;
		finished = false;
		sequence = 0;
	}
}
