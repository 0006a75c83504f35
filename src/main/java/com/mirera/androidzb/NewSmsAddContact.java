/*
 * Lets the user pick SMS recipients from the device contacts, shown as a searchable list with an
 * A–Z index bar. loadContacts builds contactList on a worker thread from ContactStore.contacts. It
 * keeps contacts with a usable mobile number, gives each an initial letter, flags those already in
 * Newsmscreate.selectedContacts and sorts by initial, then sends message 0 to handler. On the main
 * thread, handler shows the list, rebuilds the letter overlay and binds one ContactAdapter to both
 * the ListView and the search field, so typing filters the list. Taps toggle entries in
 * checkedMaps, and the OK button copies checkedMaps into Newsmscreate.selectedContacts and
 * broadcasts the change.
 */
package com.mirera.androidzb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirera.androidzb.bean.AddressBaen;
import com.mirera.androidzb.view.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppLog;
import unnamed.ContactStore;
import unnamed.OnDialogListener;
import unnamed.PinyinUtil;
import unnamed.ContactFragment;
import unnamed.DialFragment;
import unnamed.UiHelper;

public class NewSmsAddContact extends BaseActivity {
	/**
	 * Selections this screen returns on OK. markSelectedPhones adds the maps from
	 * Newsmscreate.selectedContacts, and addOrRemoveContact adds or removes maps built from tapped
	 * rows, which also carry "Number" and "Name".
	 */
	final List<HashMap<String, Object>> checkedMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * Keys of every row map. 0 holds the name, 1 the number, 2 the initial letter, 3 the selected
	 * flag "1" or "0", 4 the character positions matched by the filter's pinyin search, and 5 the
	 * area text shown under the number.
	 */
	public static final String[] mapKeys = { "ItemName", "ItemPhone",
			"ItemPinyin", "Itemselcted", "LETTERINDEX", "ItemGuishu" };
	public FrameLayout keywordLayout;
	public LetterBar letterBar;
	/**
	 * Numbers already kept during one rebuild in loadContacts, used to drop later contacts with
	 * the same number.
	 */
	private ArrayList<String> phoneNumbers;
	public ListView contactListView;
	public View searchHeader;
	public AutoCompleteTextView searchInput;
	public ImageView clearButton;
	public String searchText;
	/**
	 * Index into letters of the slot last touched; -1 once a LetterBar is built. Slot 0 is the
	 * empty entry that stands for the search header.
	 */
	public int selectedLetterIndex;
	public float touchX;
	public float touchY;
	/**
	 * Pixel height of one letter slot. It is set once in LetterBar.onDraw and used by
	 * letterTouchListener to map a y coordinate to a slot. While it is 0, a touch needs touchY >=
	 * 0 and touchY < 0 at the same time, so no slot matches.
	 */
	private float letterHeight;
	public TextView letterTip;
	public String pendingText = "";
	public ArrayList<HashMap<String, Object>> contactList;
	/**
	 * True from a down or move on a slot until the up event; LetterBar.onDraw uses it to pick the
	 * pressed or normal background.
	 */
	private boolean letterPressed;
	public ContactStore contactHelper;
	public TextView loadingText;
	public OnDialogListener pickCallback = null;
	private ContactReadReceiver readReceiver = null;
	public PinyinUtil pinyinHelper;
	public ContactAdapter phoneAdapter;
	/**
	 * 28 slots drawn top to bottom. The empty first slot maps to the search header, and "#"
	 * collects names whose initial is not A–Z, the same '#' that loadContacts stores.
	 */
	public String[] letters = { "", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };
	/**
	 * Row widgets in mapKeys order, so getView and the click handler use the same index for a
	 * value and its view. Index 4 is the checkbox image, while mapKeys[4] holds match positions.
	 */
	public int[] viewIds = new int[] { R.id.conNamePhone, R.id.conMobilePhone,
			R.id.conMobilePinyin, R.id.conSelected, R.id.conImage,
			R.id.conGuishudi };
	public View letterOverlay;
	/**
	 * Set to the LetterBar width on every draw and used to centre each letter.
	 */
	public static int screenWidth;
	private RelativeLayout contentLayout;
	private RelativeLayout contentEmptyLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_add_contact);
		ApplicationBase.getInstance().addActivity(this);
		// Must exist before loadContacts starts its worker, which calls getPinyin on it.
		pinyinHelper = new PinyinUtil();
		initViews();
		// On "action_contact_phone_read_finished" the receiver sends message 1, which runs
		// loadContacts again; it is unregistered in onDestroy.
		readReceiver = new ContactReadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_contact_phone_read_finished");
		UiHelper.registerAppReceiver(this, readReceiver, intentFilter);
		Intent intent = getIntent();
		if (intent != null) {
			intent.getSerializableExtra("selectContactName");
		}
		// With no contacts in ContactStore this only shows the empty layout; otherwise the list
		// appears once handler gets message 0.
		loadContacts();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null or empty username or password makes Data.loadUserInfo run before the settings
		// load.
		if (Data.username == null || Data.username.equals("")
				|| Data.password == null || Data.password.equals("")) {
			Data.loadUserInfo(NewSmsAddContact.this);
		}
		UiHelper.loadSettings(NewSmsAddContact.this);
	}

	@Override
	protected void onDestroy() {
		UiHelper.dismissProgressDialog();
		letterTip = null;
		// removeView throws IllegalArgumentException when the overlay is no longer attached, for
		// example after the back key or OK already removed it; the exception is ignored here.
		try {
			if (letterOverlay != null) {
				this.getWindowManager().removeView(letterOverlay);
			}
		} catch (IllegalArgumentException e) {
		}
		letterOverlay = null;
		keywordLayout = null;
		letterBar = null;
		unregisterReceiver(readReceiver);
		// Stops the adapter's background looper; area lookups still queued are not run.
		if (phoneAdapter != null) {
			phoneAdapter.thumbThread.quit();
		}
		super.onDestroy();
	}

	/**
	 * The search layout becomes the list's header view, which puts adapter row i at list position
	 * i + 1. The letter jump adds 1 and addOrRemoveContact subtracts 1 for this reason.
	 */
	private void initViews() {
		loadingText = (TextView) findViewById(R.id.conloading);

		loadingText.setVisibility(View.VISIBLE);
		contactListView = (ListView) findViewById(R.id.listaddcon);

		searchHeader = LayoutInflater.from(this).inflate(
				R.layout.search_layout, null);
		searchInput = (AutoCompleteTextView) searchHeader
				.findViewById(R.id.autocomplete);
		clearButton = (ImageView) searchHeader.findViewById(R.id.imgclear);
		// The same phoneAdapter is set on this field and on contactListView in handler case 0, so
		// the filter's results appear in the main list.
		searchInput.setThreshold(0);
		searchInput.setDropDownWidth(0);
		contactListView.addHeaderView(searchHeader);
		// Only visibility of the clear button depends on the text: hidden when empty, shown
		// otherwise.
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (clearButton != null) {
					if (s == null || s.length() <= 0) {
						clearButton.setVisibility(View.GONE);
					} else {
						clearButton.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying searchText first makes getView stop highlighting before the field is
				// cleared.
				searchText = "";

				if (searchInput != null) {
					searchInput.setText(searchText);
				}

				if (clearButton != null) {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
		// contentEmptyLayout shows the "no contacts" state and contentLayout holds the list;
		// loadContacts and handler case 0 switch between them.
		contentEmptyLayout = (RelativeLayout) findViewById(R.id.linelayout2);
		contentLayout = (RelativeLayout) findViewById(R.id.linelayout3);
		setListListeners();
	}

	/**
	 * Runs on every message 0, so it first removes any earlier overlay window and LetterBar before
	 * adding new ones; otherwise each reload would stack another. The overlay window is neither
	 * focusable nor touchable, so touches pass to the activity. It starts invisible and
	 * letterTouchListener shows it. Any failure is logged and the list still works without the
	 * index.
	 */
	private void showLetterOverlay() {
		try {
			if (letterOverlay != null) {
				try {
					this.getWindowManager().removeView(letterOverlay);
				} catch (Exception e) {
				}
			}
			WindowManager.LayoutParams letterLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			letterOverlay = LayoutInflater.from(this).inflate(
					R.layout.layout_letter, null);
			letterTip = (TextView) letterOverlay.findViewById(R.id.lettertext);
			letterOverlay.setVisibility(View.INVISIBLE);
			this.getWindowManager().addView(letterOverlay, letterLayoutParams);
			keywordLayout = (FrameLayout) findViewById(R.id.keyword_phone_layout);
			// On screens shorter than 800 px the background is set here, because LetterBar.onDraw
			// draws letters and backgrounds only when the height is at least 800.
			if (Data.screenHeight < 800) {
				keywordLayout
						.setBackgroundResource(R.drawable.contact_list_scroll_normal);
			}
			if (letterBar != null) {
				keywordLayout.removeView(letterBar);
			}
			letterBar = new LetterBar(this);
			keywordLayout.addView(letterBar);
			keywordLayout.setOnTouchListener(letterTouchListener);
			keywordLayout.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Draws the letters column. Its constructor resets selectedLetterIndex, so each rebuild in
	 * showLetterOverlay starts with no slot selected.
	 */
	public class LetterBar extends View {

		public LetterBar(Context context) {
			super(context);
			selectedLetterIndex = -1;
			viewHeight = getWindowManager().getDefaultDisplay().getHeight();
		}

		public float letterWidth;

		public int viewHeight;

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setColor(Color.GRAY);

			// Text is 30 px on screens of at least 1080 by 1776 and 22 px otherwise, bold in both
			// cases.
			if (Data.screenWidth >= 1080 && Data.screenHeight >= 1776) {
				textPaint.setTextSize(30);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				textPaint.setTextSize(22);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			}
			screenWidth = this.getWidth();
			// Computed once from the view height with integer division by 28. A height of 1400 or
			// 1410 gives 50. If the view is not laid out yet and the result is 0, the font's line
			// height (descent minus top, rounded up) is used instead.
			if (letterHeight == 0) {
				letterHeight = this.getHeight() / letters.length;
				if (letterHeight == 0) {
					try {
						Paint.FontMetrics fm = textPaint.getFontMetrics();
						letterHeight = (float) Math.ceil(fm.descent - fm.top);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (Data.screenHeight >= 800) {
				if (letterPressed) {
					if (keywordLayout != null) {
						keywordLayout.setBackgroundResource(R.drawable.con_listnew_s);
					}

				} else {
					if (keywordLayout != null) {
						keywordLayout.setBackgroundResource(R.drawable.con_listnew);
					}

				}
				// Letter i is centred at x = (width − text width) / 2 + 2 with its baseline at
				// letterHeight × (i + 1) − 1, inside the band [letterHeight × i, letterHeight × (i
				// + 1)) that the touch listener tests. With a height of 50, "A" (index 1) has its
				// baseline at 99, in band 50–100.
				for (int lindex = 0; lindex < letters.length; lindex++) {
					letterWidth = textPaint.measureText(letters[lindex]);
					if (letterHeight > 0) {
						canvas.drawText(letters[lindex], (screenWidth - letterWidth)
								/ 2 + 2, letterHeight * (lindex + 1) - 1, textPaint);
					} else {
						canvas.drawText(letters[lindex], (screenWidth - letterWidth)
								/ 2 + 2, 2 * (lindex + 1) / 3 - 1, textPaint);
					}
				}
			}
		}

	}

	/**
	 * Turns touches on the index strip into list jumps. Down and move pick the slot under touchY,
	 * show its letter in the overlay and select that letter's first row; up hides the overlay and
	 * restores the normal background. Returning true consumes every event so the layout keeps
	 * getting the move and up events.
	 */
	private View.OnTouchListener letterTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int lettersWidth = v.getWidth();
			touchX = event.getX();
			touchY = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {

				// x is accepted from 0 up to the view width plus 150. With letterHeight 50, y =
				// 130 falls in slot 2, "B". Bands do not overlap, so at most one slot matches, and
				// touches below the last band do nothing.
				for (int lindex = 0; lindex < letters.length; lindex++) {
					if (touchX >= 0 && touchX < (lettersWidth + 150)
							&& touchY >= (letterHeight * lindex)
							&& touchY < (letterHeight * (lindex + 1))) {
						letterPressed = true;
						if (letterTip != null && letterOverlay != null) {
							if (keywordLayout != null) {

								if (Data.screenHeight >= 800) {
									keywordLayout
											.setBackgroundResource(R.drawable.con_listnew_s);

								} else {
									keywordLayout
											.setBackgroundResource(R.drawable.contact_list_scroll_pressed);
								}
								selectedLetterIndex = lindex;
								if (letterBar != null) {
									letterBar.invalidate();
								}
							}
							if (letterTip != null) {
								// For a real letter the search field gives up focus while the user
								// browses by initial.
								if (selectedLetterIndex != 0) {
									letterTip.setText(letters[lindex]);
									if (searchInput != null) {
										searchInput.clearFocus();
									}
								} else {
									// the empty first entry jumps back to the search box
									letterTip.setText(UiHelper
											.getString(R.string.sms_create_search));
									if (contactListView != null) {
										contactListView.setSelection(0);
										if (contactListView.isShown()) {
											if (searchInput != null) {
												searchInput.requestFocus();
											}

										}
									}
								}

							}
							if (letterOverlay != null) {
								letterOverlay.setVisibility(View.VISIBLE);
							}
						}
						if (contactListView != null) {
							if (contactListView.isShown()) {
								// -1 when no row starts with that letter, in which case the list
								// does not move.
								index = findPositionByPrefix(letters[lindex]);
								if (index != -1) {
									try {
										if (contactListView != null) {
											// the search header takes list position 0
											contactListView
													.setSelection(index + 1);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
						break;
					}
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Clears the pressed state that onDraw reads; the invalidate below redraws the bar
				// with the normal background.
				letterPressed = false;
				if (letterOverlay != null) {
					if (letterTip != null) {
						letterTip.setBackgroundDrawable(null);
						letterOverlay.setVisibility(View.GONE);
						if (letterBar != null) {
							letterBar.invalidate();
						}

					}

					if (keywordLayout != null) {
						if (Data.screenHeight >= 800) {
							keywordLayout
									.setBackgroundResource(R.drawable.con_listnew);
						} else {
							keywordLayout
									.setBackgroundResource(R.drawable.contact_list_scroll_normal);
						}
					}
				}
			}
			return true;
		}
	};

	/**
	 * Scans contactList in its current order and returns the first row whose initial (key 2)
	 * starts with letter, or -1. After loadContacts sorts the rows, this is the start of that
	 * letter's block. After filtering, contactList is the filtered list. An empty letter matches
	 * row 0 of any non-empty list.
	 */
	private int findPositionByPrefix(String letter) {
		int returnValue = -1;
		if (contactList != null) {
			int size = contactList.size();
			Map<String, Object> hashMap = null;
			String tempNum = "";
			for (int i = 0; i < size; i++) {
				hashMap = contactList.get(i);
				if (hashMap != null) {
					tempNum = hashMap.get(mapKeys[2]).toString();

					if (tempNum.startsWith(letter)) {
						return i;
					}
				}
			}

		}
		return returnValue;
	}

	/**
	 * Last row found by a letter touch, as an adapter row without the header offset.
	 */
	public int index;

	/**
	 * With no contacts in ContactStore, shows the empty state and returns. Otherwise a worker
	 * thread rebuilds contactList only when it is null or empty. Every run then re-marks
	 * selections, sorts, and sends message 0 so the UI updates on the main thread.
	 */
	public void loadContacts() {
		if (ContactStore.contacts == null || ContactStore.contacts.size() == 0) {
			contentEmptyLayout.setVisibility(View.VISIBLE);
			loadingText
					.setText(R.string.contact_main_check_nocontact);
			contentLayout.setVisibility(View.GONE);
			return;
		}
		new Thread() {
			@Override
			public void run() {

				if (contactList == null || contactList.size() == 0) {
					contactList = new ArrayList<HashMap<String, Object>>();
					// Cleared on each rebuild, so duplicate detection only spans one pass.
					if (phoneNumbers == null) {
						phoneNumbers = new ArrayList<String>();
					} else {
						phoneNumbers.clear();
					}
					int size = 0;
					if (ContactStore.contacts != null) {
						size = ContactStore.contacts.size();
					}
					if (size > 0) {
						HashMap<String, Object> tempMap = null;
						Object tempItem = null;
						String itemName = "";
						String phoneNumber = "";
						String originalNumber = "";
						for (int i = 0; i < size; i++) {
							tempMap = ContactStore.contacts.get(i);
							if (tempMap != null && tempMap.size() != 0) {
								// Contacts missing either the first or second ContactStore field
								// are skipped.
								tempItem = tempMap.get(ContactStore.fieldKeys[0]);
								if (tempItem == null || "".equals(tempItem)) {
									continue;
								}
								itemName = tempItem.toString();
								tempItem = tempMap.get(ContactStore.fieldKeys[1]);
								if (tempItem == null || "".equals(tempItem)) {
									continue;
								}
								originalNumber = tempItem.toString();
								phoneNumber = UiHelper.cutPhone(originalNumber);
								if (phoneNumber == null || "".equals(phoneNumber)) {
									continue;
								}
								try {
									// Drops numbers shorter than 11 characters and numbers
									// starting with a single "0". For example, "01012345678" and a
									// 10-character number are dropped, and "0086…" is kept.
									if (phoneNumber.length() < 11
											|| (phoneNumber.startsWith("0") && !phoneNumber
													.startsWith("00"))) {
										continue;
									}

									// Numbers starting with "00" are kept whole: they are neither
									// split on "|" nor recorded in phoneNumbers.
									if (phoneNumber.startsWith("0")) {
										if (!phoneNumber.startsWith("00")) {
											continue;
										}
									} else {
										// "a|b" holds two numbers: keep the first usable mobile one
										int lastIndex = phoneNumber.indexOf("|");
										String validNumber = phoneNumber;
										if (lastIndex > -1) {
											String temp1 = "";
											try {
												temp1 = phoneNumber.substring(0,
														lastIndex).toString().trim();
											} catch (Exception e) {
												e.printStackTrace();
											}
											validNumber = temp1;
											// A part is usable when it has at least 11 characters
											// and starts with 13, 14, 15, 18 or 00. For
											// "0101234|13812345678", the first part fails and the
											// second becomes the row's number; if both parts fail,
											// the contact is skipped.
											if (temp1.length() < 11
													|| !(temp1.startsWith("13")
															|| temp1.startsWith("15")
															|| temp1.startsWith("18")
															|| temp1.startsWith("14") || temp1
																.startsWith("00"))) {
												String temp2 = "";
												try {
													temp2 = phoneNumber.substring(
															lastIndex + 1,
															phoneNumber.length())
															.toString().trim();
												} catch (Exception e) {
													e.printStackTrace();
												}
												if (temp2.length() < 11
														|| !(temp2.startsWith("13")
																|| temp2.startsWith("15")
																|| temp2.startsWith("18")
																|| temp2.startsWith("14") || temp2
																	.startsWith("00"))) {
													continue;
												}
												validNumber = temp2;
											}
										}

										if (phoneNumbers != null) {

											// A number kept for an earlier contact skips this one,
											// so the first contact in ContactStore order keeps it.
											if (phoneNumbers.contains(validNumber)) {
												continue;
											} else {

												phoneNumbers.add(validNumber);
											}

										}
										phoneNumber = validNumber;
									}

									String tempPinyin = "";
									try {
										tempPinyin = pinyinHelper.getPinyin(itemName,
												"\\n", 1);
									} catch (Exception e) {
										e.printStackTrace();
										// A failed pinyin conversion gives the '#' initial.
										tempPinyin = "#";
									}

									// Lower-case letters are shifted to upper case by the 'a' to
									// 'A' offset: 'c' is 99 − 97 = 2, and 65 + 2 = 67 is 'C'.
									// Anything outside A–Z becomes '#', as does an empty pinyin,
									// where charAt throws.
									char firstChar = '#';
									try {
										firstChar = tempPinyin.charAt(0);

										if (firstChar >= 'a' && firstChar <= 'z') {
											int i1 = (firstChar - 97);
											firstChar = (char) (65 + i1);
										}
										if (!(firstChar >= 'A' && firstChar <= 'Z')) {
											firstChar = '#';
										}
									} catch (Exception e) {
										e.printStackTrace();
										firstChar = '#';
									}
									String letter = "";
									try {
										letter += firstChar;
									} catch (Exception e) {
										letter = "#";
									}
									// The single initial is stored under the pinyin key, which the
									// sort, findPositionByPrefix and the filter all read. The flag
									// starts at "0", and key 5 stays empty until getView fills in
									// the area.
									HashMap<String, Object> temp = new HashMap<String, Object>();
									temp.put(mapKeys[0], itemName);
									temp.put(mapKeys[1], phoneNumber);
									temp.put(mapKeys[2], letter);
									temp.put(mapKeys[3], "0");
									temp.put(mapKeys[4], "");
									temp.put(mapKeys[5], "");
									if (contactList != null) {
										contactList.add(temp);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}

				}
				// Also runs when contactList was already built, so a reload re-flags the current
				// selections.
				markSelectedPhones();
				// sort by first letter, "#" after "Z"
				Collections.sort(contactList,
						new Comparator<Map<String, Object>>() {

					@Override
					public int compare(Map<String, Object> lhs,
							Map<String, Object> rhs) {
						// Compares only the first character of each initial. '#' is mapped to '[',
						// code 91, one past 'Z' at 90. 'A' against 'C' returns −2.
						// Collections.sort is stable, so contacts with the same initial keep
						// ContactStore order.
						Object key1Obj = lhs.get(mapKeys[2]);
						Object key2Obj = rhs.get(mapKeys[2]);
						String key1Str = key1Obj != null ? key1Obj.toString()
								: "";
						String key2Str = key2Obj != null ? key2Obj
								.toString() : "";
						char key1 = key1Str.charAt(0);
						char key2 = key2Str.charAt(0);
						if (key1 == '#')
							key1 = '[';
						if (key2 == '#')
							key2 = '[';
						return (int) (key1 - key2);
					}
				});

				// The worker must not touch views; handler was created on the main thread, so
				// message 0 runs there.
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);

			}
		}.start();
	}

	/**
	 * Flags rows whose numbers ("a|b" for several) hold the "Number" of an entry in Newsmscreate.selectedContacts,
	 * and adds those entries to checkedMaps. Only the first row with a matching number is flagged.
	 * Each selected entry must have a "Number" value.
	 */
	private void markSelectedPhones() {
		if (contactList != null && contactList.size() != 0) {
			int size = contactList.size();
			String it_phone = "";
			int selectmap_size = 0;
			if (Newsmscreate.selectedContacts != null && Newsmscreate.selectedContacts.size() > 0) {
				selectmap_size = Newsmscreate.selectedContacts.size();
				AppLog.e("NewSmsAddContact", "buildPhoneList  size="
						+ selectmap_size);
				for (int i = 0; i < selectmap_size; i++) {
					HashMap<String, Object> hashMap = Newsmscreate.selectedContacts.get(i);
					it_phone = hashMap.get("Number").toString();
					if (hashMap != null) {
						if (it_phone != null && !"".equals(it_phone)) {
							// checkedMaps holds the same map objects as selectedContacts, not
							// copies.
							if (!checkedMaps.contains(hashMap)) {
								checkedMaps.add(hashMap);
							}
							HashMap<String, Object> tempHash = null;
							String tempNum = "";
							for (int j = 0; j < size; j++) {
								tempHash = contactList.get(j);
								if (tempHash != null) {
									tempNum = (String) tempHash.get(mapKeys[1]);
									if (Data.splitPhones(tempNum).contains(it_phone)) {
										AppLog.e("NewSmsAddContact",
												"buildPhoneList  phone="
														+ it_phone);
										AppLog.e("NewSmsAddContact",
												"buildPhoneList  hashMap="
														+ hashMap);

										// Writes the flag into the row map itself; set puts the
										// same object back at index j.
										tempHash.put(mapKeys[3], "1");
										contactList.set(j, tempHash);
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Serves rows from items, which starts as the contactList reference and is replaced by each
	 * filter result. Its HandlerThread runs area lookups off the main thread; it starts in the
	 * constructor and is quit in onDestroy. A single holder field is reassigned on every getView
	 * call.
	 */
	class ContactAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater inflater;
		private Context context;
		public String[] keys;
		private int[] viewIds;
		private ArrayList<HashMap<String, Object>> items;
		private int resource;
		private HandlerThread thumbThread;
		private Handler thumbHandler;
		private Runnable mRunnable;
		private ContactFilter filter;
		private ContactViewHolder holder;

		/**
		 * Area lookups wait 120 ms, and each new request cancels the previous one still waiting.
		 * When rows are bound faster than that, only the last of them is looked up in that round.
		 */
		private static final int DELAY_MS = 120;

		public ContactAdapter(Context context,
				ArrayList<HashMap<String, Object>> items, int resource,
				String[] keys, int[] viewIds) {
			this.context = context;
			this.items = items;
			this.resource = resource;
			this.keys = keys;
			this.viewIds = viewIds;
			thumbThread = new HandlerThread("thumbnail-loader");
			thumbThread.start();
			thumbHandler = new Handler(thumbThread.getLooper());
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is clickable only when its number (key 1) is non-empty after trimming; if reading
		 * it throws, the number stays "" and the row is disabled.
		 */
		@Override
		public boolean isEnabled(int position) {
			String number = "";
			try {
				number = items.get(position).get(keys[1]).toString().trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return !number.equals("");
		}

		public class ContactViewHolder {
			public TextView nameText;
			public TextView phoneText;
			public TextView pinyinText;
			public TextView selectedText;
			public ImageView checkBox;
			public TextView areaText;
		}

		// labels service numbers directly, other numbers are looked up in the background
		private void showNumberType(final TextView areaView, String phone,
				final HashMap<String, Object> map) {
			final String ophone = UiHelper.cutPhone(phone);
			if ("80000".equals(ophone)) {
				if (map != null) {
					map.put(keys[5],
							UiHelper
							.getString(R.string.newdial_alitong_service));
				}
				areaView
						.setText(UiHelper
								.getString(R.string.newdial_alitong_service));
			} else if (ophone.startsWith("400")
					|| ophone.startsWith("800")) {
				if (map != null) {
					map.put(keys[5], UiHelper
							.getString(R.string.newdial_local_number));
				}
				areaView
						.setText(UiHelper
								.getString(R.string.newdial_local_number));
			} else if ("10086".equals(ophone)) {
				if (map != null) {
					map.put(keys[5],
							UiHelper
							.getString(R.string.newdial_china_mobile_service));
				}
				areaView
						.setText(UiHelper
								.getString(R.string.newdial_china_mobile_service));
			} else if ("10010".equals(ophone)) {
				if (map != null) {
					map.put(keys[5],
							UiHelper
							.getString(R.string.newdial_china_unicom_service));
				}
				areaView
						.setText(UiHelper
								.getString(R.string.newdial_china_unicom_service));
			} else if ("10000".equals(ophone)) {
				if (map != null) {
					map.put(keys[5],
							UiHelper
							.getString(R.string.newdial_china_telecom_service));
				}
				areaView
						.setText(UiHelper
								.getString(R.string.newdial_china_telecom_service));

			} else {
				// Only one pending lookup is tracked, so a new request cancels the previous one.
				if (mRunnable != null) {
					thumbHandler.removeCallbacks(mRunnable);
				}
				mRunnable = new Runnable() {
					@Override
					public void run() {

						try {
							// Runs on the background looper. The result, or "" when none, goes
							// into key 5, and notifyDataSetChanged is posted to the view's thread
							// so rows are bound again and show it.
							String phoneAddress = UiHelper.getGuiShuDi(ophone);
							if (phoneAddress == null
									|| "".equals(phoneAddress)) {
								phoneAddress = "";
							}
							if (map != null) {
								map.put(keys[5], phoneAddress);
							}
							areaView
									.post(new Runnable() {
										@Override
										public void run() {
											try {
												ContactAdapter.this
												.notifyDataSetChanged();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};
				thumbHandler.postDelayed(mRunnable, DELAY_MS);
			}
		}

		/**
		 * A new row view stores its holder as the tag; a recycled convertView supplies its
		 * existing holder.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final View view;
			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(resource, null, false);
				holder = new ContactViewHolder();
				holder.nameText = (TextView) view.findViewById(viewIds[0]);
				holder.phoneText = (TextView) view.findViewById(viewIds[1]);
				holder.pinyinText = (TextView) view.findViewById(viewIds[2]);
				holder.selectedText = (TextView) view.findViewById(viewIds[3]);
				holder.checkBox = (ImageView) view.findViewById(viewIds[4]);
				holder.areaText = (TextView) view.findViewById(viewIds[5]);

				view.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
				view = convertView;

			}
			try {

				final HashMap<String, Object> map = items.get(position);
				if (map == null || map.size() == 0) {
					return view;
				}
				Object it_nameTemp = map.get(keys[0]);
				Object it_phoneTemp = map.get(keys[1]);
				Object it_selectedTemp = map.get(keys[3]);
				Object it_pinyinTemp = map.get(keys[2]);
				Object it_address = map.get(keys[5]);
				String it_name = "";
				String it_phone = "";
				String it_pinyin = "";
				String it_selected = "";
				String it_address_str = "";
				if (it_nameTemp != null) {
					it_name = it_nameTemp.toString();
				}
				if (it_phoneTemp != null) {
					it_phone = it_phoneTemp.toString();
				}
				if (it_selectedTemp != null) {
					it_selected = it_selectedTemp.toString();
				}
				if (it_pinyinTemp != null) {
					it_pinyin = it_pinyinTemp.toString();
				}
				if (it_address != null) {
					it_address_str = it_address.toString();
				}
				// Cleared first because a recycled view would otherwise keep the previous row's
				// area until a lookup finishes.
				holder.areaText.setText("");
				if (it_address_str == null || it_address_str.length() == 0) {
					// With no area cached, ApplicationBase.addressMap is checked by the trimmed
					// number. Province P and city C give "PC", or just "P" when the city is empty
					// or equals the province. A carrier type T is appended unless it is empty or
					// the text "null". The result goes into key 5; a miss falls back to
					// showNumberType.
					AddressBaen address = ApplicationBase.addressMap.get(UiHelper
							.cutPhone(it_phone));
					if (address != null) {
						String tiaoguoshenghuihzhixiashi = "";
						if (address.getProvice().equals(address.getCity())
								|| TextUtils.isEmpty(address.getCity())) {
							tiaoguoshenghuihzhixiashi = address.getProvice();
						} else {
							tiaoguoshenghuihzhixiashi = address.getProvice()
									+ address.getCity();
						}
						if (TextUtils.isEmpty(address.getMobile_ty())
								|| "null".equals(address.getMobile_ty())) {

						} else {
							tiaoguoshenghuihzhixiashi += address.getMobile_ty();
						}
						map.put(keys[5], tiaoguoshenghuihzhixiashi);
						holder.areaText
								.setText(tiaoguoshenghuihzhixiashi);
					} else {
						showNumberType(holder.areaText, it_phone, map);
					}
				} else {
					holder.areaText.setText(it_address_str);
				}
				if ("1".equals(it_selected)) {
					holder.checkBox
					.setBackgroundResource(R.drawable.checkbox_checked);

				} else {
					holder.checkBox
					.setBackgroundResource(R.drawable.checkbox_unchecked);

				}

				// With a query, a case-insensitive name match is highlighted from its start for
				// the query length. For "li" in "Alice", lower-case indexOf gives 1, so characters
				// 1–2 are coloured. Otherwise a number match is highlighted, and failing that, the
				// pinyin positions stored in key 4 by the filter.
				if (searchText == null || searchText.equals("")) {
					holder.nameText.setText(it_name);
					holder.phoneText.setText(it_phone);
				} else {
					if (it_phone != null && !it_phone.equals("")) {
						int position_name = it_name.toLowerCase().indexOf(
								searchText.toLowerCase());
						if (position_name == -1) {
							position_name = it_name.toUpperCase().indexOf(
									searchText.toUpperCase());
						}
						int position_phone = it_phone.indexOf(searchText);
						if (position_name > -1) {
							SpannableStringBuilder builder = new SpannableStringBuilder(
									it_name);
							ForegroundColorSpan errorSpan = new ForegroundColorSpan(
									getResources()
									.getColor(R.color.pipeiPhone));

							builder.setSpan(errorSpan, position_name,
									searchText.length() + position_name,
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							holder.nameText.setText(builder);
							holder.phoneText.setText(it_phone);
						} else if (position_phone > -1) {
							SpannableStringBuilder builder = new SpannableStringBuilder(
									it_phone);
							ForegroundColorSpan errorSpan = new ForegroundColorSpan(
									getResources()
									.getColor(R.color.pipeiPhone));

							builder.setSpan(errorSpan, position_phone,
									searchText.length() + position_phone,
									Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							holder.phoneText.setText(builder);
							holder.nameText.setText(it_name);
						} else {
							try {
								if (filter != null
										&& filter.matchPositions != null) {
									// highlight the characters matched by pinyin
									ArrayList<Integer> indexs = (ArrayList<Integer>) items
											.get(position).get(keys[4]);
									SpannableStringBuilder builder = new SpannableStringBuilder(
											it_name);
									if (indexs != null) {
										for (Integer indexInt : indexs) {

											builder.setSpan(
													new ForegroundColorSpan(
															getResources()
															.getColor(R.color.pipeiPhone)),
													indexInt,
													indexInt.intValue() + 1,
													Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

										}
									}
									holder.nameText.setText(builder);
									holder.phoneText.setText(it_phone);
								} else {
									holder.phoneText.setText(it_phone);
									holder.nameText.setText(it_name);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				}
				try {
					// The click handler reads pinyin and the selected flag back from these
					// TextViews, so every bound row must fill them.
					holder.pinyinText.setText(it_pinyin);
					holder.selectedText.setText(it_selected);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Non-focusable children let a tap on the row reach contactListView's
				// OnItemClickListener.
				holder.nameText.setFocusable(false);
				holder.phoneText.setFocusable(false);
				holder.pinyinText.setFocusable(false);
				holder.selectedText.setFocusable(false);
				holder.checkBox.setFocusable(false);
				holder.areaText.setFocusable(false);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;

		}

		/**
		 * The snapshot sourceItems is copied from items on the first filtering. Every later query
		 * searches that snapshot, so a narrower query does not search only the last result.
		 * matchPositions holds the query's letter codes for the pinyin match, or null when
		 * building them throws, which turns pinyin matching off.
		 */
		class ContactFilter extends Filter {
			private ArrayList<Map<String, Object>> sourceItems;
			public ArrayList<ArrayList<Integer>> matchPositions = null;

			private ContactFilter() {
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (matchPositions != null) {
					matchPositions.clear();
				}
				// Reset on each run so getView does not use codes from an earlier query.
				matchPositions = null;
				FilterResults results = new FilterResults();
				if (sourceItems == null) {
					sourceItems = new ArrayList<Map<String, Object>>(items);
				}
				// An empty query resets searchText and returns the whole snapshot.
				if (constraint == null || constraint.length() == 0) {
					searchText = "";
					ArrayList<Map<String, Object>> list = sourceItems;
					results.values = list;
					results.count = list.size();
				} else {
					searchText = constraint.toString();
					try {
						matchPositions = ContactFragment.toLetterCodes(searchText
								.toUpperCase());
					} catch (Exception e) {
						e.printStackTrace();
					}

					ArrayList<Map<String, Object>> sourceList = sourceItems;

					int size = sourceList.size();
					ArrayList<Map<String, Object>> newList = new ArrayList<Map<String, Object>>(
							size);
					Map<String, Object> tempHash = null;
					// insertion boundaries for pinyin match ranks 0 to 4
					int firstCount = 0;
					int secondCount = 0;
					int threeCount = 0;
					int fourCount = 0;
					ArrayList<Integer> allIndexList = null;
					Object[] objects = null;
					for (int i = 0; i < size; i++) {
						tempHash = sourceList.get(i);
						// Rows with an empty number never appear in results.
						if (tempHash != null
								&& !"".equals(tempHash.get(keys[1])
										.toString())) {
							int position_name = -1;
							int position_phone = -1;
							if (searchText != null && !"".equals(searchText)) {
								position_name = tempHash.get(keys[0])
										.toString().toLowerCase()
										.indexOf(searchText.toLowerCase());
								position_phone = tempHash.get(keys[1])
										.toString().indexOf(searchText);
							}
							if (position_name == -1) {
								position_name = tempHash.get(keys[0])
										.toString().toUpperCase()
										.indexOf(searchText.toUpperCase());
							}
							if (position_name > -1) {
								newList.add(tempHash);

							} else if (position_phone > -1) {

								newList.add(tempHash);
							} else if (matchPositions != null) {
								objects = DialFragment.matchKeyPattern(tempHash
										.get(keys[2]).toString(), matchPositions);
								if (objects != null) {
									try {
										allIndexList = (ArrayList<Integer>) objects[1];
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Key 4 keeps the matched character positions, which getView
									// uses to colour the name.
									tempHash.put(keys[4], allIndexList);

									if (objects[0].equals(0)) {
										newList.add(0, tempHash);

										firstCount++;
										secondCount++;
										threeCount++;
										fourCount++;
									} else if (objects[0].equals(1)) {
										newList.add(firstCount, tempHash);
										secondCount++;
										threeCount++;
										fourCount++;
									} else if (objects[0].equals(2)) {
										newList.add(secondCount, tempHash);
										threeCount++;
										fourCount++;
									} else if (objects[0].equals(3)) {
										newList.add(threeCount, tempHash);
										fourCount++;
									} else {
										newList.add(fourCount, tempHash);
									}
								}
							}

						}

					}
					results.values = newList;
					results.count = newList.size();

				}
				return results;

			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				if ((ArrayList<Map<String, Object>>) results.values != null) {
					// contactList becomes the filtered list too, so letter jumps and the position
					// lookup in addOrRemoveContact work on the rows now shown. An empty result
					// invalidates the data set instead of notifying a change.
					items = (ArrayList<HashMap<String, Object>>) results.values;
					contactList = items;
					if (phoneAdapter != null) {
						phoneAdapter.notifyDataSetChanged();
					}
				}
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}

		@Override
		public Filter getFilter() {
			// One filter per adapter, created on first use, so its snapshot and counters persist
			// across queries.
			if (filter == null) {
				filter = new ContactFilter();
			}
			return filter;

		}
	}

	class UnusedFocusListener implements View.OnFocusChangeListener {

		private UnusedFocusListener() {
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}

	}

	class IdleFocusListener implements View.OnFocusChangeListener {

		private IdleFocusListener() {
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

		}

	}

	/**
	 * Turns the contact-read-finished broadcast into message 1, which runs loadContacts through
	 * handler.
	 */
	class ContactReadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_contact_phone_read_finished")) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created on the main thread when the activity is constructed, so both messages run there.
	 * Case 0 shows the list, rebuilds the index overlay, creates the adapter on the first load
	 * only (later loads just notify it) and sets it on both the list and the search field. Case 1
	 * reloads contacts.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (contactList != null && contactList.size() >= 0) {
					if (contentEmptyLayout != null) {
						contentEmptyLayout.setVisibility(View.GONE);
					}
					if (contentLayout != null) {
						contentLayout.setVisibility(View.VISIBLE);
					}

					try {
						showLetterOverlay();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (phoneAdapter == null) {
						phoneAdapter = new ContactAdapter(
								NewSmsAddContact.this, contactList,
								R.layout.smsnewphones_list_css, mapKeys, viewIds);
					} else {
						phoneAdapter.notifyDataSetChanged();
					}
					if (contactListView != null) {
						contactListView.setAdapter(phoneAdapter);
					}
					if (searchInput != null) {
						searchInput.setAdapter(phoneAdapter);
					}

				}
				break;
			case 1:
				loadContacts();
				break;
			}
		}
	};

	private void setListListeners() {
		// Reads the row's values from its TextViews, not from contactList, so it relies on getView
		// having filled them. A number containing "|" opens a choice dialog; others toggle
		// directly. position still includes the header offset.
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					String itemName = ((TextView) arg1
							.findViewById(viewIds[0])).getText()
							.toString();
					String ItemPhone = ((TextView) arg1
							.findViewById(viewIds[1])).getText()
							.toString();
					String ItemPinyin = ((TextView) arg1
							.findViewById(viewIds[2])).getText()
							.toString();

					String Itemselcted = ((TextView) arg1
							.findViewById(viewIds[3])).getText()
							.toString();
					String ItemGuishu = ((TextView) arg1
							.findViewById(viewIds[5])).getText()
							.toString();
					if (itemName == null) {
						itemName = "";
					}
					if (ItemPhone != null && !"".equals(ItemPhone)) {
						boolean hasDecorate = ItemPhone.indexOf("|") > -1;
						if (hasDecorate) {
							String[] items = Data.split(
									ItemPhone, "|");
							showOperatorChoice(itemName, ItemPhone,
									ItemPinyin, Itemselcted, ItemGuishu,
									position, items);
						} else {
							addOrRemoveContact(itemName, ItemPhone,
									ItemPhone, ItemPinyin, Itemselcted,
									ItemGuishu, position);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Any change of scroll state hides the soft keyboard.
				UiHelper.hideSoftInput(NewSmsAddContact.this);
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

	/**
	 * Toggles one row's selection. A new selection keeps the chosen phoneNumber as its "Number"
	 * and carries "Name" too, the keys that the OK button and removeSelectedNumber look up.
	 */
	private void addOrRemoveContact(String itemName, String ItemPhone,
			String phoneNumber, String ItemPinyin, String Itemselcted,
			String ItemAddress, final int position) {
		// A number that UiHelper.isMobileNumber rejects only shows a toast; nothing is selected or
		// cleared. For a row "a|b" where the user chose b, a new selection keeps "a|b" as
		// ItemPhone and b as "Number". The row map then gets keys 0–5 overwritten from the shown
		// texts and the new flag.
		if (!UiHelper.isMobileNumber(phoneNumber)) {
			showCannotSendToast();
		} else {
			HashMap<String, Object> selectionItem = new HashMap<String, Object>();
			selectionItem.put(mapKeys[0], itemName);
			selectionItem.put(mapKeys[1], ItemPhone);
			selectionItem.put(mapKeys[2], ItemPinyin);
			if ("1".equals(Itemselcted)) {
				if (checkedMaps != null) {
					// Matches on key 1, the full shown phone text, not on "Number".
					for (int i = 0; i < checkedMaps.size(); i++) {
						// Removes only the first selection of this row's number.
						if (checkedMaps.get(i).get(mapKeys[1])
								.equals(ItemPhone)) {
							checkedMaps.remove(i);
							break;
						}
					}
				}

				selectionItem.put(mapKeys[3], "0");
			} else {
				HashMap<String, Object> mapSelcected = new HashMap<String, Object>();
				mapSelcected.put(mapKeys[0], itemName);
				mapSelcected.put(mapKeys[1], ItemPhone);
				mapSelcected.put(mapKeys[2], ItemPinyin);
				mapSelcected.put(mapKeys[3], "1");
				mapSelcected.put(mapKeys[4], "");
				mapSelcected.put(mapKeys[5], ItemAddress);
				mapSelcected.put("Number", phoneNumber);
				mapSelcected.put("Name", itemName);
				checkedMaps.add(mapSelcected);
				selectionItem.put(mapKeys[3], "1");

			}
			selectionItem.put(mapKeys[4], "");
			selectionItem.put(mapKeys[5], ItemAddress);
			try {
				// list positions are shifted by the search header
				contactList.get(position - 1).putAll(selectionItem);
				if (phoneAdapter != null) {
					phoneAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Removes the first entry of Newsmscreate.selectedContacts whose "Number" equals phoneNumber.
	 * It then clears the flag on the first contactList row whose key 1 equals phoneNumber exactly,
	 * which for a row like "a|b" needs the whole string.
	 */
	public void removeSelectedNumber(String phoneNumber) {
		if (Newsmscreate.selectedContacts != null) {
			for (int i = 0; i < Newsmscreate.selectedContacts.size(); i++) {

				if (phoneNumber.equals(Newsmscreate.selectedContacts.get(i).get("Number"))) {

					Newsmscreate.selectedContacts.remove(i);
					break;
				}
			}
		}
		if (contactList != null) {
			HashMap<String, Object> tempHash = null;
			Object tempNum = null;
			for (int i = 0; i < contactList.size(); i++) {
				tempHash = contactList.get(i);
				if (tempHash != null) {
					tempNum = tempHash.get(mapKeys[1]);
					if (phoneNumber.equals(tempNum)) {
						tempHash.put(mapKeys[3], "0");
						contactList.set(i, tempHash);
						if (phoneAdapter != null) {
							phoneAdapter.notifyDataSetChanged();
						}
						break;
					}
				}
			}
		}
	}

	private void showCannotSendToast() {
		Toast.makeText(this,
				UiHelper.getString(R.string.sms_create_can_not_send_sms),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Needs at least two parts; otherwise nothing happens. The dialog lists the parts, and the
	 * picked one becomes phoneNumber while ItemPhone keeps the full text.
	 */
	private void showOperatorChoice(final String itemName,
			final String ItemPhone, final String ItemPinyin,
			final String Itemselcted, final String ItemGuishu,
			final int position, final String[] items) {
		if (items != null && items.length >= 2) {
			UiHelper.showListDialog(this,
					getString(R.string.newdial_choice),
					items, new OnDialogListener() {

						@Override
						public void onSelected(int which,
								Object item) {
							String phoneNumber = items[which]
									.toString();
							addOrRemoveContact(itemName, ItemPhone,
									phoneNumber, ItemPinyin,
									Itemselcted, ItemGuishu, position);

						}
					}, true);
		}
	}

	public void bindActivity(Activity active) {
	}

	OnDialogListener pickListener = new OnDialogListener() {

		@Override
		public void onSelected(int positoon, Object dataItem) {
			// Only choice 0 acts: the item is turned into text and removed as a selected number.
			if (positoon == 0) {
				String phoneNumber = String.valueOf(dataItem);
				removeSelectedNumber(phoneNumber);

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result returns without reaching super.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 88:
			if (data != null) {
				data.getStringExtra("sms_content");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void OnClickBar(View v) {
		switch (v.getId()) {

		// The overlay is its own window, so it is removed before finishing. If it is gone already,
		// the IllegalArgumentException is logged, and onDestroy catches the same exception again.
		case R.id.btn_account_info_back:
			try {
				if (letterOverlay != null) {
					this.getWindowManager().removeView(letterOverlay);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			finish();
			break;
		case R.id.ok_btn:
			AppLog.e("NewSmsAddContact", "OnClickBar 确定");

			// With no selection, the shared list is cleared to null. Otherwise its contents are
			// replaced by checkedMaps.
			if (checkedMaps == null || checkedMaps.size() == 0) {

				// An empty shared list that already exists stays as it is; only a non-empty one
				// becomes null.
				if (Newsmscreate.selectedContacts != null && Newsmscreate.selectedContacts.size() > 0) {
					Newsmscreate.selectedContacts = null;
				}
			} else {
				int size = checkedMaps.size();
				if (Newsmscreate.selectedContacts != null && Newsmscreate.selectedContacts.size() >= 0) {
					Newsmscreate.selectedContacts.clear();
				} else {
					Newsmscreate.selectedContacts = new ArrayList<HashMap<String, Object>>();
				}
				// The shared list gets the same map objects held by checkedMaps.
				for (int i = 0; i < size; i++) {
					Newsmscreate.selectedContacts.add(checkedMaps.get(i));
				}
			}

			// Announces the change through the application context, so it goes out after this
			// activity finishes.
			Intent intent = new Intent("aciton_list_view_item_change");
			ApplicationBase.appContext.sendBroadcast(intent);
			try {
				if (letterOverlay != null) {
					this.getWindowManager().removeView(letterOverlay);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			finish();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key removes the overlay and finishes like the back button, and returns true so
		// the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			try {
				if (letterOverlay != null) {
					this.getWindowManager().removeView(letterOverlay);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
