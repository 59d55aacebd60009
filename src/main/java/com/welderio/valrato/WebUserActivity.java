/*
 * Runs the author-side account screens: login, terms agreement, sign-up, the author library with
 * profile, works and web tabs, and the book and chapter editors, each in its own frame that
 * showFrame swaps in. User actions send requests through apiClient, and every reply comes back to
 * onCompleted, which routes it by request code to a handler that updates the shared lists books
 * and posts, the selections selectedBook and selectedDraft, and penNames. showLoadingDialog arms a
 * 12-second timeout message on uiHandler, and closeLoadingDialog cancels it. A large text file is
 * sent as a chain of chapters: each saved part makes handleChapterSaved post message 1280, whose
 * handler cuts and sends the next part until hasMoreChunks is false.
 */
package com.welderio.valrato;

import androidx.appcompat.app.AlertDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.core.WebUserOption1ClickListener;
import app.core.AesCrypto;
import app.core.WebUserClickListener;
import app.core.WebUserCheckListener;
import app.core.ApiClient;
import app.core.ApiRequest;
import app.core.AppUtils;
import app.core.WebUserPageSelectListener;
import app.core.BoardListAdapter;
import app.core.NovelItemClickListener;
import app.core.WebUserBookClickListener;
import app.core.WebUserSubmitClickListener;
import app.core.ChapterCancelClickListener;
import app.core.ChapterSubmitListener;
import app.core.ReplyItemInfo;
import app.core.PostItem;
import app.core.PostActionClickListener;
import app.core.LengthTextWatcher;
import app.core.WebUserCoverDialogListener;
import app.core.WebImageLoadCallback;
import app.core.CoverInfoProvider;
import app.core.DataCallback;
import app.core.PercentAnimationListener;
import app.core.WebMenuClickListener;
import app.core.OpenFileClickListener;
import app.core.WebUserMenuListener;
import app.core.WebUserRadioListener;
import app.core.GoogleSignInClickListener;
import app.core.NoOpConnectionListener;
import app.core.WebTabSwitchClickListener;
import app.core.ImageLoaderProvider;
import app.core.LoginClickListener;
import app.core.WebUserOption2ClickListener;
import app.core.NovelDownloader;
import app.core.NovelListAdapter;
import app.core.VisibilityToggleListener;
import app.core.WebUserOption5ClickListener;
import app.core.WebSizeClickListener;
import app.core.WebUserSyncClickListener;
import app.core.WebUserItemSelectedListener;
import app.core.ProgressCalculator;
import app.core.ReaderSettings;
import app.core.WebUserRefreshListener;
import app.core.ProgressCallback;
import app.core.WebUserTabListener;
import app.core.UserAddClickListener;
import app.core.WebUserItemSelectListener;
import app.core.WebUserAnimationListener;
import app.core.SplitDialogCancelListener;
import app.core.WebUserSubmitListener;
import app.core.NamedIntValue;
import app.core.ViewerState;
import app.core.WebAnimationListener;
import app.core.WebTabSelectedListener;
import app.core.UserWebChromeClient;
import app.core.UserWebViewClient;
import app.core.LoadingDialog;
import com.android.volley.toolbox.ImageLoader;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.tabs.TabLayout;
import com.welderio.valrato.widget.CircleGraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;

public class WebUserActivity extends BaseActivity implements DataCallback {
	/**
	 * Built in onCreate with this activity as both context and callback, so the replies to
	 * requests sent through it arrive in onCompleted.
	 */
	public ApiClient apiClient;
	public ImageLoader imageLoader;					// 이미지 로더
	public CoverInfoProvider coverInfo;		// 장르별 정보 제공자
	/**
	 * Filled from the launching intent's PATH extra, then replaced by the SELECT_PATH extra when
	 * the chapter editor receives a picked text file.
	 */
	public String filePath;					// 선택한 텍스트 파일의 폴더 경로
	public String extraValue;
	public String rootDir;
	/**
	 * Backs bookAdapter and holds the author's books. handleBookListResponse fills it, onCreate
	 * refills it from saved state, and elsewhere its entries are cast to WebNovelFullItem.
	 */
	public Vector<WebNovelItem> books = new Vector<>();
	/**
	 * Backs postAdapter with the chapters of the open book. New chapters are inserted at index 0,
	 * and a chapter delete takes index 0 as the latest entry when it refreshes the book's subtitle
	 * and upload time.
	 */
	public Vector<PostItem> posts = new Vector<>();
	/**
	 * Book the user is working on. The editors, the delete dialogs, the graph panel and the
	 * downloader all read it, so it must be set before any of them is opened.
	 */
	public WebNovelFullItem selectedBook;
	/**
	 * Chapter picked in the chapter list. The chapter editor's edit mode, the chapter delete
	 * dialog and openViewerActivity read it.
	 */
	public ReplyItemInfo selectedDraft;
	/**
	 * Saved and restored only while the book editor frame is showing; onCreate uses it to pick
	 * selectedBook back out of the restored list.
	 */
	public int selectedBookIndex;
	/**
	 * HTML text taken from the msg field of the book list reply; handleBookSaved shows it in a
	 * dialog after it opens the editor for a new book.
	 */
	public String bookAddNotice;

	public boolean onlyLogin = false;			// 로그인 전용으로 사용할 것인가의 여부
	public boolean bookAddMode = true;			// 도서 신규등록 모드인가?
	public boolean chapterIsNew = true;			// 회차 편집이 새글등록 모드인가?

	/**
	 * Colours loaded once in onCreate: the panel colours tint the bars while the graph panel is
	 * open, and the rest colour the segments of the two circle graphs.
	 */
	public int panelColor;
	public int panelColorDark;
	public int totalColorA, totalColorB;
	public int detailColor1, detailColor2, detailColor3, detailColor4, detailColor5;

	public CircleGraph totalGraph, detailGraph;
	public TextView firstPercentText, secondPercentText;
	public TextView graphLabel1, graphLabel2, graphLabel3, graphLabel4, graphLabel5;
	public Animation slideInAnim, slideOutAnim;
	public Animation.AnimationListener outerGraphListener;
	public Animation.AnimationListener innerGraphListener;
	/**
	 * Taken from selectedBook.readStats when the graph panel opens; updateCircleGraphs reads its
	 * parts, so it must be set first.
	 */
	public ProgressCalculator progressCalc;

	public View graphPanel;
	public View topBar, sideBarLeft, sideBarRight;
	public View tabPanel1, tabPanel2, tabPanel3;
	public TabLayout tabLayout;
	public WebView webView;
	public ProgressBar loadingBar;
	public GoogleApiClient googleClient;
	public LoadingDialog loadingDialog;

	public boolean loginInitDone = false;		// 로그인 화면의 최초 설정을 수행하였나?
	public boolean tab2InitDone = false;		// 작가 서재 화면의 최초 설정을 수행하였나?
	public boolean signupInitDone = false;		// 가입 화면의 최초 설정을 수행하였나?
	public boolean bookEditorCreated = false;
	public boolean chapterEditorCreated = false;
	public boolean agreementInitDone = false;	// 약관 화면의 최초 설정을 수행하였나?
	public boolean profileLoaded = false;		// 이용약관, 개인정보처리방침을 로딩하였나?

	/**
	 * Index in this array is the frame number used throughout: showFrame shows frameIds[n], and
	 * the code maps 0 login, 1 sign-up, 2 library, 3 book editor, 4 chapter editor, 5 agreement. A
	 * number outside 0..5 throws.
	 */
	public int[] frameIds = {R.id.frame_login, R.id.frame_signup, R.id.frame_library, R.id.frame_book_editor, R.id.frame_chapter_editor, R.id.frame_agreement};
	/**
	 * -1 means no frame has been shown yet, so showFrame has nothing to hide; onCreate also resets
	 * it to -1 when the restored book selection is out of range.
	 */
	public int currentFrame = -1;
	/**
	 * Set by showTab; onBackPressed reads it to tell whether back should leave the book detail
	 * view of the works tab.
	 */
	public int currentTab = -1;
	public boolean bookMenuShown = false;		// 통계 패널을 펼쳐 놓은 상태인가?
	/**
	 * Set to 1 each time the graph panel opens.
	 */
	public int menuMode = 1;

	public NetworkImageView coverView;
	public TextView titleView, subtitleView, synopsisView, authorView, countView, dateView, statsView;

	public CheckBox termsCheckBox, privacyCheckBox;
	public EditText passwordInput, passwordConfirmInput, penNameSignupInput;
	/**
	 * True when userData.gender is 1; sent with sign-up and shown on the profile tab.
	 */
	public boolean genderFlag = true;
	/**
	 * First year in the sign-up year spinner, 125 years before the current year; the spinner
	 * position plus this value gives a year.
	 */
	public int birthYearStart = 0;
	/**
	 * Spinner position sent with requestUserAdd; on the profile tab it is loaded from
	 * userData.height and used to select spinner_3.
	 */
	public int heightIndex = 0;
	public int birthYear = 0;
	/**
	 * Clipped profile picture written by onActivityResult for pick codes 1 and 2. It is sent with
	 * sign-up or uploaded at once, and deleted when back closes the activity.
	 */
	public File coverFile = null;

	public ListView bookListView, postListView;
	public NovelListAdapter bookAdapter;
	public BoardListAdapter postAdapter;

	public BookEditor bookEditor;
	public ChapterEditor chapterEditor;

	public AlertDialog activeDialog;
	public AlertDialog penNameDialog;
	public AlertDialog splitDialog;
	public EditText confirmPasswordInput;
	public EditText currentPasswordInput, newPasswordInput, newPasswordConfirmInput;
	public EditText newNicknameInput;
	public EditText newPenNameInput;
	public View penNameAddButton;
	public View penNameRow1, penNameRow2, penNameRow3, penNameRow4, penNameRow5;
	public TextView penName1Text, penName2Text, penName3Text, penName4Text, penName5Text;
	public EditText emailInput;
	public CheckBox chkOverwrite, chkSkipEmpty;
	public RadioGroup folderTypeGroup;
	public String[] penNames;

	/**
	 * State for sending one long text file as several chapters. textChars holds the whole file,
	 * textOffset is the index of the first unsent character, partNumber is appended to the title,
	 * and splitBookId is the target book.
	 */
	public EditText splitTitleInput;
	public View splitCancelButton;
	public View splitConfirmButton;
	public char[] textChars;
	public int partNumber;
	/**
	 * While true, each saved part makes handleChapterSaved post message 1280 for the next one; the
	 * 1280 handler clears it when it cuts the last part.
	 */
	public boolean hasMoreChunks = false;
	public long splitBookId;
	public int textOffset;

	/**
	 * Set by loadWebPage; while it is true, a call without a URL returns at once, so reopening the
	 * web tab does not reload the default page.
	 */
	public boolean webLoadPending = false;

	/**
	 * Filter put on the password fields. Returning null keeps the typed text as is and returning
	 * an empty string drops the whole insertion.
	 */
	public InputFilter titleFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Empty source, as sent for deletions, is let through unchanged.
			if (source.length() <= 0) {
				return null;
			}
			// Input that fails the pattern is dropped and a toast is shown.
			if (!Pattern.compile("").matcher(source).matches()) {
				if (source.length() > 0) {
					showTextToast("\uc601\ubb38\uacfc \uc22b\uc790\ub9cc \uc785\ub825 \uac00\ub2a5\ud569\ub2c8\ub2e4.");
				}
				return "";
			}
			// Rebuilds the field's text as it would read after this edit: the part before dstart,
			// the inserted slice, and the part after dend. For example, dest "abc" with dstart =
			// dend = 3 and source "d" gives "abcd".
			String result = new String() + dest.subSequence(0, dstart) + source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length());
			// Results over 20 characters are refused whole: with 20 characters already in the
			// field, one more typed character makes 21 and is dropped.
			if (result.length() > 20) {
				return "";
			}
			return null;
		}
	};

	/**
	 * Handles two messages: 1024 is the loading timeout armed by showLoadingDialog, and 1280 asks
	 * for the next part of a split text file, posted by handleChapterSaved.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == 1024) {
				// 서버의 응답이 없으면 알려준다.
				showTextToastFor("\uc11c\ubc84\uc5d0\uc11c \uc54c \uc218 \uc5c6\ub294 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG);
				// Message 1024 only arrives if nothing removed it within 12 seconds, so the dialog
				// is closed here.
				dismissLoadingDialog(WebUserActivity.this);
			} else if (what == 1280) {
				// 나눠서 등록하는 텍스트의 다음 파트를 전송한다.
				chapterEditor.newChapter = new ReplyItemInfo();
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// Part title is the base typed in the split dialog plus "-" and the part number,
				// for example "Story-3".
				chapterEditor.newChapter.title = splitTitleInput.getText().toString() + "-" + partNumber;
				chapterEditor.newChapter.uploadTime = df.format(calendar.getTime());
				chapterEditor.newChapter.contentType = 0;

				int endPosition;
				// More than 20000 characters left, so the rest is split into even parts: partCount
				// = remain / 20000 + 1 and partSize = remain / max(2, partCount). For 45000 left
				// that is 3 parts of 15000, so endPosition = textOffset + 14999; for 25000 left it
				// is 2 parts of 12500.
				if (textChars.length > textOffset + 20000 - 1 + 1) {
					int remainSize = textChars.length - textOffset;
					int partCount = remainSize / 20000 + 1;
					int partSize = remainSize / (partCount < 2 ? 2 : partCount);
					endPosition = textOffset + partSize - 1;
					// Steps back from the cut to the nearest newline so each part ends at a line
					// break; with no newline after textOffset the cut stays at partSize - 1. A
					// newline sitting exactly at textOffset is not considered.
					for (int i = endPosition; i > textOffset; i--) {
						if (textChars[i] == '\n') {
							endPosition = i;
							break;
						}
					}
				} else {
					// 20000 or fewer characters left: this part takes the rest and clears
					// hasMoreChunks, so handleChapterSaved finishes the chain.
					hasMoreChunks = false;
					endPosition = textChars.length - 1;
				}

				// endPosition is inclusive, hence the + 1 in the length. CRLF is collapsed after
				// slicing, so textCount counts the converted text.
				String chapterText = new String(textChars, textOffset, endPosition - textOffset + 1).replace("\r\n", "\n");
				// Moves past this part; the next 1280 message starts here.
				textOffset = endPosition + 1;
				chapterEditor.newChapter.textCount = chapterText.length();
				// Sends the part to splitBookId. The chain continues only through
				// handleChapterSaved, which bumps partNumber and posts 1280 again while
				// hasMoreChunks is true.
				apiClient.requestChapterAdd(splitBookId, 0, chapterEditor.newChapter.title, false, false, chapterText, "", false);
				// Shows the part number as progress.
				showTextToast(partNumber + "");
			}
		}
	};

	/**
	 * Shared by the new-book and new-chapter buttons in the library frame, told apart by view id.
	 */
	public View.OnClickListener bookButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.btn_new_book) {
				showLoadingDialog(WebUserActivity.this, "");
				ApiClient client = apiClient;
				// Request 17 with uid and key goes to the server first; onCompleted sends its
				// reply to handleBookSaved, which opens the book editor in add mode only when the
				// result is 1.
				ApiRequest request = new ApiRequest(17, client.context, client);
				request.addParam("uid", ApiClient.userData.registeredTime);
				request.addTextParam("key", ApiClient.userData.token);
				request.method = "POST";
				request.setUrl(client.apiUrls.get(17));
				request.execute();
			} else if (id == R.id.btn_new_chapter) {
				// Chapter editor opens in new-chapter mode; showFrame(4) reads chapterIsNew and
				// selectedBook when it sets the editor up.
				chapterIsNew = true;
				showFrame(4);
			}
		}
	};

	/**
	 * Static forwarders like this one let listener classes that only hold a WebUserActivity call
	 * the activity's instance methods.
	 */
	public static void dismissLoadingDialog(WebUserActivity activity) {
		activity.closeLoadingDialog();
	}

	public static void showFrame(WebUserActivity activity, int frameId) {
		activity.showFrame(frameId);
	}

	public static View getSplitConfirmButton(WebUserActivity activity) {
		return activity.splitConfirmButton;
	}

	public static View getSplitCancelButton(WebUserActivity activity) {
		return activity.splitCancelButton;
	}

	public static void showTab(WebUserActivity activity, int tabIndex) {
		activity.showTab(tabIndex);
	}

	public static void showDialogOf(WebUserActivity activity, int actionId) {
		activity.showDialogOf(actionId);
	}

	public static void loadWebPage(WebUserActivity activity, String loadUrl) {
		activity.loadWebPage(loadUrl);
	}

	public static void showMessageDialog(WebUserActivity activity, String title, String message) {
		activity.showMessageDialog(title, message);
	}

	public static void pickImageOf(WebUserActivity activity, int requestCode, int aspectX, int aspectY, int outputX, int outputY) {
		activity.pickImage(requestCode, aspectX, aspectY, outputX, outputY);
	}

	// 회원가입
	public static void submitAccount(WebUserActivity activity) {
		// Spaces are stripped from both passwords and the pen name is trimmed. The cleaned values
		// are written back to the fields, so the user sees exactly what will be checked and sent.
		String userEmail = ((TextView) activity.findViewById(R.id.user_email)).getText().toString();
		String password = activity.passwordInput.getText().toString();
		String passwordRe = activity.passwordConfirmInput.getText().toString();
		String authorName = activity.penNameSignupInput.getText().toString();

		password = password.replace(" ", "");
		passwordRe = passwordRe.replace(" ", "");
		authorName = authorName.trim();

		activity.passwordInput.setText(password);
		activity.passwordConfirmInput.setText(passwordRe);
		activity.penNameSignupInput.setText(authorName);

		View registerButton = activity.findViewById(R.id.register_button);
		// Checks run in order: email present, password at least 4 characters, passwords equal, pen
		// name at least 2 characters. The first failure shows a toast, focuses the field where one
		// is set, and re-enables the register button.
		if (userEmail.length() <= 0) {
			activity.showTextToast("\uc774\uba54\uc77c\uc744 \ub4f1\ub85d\ud558\uc138\uc694.");
			registerButton.setEnabled(true);
		} else if (password.length() < 4) {
			activity.showTextToast("\ube44\ubc00\ubc88\ud638\ub294 4\uae00\uc790 \uc774\uc0c1 \uc785\ub825\ub418\uc5b4\uc57c\ub9cc \ud569\ub2c8\ub2e4.");
			activity.passwordInput.requestFocus();
			registerButton.setEnabled(true);
		} else if (!password.equals(passwordRe)) {
			activity.showTextToast("\ube44\ubc00\ubc88\ud638\uac00 \ub9de\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
			activity.passwordConfirmInput.requestFocus();
			registerButton.setEnabled(true);
		} else if (authorName.length() < 2) {
			activity.showTextToast("\ubcc4\uba85\uc740 \uacf5\ubc31\uc744 \uc81c\uc678\ud558\uace0 2\uae00\uc790 \uc774\uc0c1 \uc785\ub825\ub418\uc5b4\uc57c\ub9cc \ud569\ub2c8\ub2e4.");
			activity.penNameSignupInput.requestFocus();
			registerButton.setEnabled(true);
		} else {
			// Sends the form with the spinner values, the gender flag and the optional clipped
			// photo; onCompleted code 2 re-enables the register button and passes the reply to
			// handleRegisterResponse.
			activity.apiClient.requestUserAdd(activity, userEmail, password, authorName,
					activity.genderFlag, activity.birthYear, activity.heightIndex, activity.coverFile);
		}
	}

	public static void openBookDetail(WebUserActivity activity, WebNovelFullItem item) {
		// Switches the library to its detail view and fills it in. New chapter stays disabled and
		// view_01fa stays visible until the chapter list reply arrives as code 44, when
		// onCompleted hides view_01fa and handleChapterListResponse enables the button again.
		activity.setBookListVisible(true);
		activity.bindBookDetail(item);
		activity.findViewById(R.id.btn_new_chapter).setEnabled(false);
		activity.findViewById(R.id.view_01fa).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.view_0317).setVisibility(View.GONE);
		activity.apiClient.requestMyChapterList(item.boardId);
	}

	public static void showLoadingDialog(WebUserActivity activity, String message) {
		// One dialog is created the first time and reused. It cannot be cancelled, so
		// closeLoadingDialog or the timeout is the way it goes away.
		if (activity.loadingDialog == null) {
			activity.loadingDialog = new LoadingDialog(activity);
			activity.loadingDialog.setCancelable(false);
		}
		LoadingDialog dialog = activity.loadingDialog;
		dialog.message = message;
		// The message is stored on the dialog and also pushed to its view when that view already
		// exists.
		if (message != null) {
			TextView messageView = dialog.messageView;
			if (messageView != null) {
				messageView.setText(message);
			}
		}
		activity.loadingDialog.show();
		// Any earlier timeout is removed before a new 12-second one is queued, so repeated calls
		// restart the countdown instead of stacking messages.
		activity.uiHandler.removeMessages(1024);
		activity.uiHandler.sendEmptyMessageDelayed(1024, 12000L);
	}

	/**
	 * Also removes the pending timeout, so the timeout toast does not appear after a reply has
	 * already been handled.
	 */
	public final void closeLoadingDialog() {
		Dialog dialog = this.loadingDialog;
		if (dialog != null) {
			dialog.dismiss();
		}
		uiHandler.removeMessages(1024);
	}

	/**
	 * Runs showFrame on the current frame again. The one-time init flags keep frames 0, 1, 2 and 5
	 * from redoing their setup; frames 3 and 4 rebind their fields.
	 */
	public final void refreshScreen() {
		showFrame(currentFrame);
	}

	/**
	 * Writes the stored email, underlined, into the profile tab's email view;
	 * handleUserUpdateResponse calls it after an email change succeeds.
	 */
	public final void updateEmailView() {
		TextView emailText = (TextView) findViewById(R.id.email_text);
		String email = ApiClient.getUserEmail(this);
		String name = ApiClient.getUserLevel() == 1 ? email + "" : email;
		SpannableString spanString = new SpannableString(name);
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		emailText.setText(spanString);
	}

	/**
	 * Rebuilds both rings from progressCalc: two segments in the outer graph and five in the inner
	 * one, each with its own colour, then starts both animations. progressCalc must already be
	 * set, as showGraphPanel does.
	 */
	public final void updateCircleGraphs() {
		totalGraph.clearSegments();
		totalGraph.addSegment(progressCalc.totalPart1, totalColorA);
		totalGraph.addSegment(progressCalc.totalPart2, totalColorB);

		detailGraph.clearSegments();
		detailGraph.addSegment(progressCalc.detailPart1, detailColor1);
		detailGraph.addSegment(progressCalc.detailPart2, detailColor2);
		detailGraph.addSegment(progressCalc.detailPart3, detailColor3);
		detailGraph.addSegment(progressCalc.detailPart4, detailColor4);
		detailGraph.addSegment(progressCalc.detailPart5, detailColor5);

		totalGraph.startAnimation();
		detailGraph.startAnimation();
	}

	/**
	 * Opens the viewer on selectedBook and selectedDraft; both must be set.
	 */
	public final void openViewerActivity() {
		Intent intent = new Intent(this, WebNovelViewerActivity.class);
		intent.putExtra("BOOK_ID", selectedBook.boardId);
		intent.putExtra("CHAPTER_NO", selectedDraft.postNo);
		intent.putExtra("BOOK_TITLE", selectedBook.title);
		intent.putExtra("FROM", "");
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8195 is the Google sign-in result; every other code comes from pickImage or another
		// started activity.
		if (requestCode != 8195) {
			switch (requestCode) {
				// Codes 1 and 2 are profile photos cropped into _temp_.png by pickImage: 1 from
				// the sign-up form, 2 from the profile tab.
				case 1:
				case 2: {
					if (resultCode != RESULT_OK) {
						break;
					}
					// Same path pickImage passes as the crop output, so the picker's result is
					// read from here.
					String path = Environment.getExternalStorageDirectory() + "/_temp_.png";
					coverFile = new File(path);
					if (coverFile.exists()) {
						Bitmap photo = BitmapFactory.decodeFile(path);
						// A file that cannot be decoded clears coverFile, so sign-up sends no
						// photo.
						if (photo == null) {
							coverFile = null;
							break;
						}

						// 원형으로 잘라낸 이미지를 만든다.
						Bitmap imageBmp = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas imageCanvas = new Canvas(imageBmp);
						Paint imagePaint = new Paint();
						Rect rect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
						RectF outerRect = new RectF(rect);
						imagePaint.setAntiAlias(true);
						imageCanvas.drawARGB(0, 0, 0, 0);
						imagePaint.setColor(Color.GRAY);
						imageCanvas.drawOval(outerRect, imagePaint);
						imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
						imageCanvas.drawBitmap(photo, rect, rect, imagePaint);
						// The source bitmap and the file are released before the clipped image is
						// written to the same path as PNG.
						photo.recycle();
						coverFile.delete();

						try {
							File newFile = new File(path);
							newFile.createNewFile();
							OutputStream out = new FileOutputStream(newFile);
							imageBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Reloads the image from disk, so the view shows exactly the file that
						// will be sent.
						coverFile = new File(path);
						Bitmap savedPhoto = BitmapFactory.decodeFile(path);
						ImageView imageView;
						// Code 1 keeps the file until submitAccount sends it with sign-up. Code 2
						// uploads it at once as update type 6, and handleUserUpdateResponse
						// reloads the profile image when that type succeeds.
						if (requestCode == 1) {
							if (currentFrame != 1) {
								showFrame(1);
							}
							imageView = (ImageView) findViewById(R.id.writer_photo);
						} else {
							if (currentFrame != 2) {
								showFrame(2);
							}
							imageView = (ImageView) findViewById(R.id.image_view);
							apiClient.requestUserUpdate(6, null, null, null, false, 0, 0, coverFile, null);
						}
						imageView.setImageBitmap(savedPhoto);
						break;
					}
					// Result OK but no file at the crop path: no photo is kept.
					coverFile = null;
					break;
				}

				// Cover picks for the book editor are passed on only once that editor exists.
				case 3:
				case 6: {
					BookEditor editor = bookEditor;
					if (editor != null) {
						editor.onCoverImageResult(requestCode, resultCode, data);
					}
					break;
				}

				// File pick for the chapter editor, passed on only if the editor exists.
				case 4: {
					ChapterEditor editor = chapterEditor;
					if (editor != null) {
						editor.onFileSelected(requestCode, resultCode, data);
					}
					break;
				}

				// Whatever activity used code 5 has returned, so the web tab reloads its current
				// page.
				case 5:
					webView.reload();
					break;

				default:
					break;
			}
		} else {
			// A successful sign-in copies the account email into the sign-up field and hides the
			// Google link.
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			try {
				if (result.isSuccess()) {
					String userId = result.getSignInAccount().getEmail();
					if (userId != null) {
						((TextView) findViewById(R.id.user_email)).setText(userId);
						findViewById(R.id.gmail_link).setVisibility(View.GONE);
					}
				}
				// signOut runs after every result. Any exception in this block, such as a null
				// result or account, clears the email field.
				Auth.GoogleSignInApi.signOut(this.googleClient);		// 다음번에는 이메일을 직접 선택하게 만든다.
			} catch (Exception e) {
				((TextView) findViewById(R.id.user_email)).setText("");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the open graph panel and goes no further.
		if (bookMenuShown) {
			showGraphPanel(false);
			return;
		}

		// 회차 편집창
		if (currentFrame == 4) {
			ChapterEditor editor = chapterEditor;
			if (editor != null) {
				// Editor text is saved to a timestamped file in the temp folder before the frame
				// changes, so leaving the chapter editor does not lose it.
				editor.saveContentToFile();
			}
		}

		int frame = currentFrame;
		// Back moves between frames: sign-up goes to agreement, agreement to login, both editors
		// to the library, and the library detail view to the book list. Only the login frame or
		// the library's plain view fall through and close the activity.
		if (frame == 1) {
			showFrame(5);
			return;
		}
		if (frame == 2) {
			if (currentTab == 2 && findViewById(R.id.view_0133).getVisibility() == View.VISIBLE) {
				setBookListVisible(false);
				return;
			}
		} else if (frame == 3 || frame == 4) {
			showFrame(2);
			return;
		} else if (frame == 5) {
			showFrame(0);
			return;
		}

		// 임시 대표이미지
		try {
			// Before closing, the temporary profile image and any book cover file are deleted.
			if (coverFile != null) {
				if (coverFile.exists()) {
					coverFile.delete();
				}
				coverFile = null;
			}
			if (bookEditor != null) {
				bookEditor.deleteCoverFile();
			}
		} catch (Exception ignored) {}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the screen, restores book-editor state after a recreate, picks the first frame,
		// then binds the graph panel and its tab buttons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_user);

		// 밝기 설정
		int brightness = ReaderSettings.brightness;
		// ReaderSettings.brightness from 1 to 255 is scaled to the window's 0..1 range, for
		// example 128 becomes about 0.50. Zero or out-of-range values leave the system brightness
		// as it is.
		if (brightness > 0 && brightness <= 255) {
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = brightness / 255.0F;
			window.setAttributes(layoutParams);
		}

		Intent intent = getIntent();
		// ONLY_LOGIN makes a successful login or sign-up finish with RESULT_OK instead of opening
		// the library.
		onlyLogin = intent.getBooleanExtra("ONLY_LOGIN", false);
		filePath = intent.getStringExtra("PATH");
		extraValue = intent.getStringExtra("");
		rootDir = intent.getStringExtra("PATH_ROOT");

		apiClient = new ApiClient(this, this);
		imageLoader = ImageLoaderProvider.getInstance(this).imageLoader;
		coverInfo = new CoverInfoProvider(this);

		coverView = (NetworkImageView) findViewById(R.id.cover_view);
		titleView = (TextView) findViewById(R.id.report_title_text);
		subtitleView = (TextView) findViewById(R.id.subtitle_view);
		authorView = (TextView) findViewById(R.id.name_2);
		countView = (TextView) findViewById(R.id.count_view);
		dateView = (TextView) findViewById(R.id.date_view_2);
		statsView = (TextView) findViewById(R.id.stats_view);
		synopsisView = (TextView) findViewById(R.id.synopsis_view);

		subtitleView.setVisibility(View.GONE);

		// Only the login data, the notice text and the book-editor state are restored, matching
		// what onSaveInstanceState writes. Any exception abandons the rest of the restore.
		if (savedInstanceState != null) {
			try {
				UserData data = (UserData) savedInstanceState.getParcelable("LOGIN_DATA");
				ApiClient.getUserData(this).copyFrom(data);
				String value = savedInstanceState.getString("BOOK_ADD_NOTI");
				if (value != null) {
					bookAddNotice = value;
				}

				int frameId = savedInstanceState.getInt("CURRENT_FRAME_ID");
				if (frameId == 3) {
					// 도서수정창일 경우
					currentFrame = frameId;
					bookAddMode = savedInstanceState.getBoolean("BOOK_ADD_MODE");
					int size = savedInstanceState.getInt("BOOK_LIST_SIZE");
					selectedBookIndex = savedInstanceState.getInt("BOOK_SELECT_INDEX");

					// Books are restored one parcelable per index key, in saved order.
					for (int i = 0; i < size; i++) {
						WebNovelFullItem item = (WebNovelFullItem) savedInstanceState.getParcelable("BOOK_ITEM_" + i);
						books.add(i, item);
					}

					// A saved index past the restored list resets currentFrame to -1, so startup
					// falls back to the login or library choice.
					if (selectedBookIndex < books.size() && books.size() > 0) {
						selectedBook = (WebNovelFullItem) books.get(selectedBookIndex);
					} else {
						currentFrame = -1;
					}

					// onSaveInstanceState writes -1 when there are no pen names, so only a
					// positive size reads the array.
					if (savedInstanceState.getInt("PEN_NAME_SIZE") > 0) {
						penNames = savedInstanceState.getStringArray("PEN_NAMES");
					}
				}
			} catch (Exception ignored) {}
		}

		// A restored book editor comes back first. Otherwise the library opens when a stored email
		// of at least 3 characters and a login exist, and login opens in every other case.
		if (currentFrame == 3) {
			showFrame(3);
		} else if (ApiClient.getUserEmail(this).length() >= 3 && ApiClient.isLoggedIn()) {
			showFrame(2);
		} else {
			showFrame(0);
		}

		// Graph panel views are bound after the first showFrame; showFrame does not use them.
		graphPanel = findViewById(R.id.graph_panel);
		topBar = findViewById(R.id.top_bar_2);
		sideBarLeft = findViewById(R.id.side_bar_left);
		sideBarRight = findViewById(R.id.side_bar_right);

		panelColor = ContextCompat.getColor(this, R.color.panel_color);
		panelColorDark = ContextCompat.getColor(this, R.color.panel_color_dark);
		totalColorA = ContextCompat.getColor(this, R.color.total_color_a);
		totalColorB = ContextCompat.getColor(this, R.color.total_color_b);
		detailColor1 = ContextCompat.getColor(this, R.color.detail_color1);
		detailColor2 = ContextCompat.getColor(this, R.color.detail_color2);
		detailColor3 = ContextCompat.getColor(this, R.color.detail_color3);
		detailColor4 = ContextCompat.getColor(this, R.color.detail_color4);
		detailColor5 = ContextCompat.getColor(this, R.color.detail_color5);

		totalGraph = (CircleGraph) findViewById(R.id.total_graph);
		detailGraph = (CircleGraph) findViewById(R.id.detail_graph);

		firstPercentText = (TextView) findViewById(R.id.heart_count_view);
		secondPercentText = (TextView) findViewById(R.id.name_change_view);
		graphLabel1 = (TextView) findViewById(R.id.graph_label1);
		graphLabel2 = (TextView) findViewById(R.id.graph_label2);
		graphLabel3 = (TextView) findViewById(R.id.graph_label3);
		graphLabel4 = (TextView) findViewById(R.id.graph_label4);
		graphLabel5 = (TextView) findViewById(R.id.graph_label5);

		totalGraph.setText("");
		detailGraph.setText("");
		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.panel_in);
		slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.panel_out);
		// slideOutAnim carries its own listener, and each graph carries one that is given this
		// activity.
		slideOutAnim.setAnimationListener(new WebUserAnimationListener(this));
		outerGraphListener = new WebAnimationListener(this);
		innerGraphListener = new PercentAnimationListener(this);
		totalGraph.setAnimationListener(outerGraphListener);
		detailGraph.setAnimationListener(innerGraphListener);

		// One listener serves all three period buttons of the graph panel.
		WebTabSwitchClickListener tabListener = new WebTabSwitchClickListener(this);
		findViewById(R.id.btn_tab_daily).setOnClickListener(tabListener);
		findViewById(R.id.btn_tab_last_7_days).setOnClickListener(tabListener);
		findViewById(R.id.btn_tab_last_28_days).setOnClickListener(tabListener);
	}

	@Override
	public void onDestroy() {
		// Removes the pending timeout so it cannot fire after the activity is destroyed.
		uiHandler.removeMessages(1024);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 8193 is the account permission asked for by the login frame. The frame is refreshed
		// either way; on a grant the email field is cleared and focus moves to the password.
		if (requestCode == 8193) {
			refreshScreen();
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				((EditText) findViewById(R.id.txtEmail)).setText("");
				findViewById(R.id.txtPassword).requestFocus();
			}
		} else if (requestCode == 8194) {
			// 8194 shows the same toast whether or not the permission was granted.
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showResToast(R.string.msg_no_google_account);
			} else {
				showResToast(R.string.msg_no_google_account);
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Login data and any book notice are saved in every case. Book editor state is saved only
		// while that frame shows, and onCreate restores only that frame.
		try {
			if (outState != null) {
				outState.putParcelable("LOGIN_DATA", ApiClient.getUserData(this));
				if (bookAddNotice != null) {
					outState.putString("BOOK_ADD_NOTI", bookAddNotice);
				}

				// 도서수정창의 정보를 백업하도록 한다.
				if (currentFrame == 3) {
					outState.putInt("CURRENT_FRAME_ID", currentFrame);
					outState.putBoolean("BOOK_ADD_MODE", bookAddMode);
					outState.putInt("BOOK_LIST_SIZE", books.size());
					outState.putInt("BOOK_SELECT_INDEX", selectedBookIndex);

					// Each book is stored under its own BOOK_ITEM_i key; onCreate reads them back
					// with the same keys and BOOK_LIST_SIZE.
					for (int i = 0; i < books.size(); i++) {
						outState.putParcelable("BOOK_ITEM_" + i, (WebNovelFullItem) books.get(i));
					}

					if (penNames != null && penNames.length > 0) {
						outState.putInt("PEN_NAME_SIZE", penNames.length);
						outState.putStringArray("PEN_NAMES", penNames);
					} else {
						// -1 marks no pen names, so onCreate skips the array.
						outState.putInt("PEN_NAME_SIZE", -1);
					}
				}
			}

			// Chapter text is not kept in the bundle; it is saved to a temp file instead.
			if (currentFrame == 4 && chapterEditor != null) {
				chapterEditor.saveContentToFile();
			}
		} catch (Exception ignored) {}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Exactly one of the three panels is visible afterwards. The tabPanel fields exist only after
	 * the library frame's first setup. Tab 2 returns to the book list, and tab 3 loads the default
	 * web page, which loadWebPage skips while a load is pending.
	 */
	public final void showTab(int tabIndex) {
		if (tabIndex == 1) {
			currentTab = 1;
			tabPanel1.setVisibility(View.VISIBLE);
			tabPanel2.setVisibility(View.GONE);
			tabPanel3.setVisibility(View.GONE);
		} else if (tabIndex == 2) {
			currentTab = 2;
			tabPanel1.setVisibility(View.GONE);
			tabPanel2.setVisibility(View.VISIBLE);
			tabPanel3.setVisibility(View.GONE);
			setBookListVisible(false);
		} else if (tabIndex == 3) {
			currentTab = 3;
			tabPanel1.setVisibility(View.GONE);
			tabPanel2.setVisibility(View.GONE);
			tabPanel3.setVisibility(View.VISIBLE);
			loadWebPage((String) null);
		}
	}

	public final void showFrame(int frameId) {
		// The previous frame is hidden first. oldFrame is kept because the agreement frame acts
		// differently when reached from login.
		if (currentFrame >= 0) {
			findViewById(frameIds[currentFrame]).setVisibility(View.GONE);
		}
		findViewById(frameIds[frameId]).setVisibility(View.VISIBLE);

		int oldFrame = currentFrame;
		currentFrame = frameId;

		// Login setup runs once. A stored email pre-fills the email and password; without one the
		// account permission is requested with code 8193, answered in onRequestPermissionsResult,
		// and the email field is cleared when that helper returns true.
		if (frameId == 0) {
			if (!loginInitDone) {
				loginInitDone = true;
				String emailText = ApiClient.getUserEmail(this);
				if (emailText != null && emailText.length() > 0) {
					((EditText) findViewById(R.id.txtEmail)).setText(emailText);
					((EditText) findViewById(R.id.txtPassword)).setText(ApiClient.getUserPassword(this));
				} else if (AppUtils.requestMissingPermissions(this, new String[]{"android.permission.GET_ACCOUNTS"}, 8193)) {
					((EditText) findViewById(R.id.txtEmail)).setText("");
				}

				findViewById(R.id.login).setOnClickListener(new LoginClickListener(this));

				// Both links are underlined by wrapping their own text in an UnderlineSpan before
				// listeners are attached.
				TextView findPasswordLink = (TextView) findViewById(R.id.find_password_link);
				SpannableString spanString = new SpannableString(findPasswordLink.getText().toString());
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				findPasswordLink.setText(spanString);
				findPasswordLink.setOnClickListener(new WebUserMenuListener(this));

				TextView signupLink = (TextView) findViewById(R.id.comment_submit_button);
				SpannableString signupSpan = new SpannableString(signupLink.getText().toString());
				signupSpan.setSpan(new UnderlineSpan(), 0, signupSpan.length(), 0);
				signupLink.setText(signupSpan);
				signupLink.setOnClickListener(new WebUserTabListener(this));
			}
		} else if (frameId == 1) {
			if (!signupInitDone) {
				signupInitDone = true;

				// Google sign-in client built once, asking for an ID token and email.
				// enableAutoManage ties its connection to this activity's lifecycle; its result
				// comes back to onActivityResult as 8195.
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestIdToken(getString(R.string.default_web_client_id))
						.requestEmail()
						.build();
				googleClient = new GoogleApiClient.Builder(this)
						.enableAutoManage(this, new NoOpConnectionListener(this))
						.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
						.build();

				TextView gmailLink = (TextView) findViewById(R.id.gmail_link);
				SpannableString spanString = new SpannableString(gmailLink.getText().toString());
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				gmailLink.setText(spanString);
				gmailLink.setOnClickListener(new GoogleSignInClickListener(this));

				findViewById(R.id.writer_photo).setOnClickListener(new UserAddClickListener(this));

				Spinner spinner = (Spinner) findViewById(R.id.spinner_2);
				ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.region_list,
						android.R.layout.simple_spinner_item);
				arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				spinner.setAdapter(arrayAdapter);
				spinner.setSelection(0);
				spinner.setOnItemSelectedListener(new WebUserItemSelectListener(this));

				// 생년 입력
				int year = Calendar.getInstance().get(Calendar.YEAR);
				String[] yearItems = new String[120];
				birthYearStart = year - 125;
				birthYear = birthYearStart + 100;
				for (int i = 0; i < 120; i++) {
					yearItems[i] = birthYearStart + i + "";
				}

				Spinner spinYear = (Spinner) findViewById(R.id.spin_year);
				ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearItems);
				yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				spinYear.setAdapter(yearAdapter);
				spinYear.setSelection(100);
				spinYear.setOnItemSelectedListener(new WebUserPageSelectListener(this));

				passwordInput = (EditText) findViewById(R.id.password_input);
				passwordConfirmInput = (EditText) findViewById(R.id.password_confirm_input);
				// Sign-up password fields share titleFilter with the change-password dialog.
				passwordInput.setFilters(new InputFilter[]{titleFilter});
				passwordConfirmInput.setFilters(new InputFilter[]{titleFilter});
				penNameSignupInput = (EditText) findViewById(R.id.pen_name_signup_input);

				((RadioGroup) findViewById(R.id.web_user_radio)).setOnCheckedChangeListener(new WebUserRadioListener(this));
				findViewById(R.id.register_button).setOnClickListener(new WebUserRefreshListener(this));
			}
		} else if (frameId == 2) {
			// Library setup runs once. It starts the book list request 43; onCompleted hides
			// view_01fc and passes the reply to handleBookListResponse.
			if (!tab2InitDone) {
				tab2InitDone = true;
				findViewById(R.id.view_01fc).setVisibility(View.VISIBLE);

				// 작가 서재의 도서목록을 요청한다.
				ApiClient client = apiClient;
				ApiRequest request = new ApiRequest(43, client.context, client);
				request.addParam("uid", ApiClient.userData.registeredTime);
				request.addTextParam("key", ApiClient.userData.token);
				request.method = "GET";
				request.setUrl(client.apiUrls.get(43));
				request.execute();

				tabPanel1 = findViewById(R.id.tab_panel1);
				tabPanel2 = findViewById(R.id.tab_panel2);
				tabPanel3 = findViewById(R.id.tab_panel3);
				tabPanel2.setVisibility(View.GONE);

				tabLayout = (TabLayout) findViewById(R.id.tab_layout);
				// Tab tags 1 to 3 match the indices showTab accepts.
				TabLayout.Tab firstTab = tabLayout.newTab();
				firstTab.setText(R.string.profile);
				firstTab.setTag(1);
				tabLayout.addTab(firstTab);
				TabLayout.Tab secondTab = tabLayout.newTab();
				secondTab.setText(R.string.my_work);
				secondTab.setTag(2);
				tabLayout.addTab(secondTab);
				TabLayout.Tab thirdTab = tabLayout.newTab();
				thirdTab.setText("");
				thirdTab.setTag(3);
				tabLayout.addTab(thirdTab);
				tabLayout.addOnTabSelectedListener(new WebTabSelectedListener(this));

				loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
				webView = (WebView) findViewById(R.id.web_view_4);
				webView.setBackgroundColor(Color.BLACK);
				WebSettings settings = webView.getSettings();
				// Safe browsing is switched off from API 26, and JavaScript, automatic windows,
				// database and DOM storage are enabled for the web tab.
				if (Build.VERSION.SDK_INT >= 26) {
					settings.setSafeBrowsingEnabled(false);
				}
				settings.setJavaScriptEnabled(true);
				settings.setJavaScriptCanOpenWindowsAutomatically(true);
				settings.setDatabaseEnabled(true);
				settings.setDomStorageEnabled(true);
				if (Build.VERSION.SDK_INT < 23) {
					webView.setVerticalScrollbarOverlay(true);
				}
				// Both clients are given this activity.
				webView.setWebChromeClient(new UserWebChromeClient(this));
				webView.setWebViewClient(new UserWebViewClient(this));

				// Profile tab is selected and its panel shown directly.
				currentTab = 1;
				tabLayout.getTabAt(0).select();
				showTab(1);

				String imagePath = ApiClient.getUserPath();
				NetworkImageView profileView = (NetworkImageView) findViewById(R.id.image_view);
				profileView.setDefaultImageResId(R.drawable._user_face);
				// Falls back to the default face image when no profile path is stored.
				if (imagePath != null && imagePath.length() > 0) {
					profileView.setImageUrl(imagePath, imageLoader);
				}
				profileView.setOnClickListener(new WebSizeClickListener(this));

				TextView emailView = (TextView) findViewById(R.id.email_text);
				String email = ApiClient.getUserEmail(this);
				// Only level 1 users get an underlined, clickable email; other levels see plain
				// text.
				if (ApiClient.getUserLevel() == 1) {
					String name = email + "";
					SpannableString spanString = new SpannableString(name);
					spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
					emailView.setText(spanString);
					emailView.setOnClickListener(new WebMenuClickListener(this));
				} else {
					emailView.setText(email);
				}

				underlineText(ApiClient.getUserName());
				((TextView) findViewById(R.id.web_user_option2)).setOnClickListener(new WebUserOption2ClickListener(this));

				TextView accountLink = (TextView) findViewById(R.id.account_link);
				SpannableString accountSpan = new SpannableString(accountLink.getText().toString());
				accountSpan.setSpan(new UnderlineSpan(), 0, accountSpan.length(), 0);
				accountLink.setText(accountSpan);
				accountLink.setOnClickListener(new WebUserOption1ClickListener(this));

				TextView profileLink = (TextView) findViewById(R.id.profile_link);
				SpannableString profileSpan = new SpannableString(profileLink.getText().toString());
				profileSpan.setSpan(new UnderlineSpan(), 0, profileSpan.length(), 0);
				profileLink.setText(profileSpan);
				profileLink.setOnClickListener(new WebUserSyncClickListener(this));

				Spinner spinner = (Spinner) findViewById(R.id.spinner_3);
				ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.region_list,
						android.R.layout.simple_spinner_item);
				// userData is created if missing before each read, so the reads below do not hit
				// null.
				if (ApiClient.userData == null) {
					ApiClient.userData = new UserData();
				}
				// spinner_3 uses the same region_list entries as sign-up, positioned by
				// userData.height.
				heightIndex = ApiClient.userData.height;
				arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				spinner.setAdapter(arrayAdapter);
				spinner.setSelection(heightIndex);
				spinner.setOnItemSelectedListener(new WebUserItemSelectedListener(this));

				if (ApiClient.userData == null) {
					ApiClient.userData = new UserData();
				}
				birthYear = ApiClient.userData.birthYear;
				((TextView) findViewById(R.id.view_034c)).setText(birthYear + "");

				if (ApiClient.userData == null) {
					ApiClient.userData = new UserData();
				}
				genderFlag = ApiClient.userData.gender == 1;
				((TextView) findViewById(R.id.view_034e)).setText(genderFlag ? R.string.man : R.string.woman);

				bookListView = (ListView) findViewById(R.id.book_list_view);
				bookAdapter = new NovelListAdapter(this, 2, books, coverInfo, imageLoader, new WebUserBookClickListener(this));
				bookListView.setAdapter(bookAdapter);
				bookListView.setOnItemClickListener(new NovelItemClickListener(this));
				findViewById(R.id.btn_new_book).setOnClickListener(this.bookButtonListener);
				// The book limit label is hidden when the limit is zero or less.
				if (ApiClient.getBookLimit(this) <= 0) {
					findViewById(R.id.view_02c9).setVisibility(View.GONE);
				} else {
					((TextView) findViewById(R.id.view_02c9)).setText("Limit : " + ApiClient.getBookLimit(this));
				}

				postListView = (ListView) findViewById(R.id.chapter_list_view);
				// Chapter list adapter over posts; the new-chapter button shares
				// bookButtonListener with the new-book button.
				postAdapter = new BoardListAdapter(this, 2, posts, new PostActionClickListener(this));
				postListView.setAdapter(postAdapter);
				findViewById(R.id.btn_new_chapter).setOnClickListener(this.bookButtonListener);
			}
		} else if (frameId == 3) {
			// Book editor is built on first entry and rebound every time: mode from bookAddMode,
			// editingBook from selectedBook, and any earlier new book or cover cleared.
			if (!bookEditorCreated) {
				bookEditor = new BookEditor(this);
				bookEditorCreated = true;
			}
			BookEditor editor = bookEditor;
			editor.isNewMode = bookAddMode;
			editor.newBook = null;
			editor.editingBook = selectedBook;
			editor.coverFile = null;
			editor.headerView.setText(editor.isNewMode ? R.string.new_book_add : R.string.new_book_edit);

			if (!editor.isNewMode) {
				// 도서 정보 재설정
				if (editor.editingBook.coverPath.isEmpty()) {
					editor.coverImage.setVisibility(View.GONE);
					editor.coverPlaceholder.setVisibility(View.VISIBLE);
				} else {
					imageLoader.get(editor.editingBook.coverPath, new WebImageLoadCallback(editor));
				}
				editor.titleInput.setText(editor.editingBook.title);

				// Looks for the book's author among penNames. A match selects that spinner entry;
				// no match hides the spinner row and shows the free-text field with the stored
				// name.
				int index = -1;
				if (penNames != null && editor.editingBook.authorName != null) {
					for (int i = 0, len = penNames.length; i < len; i++) {
						if (penNames[i].equals(editor.editingBook.authorName)) {
							index = i;
							break;
						}
					}
				}

				if (index >= 0) {
					editor.penNameSpinner.setSelection(index);
					findViewById(R.id.view_0154).setVisibility(View.VISIBLE);
					editor.penNameInput.setVisibility(View.GONE);
				} else {
					findViewById(R.id.view_0154).setVisibility(View.GONE);
					editor.penNameInput.setVisibility(View.VISIBLE);
					editor.penNameInput.setText("" + editor.editingBook.authorName);
				}

				// The two radio groups follow bookPrivate and replyNoti as stored on the book.
				editor.statusGroup.check(editor.editingBook.bookPrivate ? R.id.status_completed : R.id.status_ongoing);
				editor.adultGroup.check(!editor.editingBook.replyNoti ? R.id.adult_no : R.id.adult_yes);
				editor.descriptionInput.setText("" + editor.editingBook.synopsis);

				// Finds the book's boardType in coverInfo.genreIds; the spinner uses the same
				// order. For genreIds {10, 20, 30} and boardType 20 the position is 1, and an
				// unknown type falls back to 0.
				int genreIndex = 0;
				int genreId = editor.editingBook.boardType;
				int[] genreIds = coverInfo.genreIds;
				for (int i = 0; i < genreIds.length; i++) {
					if (genreIds[i] == genreId) {
						genreIndex = i;
						break;
					}
				}
				editor.genreSpinner.setSelection(genreIndex);
				// Edit mode ends here, skipping the new-book reset below.
				return;
			}

			// 신규등록시 초기화
			editor.coverFile = null;
			editor.coverImage.setVisibility(View.GONE);
			editor.coverPlaceholder.setVisibility(View.VISIBLE);
			editor.titleInput.setText("");
			editor.penNameInput.setText("");
			editor.descriptionInput.setText("");
			editor.genreSpinner.setSelection(0);
			// With pen names the spinner row shows and the text field hides; without them the text
			// field is used.
			if (penNames != null) {
				editor.penNameSpinner.setSelection(0);
				findViewById(R.id.view_0154).setVisibility(View.VISIBLE);
				editor.penNameInput.setVisibility(View.GONE);
			} else {
				findViewById(R.id.view_0154).setVisibility(View.GONE);
				editor.penNameInput.setVisibility(View.VISIBLE);
			}
			editor.statusGroup.check(R.id.status_ongoing);
			editor.adultGroup.check(R.id.adult_yes);
		} else if (frameId == 4) {
			// Chapter editor is built on first entry and rebound every time from chapterIsNew,
			// selectedBook and selectedDraft.
			if (!chapterEditorCreated) {
				chapterEditor = new ChapterEditor(this);
				chapterEditorCreated = true;
			}
			ChapterEditor editor = chapterEditor;
			editor.isNewMode = chapterIsNew;
			editor.book = selectedBook;
			editor.chapter = selectedDraft;
			editor.titleLabel.setText(editor.isNewMode ? R.string.new_chapter_add : R.string.new_chapter_edit);
			editor.bookTitleView.setText(editor.book.title);
			editor.isFirstChapter = false;

			if (editor.isNewMode) {
				// A new chapter is the first when the book's commentCount is 0; handleChapterSaved
				// raises that count and a chapter delete lowers it. The first chapter hides the
				// type choice, so it stays text.
				if (editor.book.commentCount == 0) {
					editor.isFirstChapter = true;
				}
				editor.typeGroup.check(R.id.type_text);
				if (editor.isFirstChapter) {
					editor.typeGroup.setVisibility(View.GONE);
					editor.noticeView.setVisibility(View.VISIBLE);
					editor.noticeView.setText("");
					editor.messageView.setText("\uccab\ud68c\ub294 \ucd5c\uc18c 300\uc790 \uc774\uc0c1 \ub4f1\ub85d\ud574\uc57c \ud569\ub2c8\ub2e4.");
				} else {
					editor.typeGroup.setVisibility(View.VISIBLE);
					editor.noticeView.setVisibility(View.GONE);
					StringBuilder builder = new StringBuilder("\ub4f1\ub85d\uac00\ub2a5\ud55c \uae00\uc790\uc218\ub294 ");
					builder.append(String.format("", Integer.valueOf(2000))).append("");
					editor.messageView.setText(builder.append(String.format("", Integer.valueOf(20000)))
							.append("").toString());
				}
				editor.titleInput.setText("");
				editor.contentInput.setText("");
				editor.writerInput.setText("");
				editor.serialCheckBox.setChecked(editor.book.finished);
				editor.htmlCheckBox.setChecked(false);
			} else {
				// In edit mode chapter number 1 counts as the first chapter, and the type choice
				// is always hidden. The radio follows the stored contentType, and non-text
				// chapters also hide the message view.
				if (editor.chapter.postNo == 1) {
					editor.isFirstChapter = true;
				}
				editor.typeGroup.setVisibility(View.GONE);
				editor.noticeView.setVisibility(View.VISIBLE);
				if (editor.isFirstChapter) {
					editor.typeGroup.check(R.id.type_text);
					editor.noticeView.setText("");
					editor.messageView.setText("\uccab\ud68c\ub294 \ucd5c\uc18c 300\uc790 \uc774\uc0c1 \ub4f1\ub85d\ud574\uc57c \ud569\ub2c8\ub2e4.");
				} else {
					StringBuilder builder = new StringBuilder("\ub4f1\ub85d\uac00\ub2a5\ud55c \uae00\uc790\uc218\ub294 ");
					builder.append(String.format("", Integer.valueOf(2000))).append("");
					editor.messageView.setText(builder.append(String.format("", Integer.valueOf(20000)))
							.append("").toString());
					if (editor.chapter.contentType == 0) {
						editor.noticeView.setText("");
						editor.typeGroup.check(R.id.type_text);
					} else {
						editor.noticeView.setText("");
						editor.messageView.setVisibility(View.INVISIBLE);
						editor.typeGroup.check(R.id.type_image);
					}
				}

				// 선택한 회차의 정보를 불러온다.
				editor.titleInput.setText(editor.chapter.title);
				editor.contentInput.setText("");
				editor.writerInput.setText("");
				editor.serialCheckBox.setChecked(editor.book.finished);
				// Chapter text is fetched from the server; the reply arrives as code 51, closes
				// the loading dialog and fills the fields in handleContentResponse.
				showLoadingDialog(this, "\ub370\uc774\ud130 \ub85c\ub529\uc911...");
				apiClient.requestChapterView(editor.book.boardId, editor.chapter.postNo);
			}
			editor.titleInput.requestFocus();
		} else if (frameId == 5) {
			// First entry binds the checkboxes disabled and requests the terms;
			// handleProfileResponse enables them once the text arrives. Later entries request
			// again only if the terms never loaded, and clear both boxes when coming from login.
			if (agreementInitDone) {
				if (!profileLoaded) {
					apiClient.requestTerms();
				}
				if (oldFrame == 0) {
					// 로그인 화면에서 넘어왔을 경우 체크박스를 비운다.
					termsCheckBox.setChecked(false);
					privacyCheckBox.setChecked(false);
				}
			} else {
				agreementInitDone = true;
				termsCheckBox = (CheckBox) findViewById(R.id.terms_check_box);
				privacyCheckBox = (CheckBox) findViewById(R.id.privacy_check_box);
				termsCheckBox.setEnabled(false);
				privacyCheckBox.setEnabled(false);
				WebUserCheckListener listener = new WebUserCheckListener(this);
				termsCheckBox.setOnCheckedChangeListener(listener);
				privacyCheckBox.setOnCheckedChangeListener(listener);
				findViewById(R.id.signup_button).setOnClickListener(new WebUserClickListener(this));
				apiClient.requestTerms();
			}
		}
	}

	/**
	 * Plain dialog with a title, a message and an OK button that just closes it.
	 */
	public final void showMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	/**
	 * true shows the book detail block view_0133 and hides view_0163 and view_012f; false does the
	 * reverse. onBackPressed reads view_0133's visibility to tell which one is open.
	 */
	public final void setBookListVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.view_0163).setVisibility(View.GONE);
			findViewById(R.id.view_012f).setVisibility(View.GONE);
			findViewById(R.id.view_0133).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.view_0163).setVisibility(View.VISIBLE);
			findViewById(R.id.view_012f).setVisibility(View.VISIBLE);
			findViewById(R.id.view_0133).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the user's name, underlined, in the web_user_option2 view of the profile tab.
	 */
	public final void underlineText(String text) {
		SpannableString spanString = new SpannableString(text);
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		((TextView) findViewById(R.id.web_user_option2)).setText(spanString);
	}

	public final void bindBookDetail(WebNovelFullItem item) {
		// Fills the library detail header from one book; the count line starts from commentCount
		// minus newCount, for example 10 chapters with newCount 2 gives 8. Background comes from
		// the genre, and the cover loads through imageLoader.
		int coverResId = coverInfo.getCoverBackground(item.boardType);
		coverView.setBackgroundResource(coverResId);
		coverView.setImageUrl(item.coverPath, imageLoader);
		titleView.setText(item.title);
		authorView.setText(item.authorName);

		StringBuilder countText = new StringBuilder("");
		countText.append(String.format("", Integer.valueOf(item.commentCount - item.newCount))).append("");
		countView.setText(countText.append(item.finished ? "" : "")
				.append(String.format("", Integer.valueOf(item.textCount))).append("").toString());

		String genreName = coverInfo.getGenreName(item.boardType);
		dateView.setText("" + genreName + "" + item.serverTime);

		StringBuilder statsText = new StringBuilder("");
		statsText.append(String.format("", Integer.valueOf(item.readCount))).append("");
		statsText.append(String.format("", Integer.valueOf(item.recomCount))).append("");
		statsView.setText(statsText.append(String.format("", Integer.valueOf(item.bookmarkCount))).toString());

		synopsisView.setText(item.synopsis);
	}

	/**
	 * 회원정보 변경시의 결과를 처리한다.
	 */
	public final void handleUserUpdateResponse(int requestId, int result, Object response) {
		// Reply to a user update. The first argument is the status from onCompleted: 404 means the
		// server could not be reached, and 0 or a null body falls to the connection toast at the
		// end.
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			// On success the name label is refreshed and the open dialog closed, then the type
			// echoed in data picks any extra step: 6 reloads the profile image, 7 rewrites the
			// email view. These match the type numbers passed to requestUserUpdate.
			if (result == 1) {
				underlineText(ApiClient.getUserName());
				Dialog dialog = activeDialog;
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					int type = new JSONObject((String) response).getJSONObject("data").getInt("type");
					if (type == 6) {
						// 대표이미지
						((NetworkImageView) findViewById(R.id.image_view)).setImageUrl(ApiClient.getUserPath(), imageLoader);
					} else if (type == 7) {
						updateEmailView();
						showTextToast("\ubcc0\uacbd\ub41c \uc774\uba54\uc77c\ub85c \uc778\uc99d\uba54\uc77c\uc774 \uc804\ub2ec\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
					}
				} catch (Exception ignored) {}
			} else if (result == 111) {
				showTextToast("\ub3d9\uc77c\ud55c \uc774\uba54\uc77c\uc774 \uc774\ubbf8 \uc0ac\uc6a9\uc911\uc785\ub2c8\ub2e4.");
			} else if (result == 114) {
				showTextToast("\ub3d9\uc77c\ud55c \ubcc4\uba85\uc774 \uc774\ubbf8 \uc0ac\uc6a9\uc911\uc785\ub2c8\ub2e4.");
				// newNicknameInput exists only after the nickname dialog has been opened.
				newNicknameInput.requestFocus();
			} else {
				showTextToast("\uc54c \uc218 \uc5c6\ub294 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4");
			}
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	/**
	 * 선택한 도서의 회차 목록을 받는다.
	 */
	public final void handleChapterListResponse(int requestId, Object response) throws JSONException {
		// Reply to the chapter list request. Any failure returns the library to its list view,
		// because openBookDetail had already switched to the detail view.
		if (requestId == 404) {
			setBookListVisible(false);
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			JSONObject json = new JSONObject((String) response);
			int result = json.getInt("result");
			if (result != 1) {
				setBookListVisible(false);
				showTextToastFor("\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n[Error Code :" + result + "]", Toast.LENGTH_LONG);
				return;
			}

			// Success re-enables new chapter and replaces posts with the parsed list; an empty
			// list shows view_0317, which openBookDetail had hidden.
			JSONArray arr = json.getJSONObject("data").getJSONArray("list");
			findViewById(R.id.btn_new_chapter).setEnabled(true);
			posts.clear();
			if (arr.length() == 0) {
				findViewById(R.id.view_0317).setVisibility(View.VISIBLE);
			} else {
				for (int i = 0, size = arr.length(); i < size; i++) {
					JSONObject object = arr.getJSONObject(i);
					ReplyItemInfo chapter = new ReplyItemInfo();
					chapter.loadFromJson(object);
					posts.add(chapter);
				}
			}
			postAdapter.notifyDataSetChanged();
			return;
		}
		setBookListVisible(false);
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	/**
	 * 필명 추가/삭제의 결과를 처리한다.
	 */
	public final void handlePenNameResponse(int requestId, Object response) throws JSONException {
		// Reply to a pen name add or delete. data.add tells which it was (1 add, 0 delete) and
		// data.name gives the name. The spinner in bookEditor and the five rows of the pen name
		// dialog are both refreshed, so both must exist.
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			JSONObject json = new JSONObject((String) response);
			int result = json.getInt("result");
			JSONObject obj = json.getJSONObject("data");
			int addMode = obj.getInt("add");
			String name = obj.getString("name");
			// Five fixed slots match the five dialog rows; the add button refuses a sixth name, so
			// penNames fits.
			String[] pennames = {"", "", "", "", ""};
			boolean[] itemFlags = {false, false, false, false, false};

			if (addMode == 1) {
				if (result == 1) {
					showTextToast("\ucd94\uac00\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
					BookEditor book = bookEditor;
					// Labelled block: a name already in penNames breaks out before the list is
					// rebuilt, leaving it unchanged.
					update: {
						if (penNames != null) {
							boolean containedName = false;
							for (int i = 0; i < penNames.length; i++) {
								if (penNames[i].equals(name)) {
									containedName = true;
									break;
								}
							}
							if (containedName) {
								break update;
							}
							String[] oldNames = penNames;
							penNames = new String[oldNames.length + 1];
							// The new name goes first and the others move down one place.
							penNames[0] = name + "";
							for (int i = 0; i < oldNames.length; i++) {
								penNames[i + 1] = oldNames[i] + "";
							}
						} else {
							penNames = new String[1];
							penNames[0] = name + "";
						}

						// 필명 스피너를 갱신한다.
						int selectedPosition = book.penNameSpinner.getSelectedItemPosition();
						book.penNameInput.setVisibility(View.GONE);
						book.activity.findViewById(R.id.view_0154).setVisibility(View.VISIBLE);
						ArrayAdapter<String> penNameAdapter = new ArrayAdapter<>(book.activity,
								android.R.layout.simple_spinner_item, penNames);
						penNameAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
						book.penNameSpinner.setAdapter(penNameAdapter);
						// In edit mode the previous position is moved by one to keep the same name
						// selected: [A, B] with B at 1 becomes [C, A, B] with B at 2.
						if (!book.isNewMode) {
							int index = selectedPosition + 1;
							if (index >= 0 && index < penNames.length) {
								book.penNameSpinner.setSelection(index);
							}
						}
					}

					// Filled slots get their names and are enabled; the rest are blanked and
					// disabled.
					for (int i = 0; i < penNames.length; i++) {
						pennames[i] = penNames[i];
						itemFlags[i] = true;
					}
					penName1Text.setText(pennames[0]);
					penName2Text.setText(pennames[1]);
					penName3Text.setText(pennames[2]);
					penName4Text.setText(pennames[3]);
					penName5Text.setText(pennames[4]);
					penNameRow1.setEnabled(itemFlags[0]);
					penNameRow2.setEnabled(itemFlags[1]);
					penNameRow3.setEnabled(itemFlags[2]);
					penNameRow4.setEnabled(itemFlags[3]);
					penNameRow5.setEnabled(itemFlags[4]);
					return;
				}
				if (result == 421) {
					showTextToastFor("\uc774\ubbf8 \uc0ac\uc6a9\uc911\uc778 \ud544\uba85\uc774\ubbc0\ub85c \ub4f1\ub85d\uc774 \ubd88\uac00\ub2a5\ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG);
				} else {
					showTextToastFor("\ucd94\uac00\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n[Error Code : " + result + "]", Toast.LENGTH_LONG);
				}
			} else if (addMode == 0) {
				if (result == 1) {
					showTextToast("\uc0ad\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
					BookEditor book = bookEditor;
					String[] oldNames = penNames;
					// Deleting the only name clears penNames and switches the editor back to the
					// free-text field.
					if (oldNames.length == 1) {
						penNames = null;
						book.penNameInput.setVisibility(View.VISIBLE);
						book.activity.findViewById(R.id.view_0154).setVisibility(View.GONE);
					} else {
						// Copies every name except the deleted one into an array one shorter, so
						// the name must appear in penNames exactly once.
						penNames = new String[oldNames.length - 1];
						int newIndex = 0;
						for (int i = 0; i < oldNames.length; i++) {
							if (!oldNames[i].equals(name)) {
								penNames[newIndex] = oldNames[i] + "";
								newIndex++;
							}
						}

						String lastName = (String) book.penNameSpinner.getSelectedItem();
						book.penNameInput.setVisibility(View.GONE);
						book.activity.findViewById(R.id.view_0154).setVisibility(View.VISIBLE);
						ArrayAdapter<String> penNameAdapter = new ArrayAdapter<>(book.activity,
								android.R.layout.simple_spinner_item, penNames);
						penNameAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
						book.penNameSpinner.setAdapter(penNameAdapter);
						// In edit mode the spinner goes back to the name that was selected before,
						// if it survived.
						if (!book.isNewMode) {
							for (int i = 0; i < penNames.length; i++) {
								if (penNames[i].equals(lastName)) {
									book.penNameSpinner.setSelection(i);
									break;
								}
							}
						}
					}

					if (penNames != null) {
						for (int i = 0; i < penNames.length; i++) {
							pennames[i] = penNames[i];
							itemFlags[i] = true;
						}
					}
					penName1Text.setText(pennames[0]);
					penName2Text.setText(pennames[1]);
					penName3Text.setText(pennames[2]);
					penName4Text.setText(pennames[3]);
					penName5Text.setText(pennames[4]);
					penNameRow1.setEnabled(itemFlags[0]);
					penNameRow2.setEnabled(itemFlags[1]);
					penNameRow3.setEnabled(itemFlags[2]);
					penNameRow4.setEnabled(itemFlags[3]);
					penNameRow5.setEnabled(itemFlags[4]);
				} else if (result == 423) {
					showTextToastFor("\uc791\ud488\uc5d0 \uc0ac\uc6a9\uc911\uc778 \ud544\uba85\uc740 \uc0ad\uc81c\uac00 \ubd88\uac00\ub2a5\ud569\ub2c8\ub2e4!", Toast.LENGTH_LONG);
				} else {
					showTextToastFor("\uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n[Error Code : " + result + "]", Toast.LENGTH_LONG);
				}
			}
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	public final void pickImage(int requestCode, int aspectX, int aspectY, int outputX, int outputY) {
		// Opens the gallery with crop extras so the cropped image is written to _temp_.png, which
		// onActivityResult and onCoverImageResult read. The result returns with requestCode.
		if (Build.VERSION.SDK_INT >= 24) {
			File file = new File(Environment.getExternalStorageDirectory(), "_temp_.png");
			// From API 24 a file URI cannot be handed to another app, so a FileProvider URI is
			// used and read/write access is granted to every app that can handle the intent.
			Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.putExtra("output", fileUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("scale", true);

			PackageManager pm = getPackageManager();
			List<ResolveInfo> rList = pm.queryIntentActivities(intent, 0);
			// With no app able to pick, nothing is started and no result will come.
			if (rList == null || rList.size() <= 0) {
				return;
			}
			for (int i = 0; i < rList.size(); i++) {
				grantUriPermission(rList.get(i).activityInfo.packageName, fileUri,
						Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			startActivityForResult(intent, requestCode);
		} else {
			// Before API 24 a plain file URI is passed.
			Uri fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "_temp_.png"));
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.putExtra("output", fileUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("scale", true);
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 회원가입 처리시의 결과를 처리한다.
	 */
	public final void handleRegisterResponse(int requestId, int result, Object response) {
		// Reply to sign-up; the status checks work as in the other handlers.
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			if (result == 1) {
				showTextToastFor("\ud68c\uc6d0\uac00\uc785\uc774 \uc131\uacf5\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG);
				// In login-only mode success returns RESULT_OK to the caller; otherwise the
				// library opens.
				if (onlyLogin) {
					setResult(RESULT_OK);
					finish();
				} else {
					showFrame(2);
				}
			} else if (result == 111) {
				showTextToast("\ub3d9\uc77c\ud55c \uc774\uba54\uc77c\uc774 \uc774\ubbf8 \uc0ac\uc6a9\uc911\uc785\ub2c8\ub2e4.");
				// Email already in use: the Google link comes back and the email field is cleared
				// for a new choice.
				findViewById(R.id.gmail_link).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.user_email)).setText("");
			} else if (result == 114) {
				showTextToast("\ub3d9\uc77c\ud55c \ubcc4\uba85\uc774 \uc774\ubbf8 \uc0ac\uc6a9\uc911\uc785\ub2c8\ub2e4.");
				penNameSignupInput.requestFocus();
			} else if (result == 115) {
				// For result 115 the server's msg text replaces the default when present.
				String message = "\uc0ac\uc6a9\uc790\ub294 \ub2e4\ub978 \uacc4\uc815\uc774 \uc774\ubbf8 \uc874\uc7ac\ud569\ub2c8\ub2e4.";
				try {
					message = "" + new JSONObject((String) response).getString("msg");
				} catch (Exception ignored) {}
				showTextToast(message);
				penNameSignupInput.requestFocus();
			} else {
				showTextToast("" + result);
			}
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	@Override
	public void onCompleted(int requestCode, int status, int result, Object response) {
		try {
			// requestCode picks the handler, and status is passed on as the handlers' requestId.
			// Codes that showed a loading dialog close it first. Codes 10, 11, 13, 14 and 51 need
			// the matching editor to exist.
			switch (requestCode) {
				case 2:
					findViewById(R.id.register_button).setEnabled(true);
					handleRegisterResponse(status, result, response);
					break;

				case 3:
					closeLoadingDialog();
					handleUserUpdateResponse(status, result, response);
					break;

				case 4:
					closeLoadingDialog();
					handleLoginResponse(status, result, response);
					break;

				case 7:
					handleProfileResponse(status, response);
					break;

				case 8:
					handleEmailVerifyResponse(status, response);
					break;

				case 10:
				case 11:
					closeLoadingDialog();
					bookEditor.handleBookRegistered(status, response);
					break;

				case 12:
				case 15:
					closeLoadingDialog();
					handleDeleteResponse(requestCode, status, response);
					break;

				case 13:
				case 14:
					closeLoadingDialog();
					chapterEditor.handleChapterSaved(status, response);
					break;

				case 17:
					closeLoadingDialog();
					handleBookSaved(status, response);
					break;

				case 43:
					findViewById(R.id.view_01fc).setVisibility(View.GONE);
					handleBookListResponse(status, result, response);
					break;

				case 44:
					findViewById(R.id.view_01fa).setVisibility(View.GONE);
					handleChapterListResponse(status, response);
					break;

				case 51:
					closeLoadingDialog();
					chapterEditor.handleContentResponse(status, response);
					break;

				case 61:
					closeLoadingDialog();
					handlePenNameResponse(status, response);
					break;

				case 101:
					handlePasswordResetResponse(status, response);
					break;

				default:
					break;
			}
		} catch (Exception e) {
			// JSON errors thrown by the handlers end up here; the dialog is already closed, but
			// whatever the handler did before the error stays on screen.
			e.printStackTrace();
		}
	}

	/**
	 * 도서 등록 가능 여부의 결과를 처리한다.
	 */
	public final void handleBookSaved(int requestId, Object response) throws JSONException {
		// Reply to the book-add check sent from the new-book button. 999 shows the server's msg;
		// other failures show a generic toast.
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			JSONObject json = new JSONObject((String) response);
			int result = json.getInt("result");
			if (result != 1) {
				if (result == 999) {
					showTextToast(json.getString("msg"));
				} else {
					showTextToast("\ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
				}
				return;
			}

			// On success the editor opens in add mode, then any HTML notice from the book list
			// reply is shown over it; API 24 and later pass flags 0 to fromHtml.
			bookAddMode = true;
			showFrame(3);

			if (bookAddNotice != null && bookAddNotice.length() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("");
				if (Build.VERSION.SDK_INT >= 24) {
					builder.setMessage(Html.fromHtml(bookAddNotice, 0));
				} else {
					builder.setMessage(Html.fromHtml(bookAddNotice));
				}
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	/**
	 * Reply to a delete. requestCode 12 removes selectedBook; 15 removes selectedDraft and rolls
	 * back the book's counters.
	 */
	public final void handleDeleteResponse(int requestCode, int requestId, Object response) throws JSONException {
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			int resultCode = new JSONObject((String) response).getInt("result");
			if (requestCode == 12) {
				if (resultCode == 1) {
					showTextToast("\uc0ad\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
					// With no books left, view_0318 marks the list as empty.
					books.remove(selectedBook);
					bookAdapter.notifyDataSetChanged();
					setBookListVisible(false);
					if (books.size() <= 0) {
						findViewById(R.id.view_0318).setVisibility(View.VISIBLE);
					}
				} else {
					showTextToastFor("\uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n[Error Code : " + resultCode + "]", Toast.LENGTH_LONG);
				}
			} else if (requestCode == 15) {
				if (resultCode == 1) {
					showTextToast("\uc0ad\uc81c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
					PostItem chapter = selectedDraft;
					// A text chapter gives back its textCount and recomCount, and any other type
					// lowers newCount. For example, deleting a 3000-character text chapter from a
					// 50000-character book leaves 47000.
					if (chapter.contentType == 0) {
						WebNovelItem novel = selectedBook;
						novel.textCount -= chapter.textCount;
						novel.recomCount -= chapter.recomCount;
					} else {
						selectedBook.newCount--;
					}
					WebNovelFullItem novel = selectedBook;
					novel.replyCount -= chapter.replyCount;
					novel.readCount -= chapter.readCount;
					novel.commentCount--;
					novel.newItem = false;

					// Once the chapter is removed, index 0 is the latest remaining one and
					// supplies the book's subtitle and upload time; with none left they are
					// cleared and finished is reset.
					posts.remove(selectedDraft);
					if (posts.size() > 0) {
						PostItem theLastItem = (ReplyItemInfo) posts.get(0);
						WebNovelItem book = selectedBook;
						book.uploadTime = theLastItem.uploadTime;
						book.subTitle = theLastItem.title;
					} else {
						WebNovelItem book = selectedBook;
						book.uploadTime = "";
						book.subTitle = "";
						book.finished = false;
						findViewById(R.id.view_0317).setVisibility(View.VISIBLE);
					}
					bookAdapter.notifyDataSetChanged();
					postAdapter.notifyDataSetChanged();
					bindBookDetail(selectedBook);
				} else if (resultCode == 400 || resultCode == 450) {
					showTextToastFor("\uc874\uc7ac\uce58 \uc54a\ub294 \uc815\ubcf4\ub77c \uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4!", Toast.LENGTH_LONG);
				} else if (resultCode == 452) {
					showTextToastFor("\uc644\uacb0\ub41c \uc791\ud488\uc740 \ub9c8\uc9c0\ub9c9 \ud68c\ucc28\ub97c \uc0ad\uc81c\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG);
				} else {
					showTextToastFor("\uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n[Error Code : " + resultCode + "]", Toast.LENGTH_LONG);
				}
			}
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	/**
	 * 로그인 처리시의 결과를 처리한다.
	 */
	public final void handleLoginResponse(int requestId, int result, Object response) {
		// Reply to login; the status checks work as in the other handlers.
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			if (result != 1) {
				if (result == 110) {
					showTextToast("\uc874\uc7ac\uce58 \uc54a\ub294 \uc0ac\uc6a9\uc790ID \uc785\ub2c8\ub2e4.");
				} else if (result == 112) {
					showTextToast("\ube44\ubc00\ubc88\ud638\uac00 \ud2c0\ub838\uc2b5\ub2c8\ub2e4.");
				} else {
					showTextToastFor("\uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n[Error Code :" + result + "]", Toast.LENGTH_LONG);
				}
				return;
			}
			// In login-only mode the caller gets RESULT_OK. Otherwise the keyboard is hidden and
			// the library opens, which on its first entry requests the book list.
			if (onlyLogin) {
				// 외부 요청용으로 사용할 때
				showTextToast("\ub85c\uadf8\uc778\ud558\uc168\uc2b5\ub2c8\ub2e4.");
				setResult(RESULT_OK);
				finish();
			} else {
				try {
					// 입력장치 키보드 숨기기
					View view = findViewById(R.id.txtPassword);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(view.getWindowToken(), 0);
				} catch (Exception ignored) {}
				showFrame(2);
			}
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	public final void showDialogOf(int actionId) {
		// Each dialog stores its inputs in fields so the button listeners can read them. Most
		// attach an empty positive listener, then replace the button's click handler after show(),
		// so a failed check keeps the dialog open; getButton only returns the button once the
		// dialog is shown.
		switch (actionId) {
			// 비밀번호 변경
			case 1: {
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_change_password, null);
				currentPasswordInput = (EditText) dialogView.findViewById(R.id.current_password_input);
				newPasswordInput = (EditText) dialogView.findViewById(R.id.new_password_input);
				newPasswordConfirmInput = (EditText) dialogView.findViewById(R.id.new_password_confirm_input);
				currentPasswordInput.setFilters(new InputFilter[]{titleFilter});
				newPasswordInput.setFilters(new InputFilter[]{titleFilter});
				newPasswordConfirmInput.setFilters(new InputFilter[]{titleFilter});

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("");
				builder.setView(dialogView);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				activeDialog = builder.create();
				activeDialog.show();

				activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current password is checked against the stored one without a server
						// call; the new one needs at least 3 characters and must match its
						// confirmation before update type 1 is sent.
						String pass1 = currentPasswordInput.getText().toString();
						String pass2 = newPasswordInput.getText().toString();
						String pass3 = newPasswordConfirmInput.getText().toString();
						if (!pass1.equals(ApiClient.getUserPassword(WebUserActivity.this))) {
							showTextToast("\ube44\ubc00\ubc88\ud638\uac00 \ud2c0\ub9bd\ub2c8\ub2e4.");
							currentPasswordInput.requestFocus();
							return;
						}
						if (pass2.length() < 3) {
							showTextToast("\ube44\ubc00\ubc88\ud638\ub294 3\uae00\uc790 \uc774\uc0c1 \uc785\ub825\ub418\uc5b4\uc57c\ub9cc \ud569\ub2c8\ub2e4.");
							newPasswordInput.requestFocus();
							return;
						}
						if (!pass2.equals(pass3)) {
							showTextToast("\uc2e0\uaddc \ube44\ubc00\ubc88\ud638\uc640 \ub3d9\uc77c\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
							newPasswordConfirmInput.requestFocus();
							return;
						}
						apiClient.requestUserUpdate(1, pass1, pass2, null, false, 0, 0, null, null);
						activeDialog.dismiss();
					}
				});
				break;
			}

			// 별명 변경
			case 2: {
				// No name changes left means no dialog. The remaining count is shown only when it
				// is 10 or less.
				if (ApiClient.getNameChangeQty(this) <= 0) {
					showTextToast("\ubcc4\uba85\uc758 \ubcc0\uacbd\uc774 \ubd88\uac00\ub2a5\ud569\ub2c8\ub2e4.");
					return;
				}

				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_nickname, null);
				TextView textRemain = (TextView) dialogView.findViewById(R.id.text_remain);
				if (ApiClient.getNameChangeQty(this) > 10) {
					textRemain.setVisibility(View.GONE);
				} else {
					textRemain.setText("\ubcc4\uba85\uc744 \ubcc0\uacbd\ud560 \uc218 \uc788\ub294 \uae30\ud68c\ub294 "
							+ ApiClient.getNameChangeQty(this) + "\ubc88 \ub0a8\uc558\uc2b5\ub2c8\ub2e4.");
				}

				newNicknameInput = (EditText) dialogView.findViewById(R.id.new_nickname_input);
				newNicknameInput.setText(ApiClient.getUserName());
				newNicknameInput.selectAll();

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("");
				builder.setView(dialogView);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				activeDialog = builder.create();
				activeDialog.show();

				activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String newText = newNicknameInput.getText().toString();
						if (newText.length() < 2) {
							showTextToast("\ubcc4\uba85\uc740 2\uae00\uc790 \uc774\uc0c1 \uc785\ub825\ub418\uc5b4\uc57c\ub9cc \ud569\ub2c8\ub2e4.");
							newNicknameInput.requestFocus();
							return;
						}
						// An unchanged name just closes the dialog. A new one is sent as update
						// type 2, and the dialog stays open until a successful reply dismisses
						// activeDialog.
						if (!newText.equals(ApiClient.getUserName())) {
							apiClient.requestUserUpdate(2, null, null, newText, false, 0, 0, null, null);
							showLoadingDialog(WebUserActivity.this, "");
						} else {
							activeDialog.dismiss();
						}
					}
				});

				// Once the field has focus the keyboard is forced visible for this dialog.
				newNicknameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
				break;
			}

			// 도서 삭제
			case 3: {
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_book, null);
				((TextView) dialogView.findViewById(R.id.name_2)).setText(new StringBuilder("[").append(selectedBook.title)
						.append("] \ub97c \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?").toString());
				confirmPasswordInput = (EditText) dialogView.findViewById(R.id.password_input);

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("");
				builder.setView(dialogView);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				activeDialog = builder.create();
				activeDialog.show();

				activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting a book needs the account password again, checked locally.
						// Request 12 carries uid, key and the book id, and its reply reaches
						// handleDeleteResponse as code 12.
						if (!confirmPasswordInput.getText().toString().equals(ApiClient.getUserPassword(WebUserActivity.this))) {
							showTextToast("\ube44\ubc00\ubc88\ud638\uac00 \ud2c0\ub9bd\ub2c8\ub2e4.");
							confirmPasswordInput.requestFocus();
							return;
						}
						ApiClient client = apiClient;
						long bookId = selectedBook.boardId;
						ApiRequest request = new ApiRequest(12, client.context, client);
						request.addParam("uid", ApiClient.userData.registeredTime);
						request.addTextParam("key", ApiClient.userData.token);
						request.addParam("", bookId);
						request.method = "POST";
						request.setUrl(client.apiUrls.get(12));
						request.execute();
						activeDialog.dismiss();
						showLoadingDialog(WebUserActivity.this, "");
					}
				});
				break;
			}

			// 회차 삭제
			case 4: {
				// With no chapters in the list there is nothing to delete.
				if (posts.size() <= 0) {
					return;
				}
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_book, null);
				((TextView) dialogView.findViewById(R.id.name_2)).setText(new StringBuilder("[").append(selectedDraft.title)
						.append("] \ub97c \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?").toString());
				confirmPasswordInput = (EditText) dialogView.findViewById(R.id.password_input);

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("");
				builder.setView(dialogView);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				activeDialog = builder.create();
				activeDialog.show();

				activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!confirmPasswordInput.getText().toString().equals(ApiClient.getUserPassword(WebUserActivity.this))) {
							showTextToast("\ube44\ubc00\ubc88\ud638\uac00 \ud2c0\ub9bd\ub2c8\ub2e4.");
							confirmPasswordInput.requestFocus();
							return;
						}
						ApiClient client = apiClient;
						long bookId = selectedBook.boardId;
						int chapterNo = selectedDraft.postNo;
						// Same as the book delete, plus the chapter number; code 15 takes the
						// chapter branch of handleDeleteResponse.
						ApiRequest request = new ApiRequest(15, client.context, client);
						request.addParam("uid", ApiClient.userData.registeredTime);
						request.addTextParam("key", ApiClient.userData.token);
						request.addParam("", bookId);
						request.addParam("", chapterNo);
						request.method = "POST";
						request.setUrl(client.apiUrls.get(15));
						request.execute();
						activeDialog.dismiss();
						showLoadingDialog(WebUserActivity.this, "");
					}
				});
				break;
			}

			// 필명 등록/삭제
			case 5: {
				// The pen name dialog is built once and reused, since handlePenNameResponse
				// refreshes its rows in place.
				Dialog dialog = penNameDialog;
				if (dialog != null) {
					dialog.show();
					return;
				}

				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pen_name, null);
				newPenNameInput = (EditText) dialogView.findViewById(R.id.new_nickname_input);
				penNameAddButton = dialogView.findViewById(R.id.pen_name_add_button);
				penNameRow1 = dialogView.findViewById(R.id.pen_name_row1);
				penNameRow2 = dialogView.findViewById(R.id.pen_name_row2);
				penNameRow3 = dialogView.findViewById(R.id.pen_name_row3);
				penNameRow4 = dialogView.findViewById(R.id.pen_name_row4);
				penNameRow5 = dialogView.findViewById(R.id.pen_name_row5);
				penName1Text = (TextView) dialogView.findViewById(R.id.pen_name1_text);
				penName2Text = (TextView) dialogView.findViewById(R.id.pen_name2_text);
				penName3Text = (TextView) dialogView.findViewById(R.id.pen_name3_text);
				penName4Text = (TextView) dialogView.findViewById(R.id.pen_name4_text);
				penName5Text = (TextView) dialogView.findViewById(R.id.pen_name5_text);
				confirmPasswordInput = (EditText) dialogView.findViewById(R.id.password_input);

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.pen_name_manager);
				builder.setView(dialogView);
				penNameDialog = builder.create();

				// Each row is filled and enabled only when a name exists at that position.
				if (penNames != null && penNames.length > 0) {
					penName1Text.setText(penNames[0]);
					penNameRow1.setEnabled(true);
				}
				if (penNames != null && penNames.length > 1) {
					penName2Text.setText(penNames[1]);
					penNameRow2.setEnabled(true);
				}
				if (penNames != null && penNames.length > 2) {
					penName3Text.setText(penNames[2]);
					penNameRow3.setEnabled(true);
				}
				if (penNames != null && penNames.length > 3) {
					penName4Text.setText(penNames[3]);
					penNameRow4.setEnabled(true);
				}
				if (penNames != null && penNames.length > 4) {
					penName5Text.setText(penNames[4]);
					penNameRow5.setEnabled(true);
				}
				penNameDialog.show();

				penNameAddButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String authorName = "";
						try {
							authorName = newPenNameInput.getText().toString().trim();
						} catch (Exception ignored) {}
						// Blank input does nothing. A sixth name or a duplicate is refused locally
						// before add mode 1 is sent.
						if (authorName.length() <= 0) {
							return;
						}
						if (penNames != null) {
							if (penNames.length >= 5) {
								showTextToast("\ud544\uba85\uc740 5\uac1c\uae4c\uc9c0\ub9cc \uc0ac\uc6a9\uac00\ub2a5\ud569\ub2c8\ub2e4.");
								return;
							}
							for (int i = 0; i < penNames.length; i++) {
								if (penNames[i].equals(authorName)) {
									showTextToast("\ub3d9\uc77c\ud55c \ud544\uba85\uc774 \uc774\ubbf8 \ub4f1\ub85d\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.");
									return;
								}
							}
						}
						apiClient.requestPenName(1, authorName);
						showLoadingDialog(WebUserActivity.this, "");
					}
				});

				// Tapping a row sends a delete (mode 0) for the name shown in it; empty rows send
				// nothing.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String penName;
						switch (v.getId()) {
							case R.id.pen_name_row1:
								penName = penName1Text.getText().toString();
								break;
							case R.id.pen_name_row2:
								penName = penName2Text.getText().toString();
								break;
							case R.id.pen_name_row3:
								penName = penName3Text.getText().toString();
								break;
							case R.id.pen_name_row4:
								penName = penName4Text.getText().toString();
								break;
							case R.id.pen_name_row5:
								penName = penName5Text.getText().toString();
								break;
							default:
								penName = null;
								break;
						}
						if (penName != null && penName.length() > 0) {
							apiClient.requestPenName(0, penName);
							showLoadingDialog(WebUserActivity.this, "");
						}
					}
				};

				penNameRow1.setOnClickListener(listener);
				penNameRow2.setOnClickListener(listener);
				penNameRow3.setOnClickListener(listener);
				penNameRow4.setOnClickListener(listener);
				penNameRow5.setOnClickListener(listener);
				break;
			}

			// 비밀번호 초기화 요청
			case 6: {
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_reset_password, null);
				emailInput = (EditText) dialogView.findViewById(R.id.email_input);

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.init_password);
				builder.setView(dialogView);
				// Unlike the other dialogs this one uses the builder's listener, so the dialog
				// closes even when the email is empty.
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newEmail = emailInput.getText().toString().replace(" ", "");
						if (newEmail.isEmpty()) {
							showTextToast("\ub4f1\ub85d\ub41c \uc774\uba54\uc77c\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.");
							return;
						}
						apiClient.requestPasswordReset(newEmail);
					}
				});
				activeDialog = builder.create();
				activeDialog.show();
				break;
			}

			// 이메일 메뉴 선택
			case 7: {
				String[] typeItems = {"\uc778\uc99d \uc774\uba54\uc77c \uc7ac\uc804\uc1a1", ""};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 sends request 8 to resend verification mail, which onCompleted
						// hands to handleEmailVerifyResponse; item 1 opens the email change
						// dialog.
						if (which == 0) {
							// 인증메일 재전송
							ApiClient client = apiClient;
							String email = ApiClient.getUserEmail(WebUserActivity.this);
							ApiRequest request = new ApiRequest(8, client.context, client);
							request.addParam("uid", ApiClient.userData.registeredTime);
							request.addTextParam("key", ApiClient.userData.token);
							request.addParam("email", email);
							request.method = "POST";
							request.setUrl(client.apiUrls.get(8));
							request.execute();
						} else if (which == 1) {
							showDialogOf(WebUserActivity.this, 8);
						}
					}
				};
				builder.setItems(typeItems, listener);
				builder.show();
				break;
			}

			// 이메일 변경
			case 8: {
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_change_email, null);
				emailInput = (EditText) dialogView.findViewById(R.id.email_input);
				emailInput.setText(ApiClient.getUserEmail(this));
				emailInput.selectAll();

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("");
				builder.setView(dialogView);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				activeDialog = builder.create();
				activeDialog.show();

				activeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Spaces are removed, then the checks run in order: not empty, different
						// from the stored email, contains "@", at least 3 characters. The change
						// goes as update type 7.
						String newText = emailInput.getText().toString().replace(" ", "");
						if (newText.length() <= 0) {
							showTextToast("\uc774\uba54\uc77c\uc744 \uc785\ub825\ud558\uc138\uc694.");
							emailInput.requestFocus();
							return;
						}
						if (newText.equals(ApiClient.getUserEmail(WebUserActivity.this))) {
							showTextToast("\ubcc0\uacbd\ub41c \uc774\uba54\uc77c\uc744 \uc785\ub825\ud558\uc138\uc694.");
							emailInput.requestFocus();
							return;
						}
						if (newText.indexOf("@") < 0) {
							showTextToast("\uc774\uba54\uc77c\ud615\uc2dd\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
							emailInput.requestFocus();
							return;
						}
						if (newText.length() < 3) {
							showTextToast("\uc774\uba54\uc77c\uc740 3\uae00\uc790 \uc774\uc0c1 \uc785\ub825\ub418\uc5b4\uc57c\ub9cc \ud569\ub2c8\ub2e4.");
							emailInput.requestFocus();
							return;
						}
						activeDialog.dismiss();
						apiClient.requestUserUpdate(7, null, null, null, false, 0, 0, null, newText);
						showLoadingDialog(WebUserActivity.this, "");
					}
				});

				emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							activeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
				break;
			}

			// 도서 다운로드 옵션
			case 9: {
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_download_option, null);
				chkOverwrite = (CheckBox) dialogView.findViewById(R.id.chk_overwrite);
				chkSkipEmpty = (CheckBox) dialogView.findViewById(R.id.chk_skip_empty);
				folderTypeGroup = (RadioGroup) dialogView.findViewById(R.id.folder_type_group);

				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.my_novel_save);
				builder.setView(dialogView);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The folder_append choice selects single-file mode; the two checkboxes
						// become the overwrite and skip flags.
						downloadBook(folderTypeGroup.getCheckedRadioButtonId() == R.id.folder_append,
								chkOverwrite.isChecked(), chkSkipEmpty.isChecked());
					}
				});
				activeDialog = builder.create();
				activeDialog.show();
				break;
			}

			default:
				return;
		}
	}

	public final void downloadBook(boolean appendMode, boolean overwrite, boolean skipEmpty) {
		// Without skip, a book whose commentCount equals newCount gets a toast and no download.
		if (!skipEmpty) {
			WebNovelItem item = selectedBook;
			if (item.commentCount == item.newCount) {
				showResToast(R.string.no_registration_chapter);
				return;
			}
		}

		// Progress dialog can be cancelled; the callback checks whether it is still showing.
		final LoadingDialog progressDialog = new LoadingDialog(this);
		progressDialog.style = 1;
		progressDialog.message = "make folder";
		TextView messageView = progressDialog.messageView;
		if (messageView != null) {
			messageView.setText("make folder");
		}
		progressDialog.setCancelable(true);
		progressDialog.show();

		NovelDownloader downloader = new NovelDownloader(this, selectedBook, appendMode, overwrite, skipEmpty, new ProgressCallback() {
			@Override
			public void onProgress(int currentCount, int allCount, String message) {
				// Progress is one-based: currentCount 0 of 12 shows 1 of 12.
				progressDialog.maxProgress = allCount;
				ProgressBar maxBar = progressDialog.progressBar;
				if (maxBar != null) {
					maxBar.setMax(allCount);
					progressDialog.updateProgressText();
				}
				int progress = progressDialog.progress = currentCount + 1;
				ProgressBar progressBar = progressDialog.progressBar;
				if (progressBar != null) {
					progressBar.setProgress(progress);
					progressDialog.updateProgressText();
				}
				progressDialog.message = message;
				if (message != null) {
					TextView textView = progressDialog.messageView;
					if (textView != null) {
						textView.setText(message);
					}
				}
			}

			@Override
			public void onStatus(boolean succeed, String errMessage, Object object) {
				// A dialog already dismissed, such as one the user cancelled, means the final
				// report is dropped.
				if (!progressDialog.isShowing()) {
					return;
				}
				progressDialog.dismiss();
				String title;
				// On success the title stays empty; on failure a title is set and a fixed line is
				// put in front of the error text.
				if (succeed) {
					title = "";
				} else {
					errMessage = "\uc544\ub798\uc5d0 \ub2e4\uc6b4\ub85c\ub4dc \ud558\uc600\uc2b5\ub2c8\ub2e4.\n\n" + errMessage;
					title = "\ub2e4\uc6b4\ub85c\ub4dc \uc644\ub8cc";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(WebUserActivity.this).setTitle(title);
				builder.setMessage(errMessage);
				builder.setPositiveButton(R.string.confirm, null);
				builder.create().show();
			}
		});

		// 저장할 폴더 또는 파일을 준비한다.
		String bookTitle = toFileName(downloader.novel.title);
		String savePath;
		// Labelled blocks: "break prepare" keeps the chosen savePath and "break failed" falls
		// through to set it to null.
		prepare: {
			failed: {
				try {
					downloader.fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo";
					String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo/download/";
					File dir = new File(downloadDir);
					if (!dir.exists() && !dir.mkdirs()) {
						downloader.errorMessage = downloadDir + " \ud3f4\ub354 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
						break failed;
					}
					SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd");

					// Folder mode uses download/<title>, then download/book_<date>, then "(1)" to
					// "(99)" after whichever path failed. If "My_Book" already exists,
					// "My_Book(1)" is tried next.
					if (!downloader.appendMode) {
						String folderPath = downloadDir + bookTitle;
						File folder = new File(folderPath);
						boolean created;
						if (!folder.exists()) {
							created = folder.mkdir();
							if (!created) {
								folderPath = downloadDir + "book_" + df.format(new Date());
								File dateFolder = new File(folderPath);
								if (!dateFolder.exists()) {
									created = dateFolder.mkdir();
									if (!created) {
										downloader.errorMessage = downloadDir
												+ " \ud3f4\ub354 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
										break failed;
									}
								} else {
									created = false;
								}
							}
						} else {
							created = false;
						}
						if (!created) {
							for (int i = 1; i < 100; i++) {
								String candidate = folderPath + "(" + i + ")";
								File candidateFolder = new File(candidate);
								if (!candidateFolder.exists()) {
									created = candidateFolder.mkdir();
									if (created) {
										folderPath = candidate;
										break;
									}
								} else {
									created = false;
								}
							}
						}
						if (!created) {
							downloader.errorMessage = "\ud3f4\ub354 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
							break failed;
						}
						savePath = folderPath + "/";
						break prepare;
					}

					// Single-file mode follows the same order with ".txt" files, creating each one
					// empty to claim the name.
					String basePath = downloadDir + bookTitle;
					File file = new File(basePath + ".txt");
					boolean created;
					if (!file.exists()) {
						created = file.createNewFile();
						if (!created) {
							basePath = downloadDir + "book_" + df.format(new Date());
							File dateFile = new File(basePath + ".txt");
							if (!dateFile.exists()) {
								created = dateFile.createNewFile();
							}
						}
					} else {
						created = false;
					}
					if (!created) {
						for (int i = 1; i < 100; i++) {
							String candidate = basePath + "(" + i + ")";
							File candidateFile = new File(candidate + ".txt");
							if (!candidateFile.exists()) {
								created = candidateFile.createNewFile();
								if (created) {
									basePath = candidate;
									break;
								}
							}
						}
					}
					if (!created) {
						downloader.errorMessage = "\ud30c\uc77c \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
						break failed;
					}
					savePath = basePath + ".txt";
				} catch (Exception e) {
					break failed;
				}
				// Writes zero bytes to savePath, which creates or empties the file in single-file
				// mode; any error here is ignored.
				try {
					FileOutputStream stream = new FileOutputStream(savePath);
					stream.write(new byte[]{});
					stream.close();
				} catch (Exception ignored) {}
				break prepare;
			}
			savePath = null;
		}

		downloader.savePath = savePath;
		// Without a path the error goes straight to the callback; otherwise the downloader fetches
		// the chapter list through its own ApiClient, so those replies go to the downloader and
		// not to onCompleted.
		if (downloader.savePath == null) {
			downloader.callback.onStatus(true, downloader.errorMessage + "", null);
		} else {
			downloader.api = new ApiClient(downloader.context, downloader);
			downloader.items = new Vector<>();
			downloader.api.requestMyChapterList(downloader.novel.boardId);
		}
	}

	/**
	 * String.valueOf turns a null title into "null"; "." and ".." become "_" and "__" so they do
	 * not name the current or parent folder.
	 */
	private static String toFileName(String name) {
		String fileName = String.valueOf(name).replace('/', '_').replace('\\', '_');
		if (fileName.equals(".") || fileName.equals("..")) {
			fileName = fileName.replace('.', '_');
		}
		return fileName;
	}

	/**
	 * Repeated calls with the same value do nothing. Opening shows the panel, slides it in, tints
	 * the bars and draws the graphs from selectedBook.readStats; closing only starts the slide-out
	 * animation and does not change visibility here.
	 */
	public final void showGraphPanel(boolean show) {
		if (this.bookMenuShown == show) {
			return;
		}
		this.bookMenuShown = show;
		if (show) {
			graphPanel.setVisibility(View.VISIBLE);
			graphPanel.startAnimation(slideInAnim);
			menuMode = 1;
			progressCalc = selectedBook.readStats;
			topBar.setBackgroundColor(panelColor);
			sideBarLeft.setBackgroundColor(panelColorDark);
			sideBarRight.setBackgroundColor(panelColorDark);
			updateCircleGraphs();
		} else {
			graphPanel.startAnimation(slideOutAnim);
		}
	}

	public final void loadWebPage(String loadUrl) {
		// A null URL means the default page from apiClient.getApiUrl(this, 6) and is skipped while
		// a load is pending; an explicit URL always loads.
		if (webLoadPending && loadUrl == null) {
			return;
		}
		webLoadPending = true;

		HashMap<String, String> extraHeaders = new HashMap<>();
		extraHeaders.put("uid", "" + ApiClient.getUserId(this));
		extraHeaders.put("key", "" + ApiClient.getUserKey(this));

		int appVersion = 0;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException ignored) {}
		// encText encrypts the version code, "android" and the device model joined, such as 57 +
		// "android" + model; encMessage encrypts user id, key and encText together. Both go out as
		// headers.
		String encText = AesCrypto.encrypt(appVersion + "android" + Build.MODEL);
		String encMessage = AesCrypto.encrypt(ApiClient.getUserId(this) + ApiClient.getUserKey(this) + encText);

		extraHeaders.put("app_package_name", "" + getPackageName());
		extraHeaders.put("platform_version", "" + Build.VERSION.SDK_INT);
		extraHeaders.put("app_version", "" + appVersion);
		extraHeaders.put("connect_type", "android");
		extraHeaders.put("model_name", "" + Build.MODEL);
		extraHeaders.put("temp_string", "" + encText);
		extraHeaders.put("temp_string2", "" + encMessage);

		String url = loadUrl == null ? apiClient.getApiUrl(this, 6) : loadUrl;
		webView.loadUrl(url, extraHeaders);
	}

	/**
	 * 비밀번호 초기화 요청시의 결과를 처리한다.
	 */
	public final void handlePasswordResetResponse(int requestId, Object response) throws JSONException {
		// Reply to a password reset request: 110 means no user for that email, and any other non-1
		// result means a server error.
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			int result = new JSONObject((String) response).getInt("result");
			if (result != 1) {
				if (result == 110) {
					showTextToast("\ud574\ub2f9 \uc774\uba54\uc77c\ub85c \ub4f1\ub85d\ub41c \uc0ac\uc6a9\uc790\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
				} else {
					showTextToast("\uc11c\ubc84\uc5d0\uc11c \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
				}
				return;
			}
			showTextToast("\ud574\ub2f9 \uc774\uba54\uc77c\ub85c \ucd08\uae30\ud654 \ub9c1\ud06c\ub97c \uc804\uc1a1\ud558\uc600\uc2b5\ub2c8\ub2e4.");
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	/**
	 * 인증메일 재전송의 결과를 처리한다.
	 */
	public final void handleEmailVerifyResponse(int requestId, Object response) throws JSONException {
		// Reply to the verification mail resend, handled the same way as the reset reply.
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			int result = new JSONObject((String) response).getInt("result");
			if (result != 1) {
				if (result == 110) {
					showTextToast("\ud574\ub2f9 \uc774\uba54\uc77c\ub85c \ub4f1\ub85d\ub41c \uc0ac\uc6a9\uc790\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.");
				} else {
					showTextToast("\uc11c\ubc84\uc5d0\uc11c \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
				}
				return;
			}
			showTextToast("\ud574\ub2f9 \uc774\uba54\uc77c\ub85c \uc778\uc99d\uba54\uc77c\uc744 \uc804\uc1a1\ud558\uc600\uc2b5\ub2c8\ub2e4.");
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	/**
	 * 이용약관, 개인정보처리방침을 받는다.
	 */
	public final void handleProfileResponse(int requestId, Object response) throws JSONException {
		// Reply with the two agreement texts: user goes to view_0339 and service to view_0338.
		// profileLoaded stops the agreement frame from asking again, and the checkboxes become
		// usable.
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			JSONObject json = new JSONObject((String) response);
			if (json.getInt("result") != 1) {
				showTextToast("\uc11c\ubc84\uc5d0\uc11c \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
				return;
			}
			JSONObject obj = json.getJSONObject("data");
			String userText = obj.getString("user");
			((TextView) findViewById(R.id.view_0339)).setText(userText);
			String privacyText = obj.getString("service");
			((TextView) findViewById(R.id.view_0338)).setText(privacyText);
			profileLoaded = true;
			termsCheckBox.setEnabled(true);
			privacyCheckBox.setEnabled(true);
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	/**
	 * 작가의 서재의 도서목록을 받는다.
	 */
	public final void handleBookListResponse(int requestId, int result, Object response) throws JSONException {
		// Reply to the library's book list; the data is parsed only when the result argument from
		// onCompleted is -1.
		if (requestId == 404) {
			showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
			return;
		}
		if (requestId != 0 && response != null) {
			findViewById(R.id.btn_new_book).setEnabled(true);
			if (result == -1) {
				JSONObject json = new JSONObject((String) response);
				if (json.getInt("result") != 1) {
					return;
				}
				JSONObject obj = json.getJSONObject("data");
				JSONArray arrList = obj.getJSONArray("list");
				JSONArray arrNames = obj.getJSONArray("names");
				bookAddNotice = obj.getString("msg");

				// An empty list shows view_0318 and leaves books as it was; a non-empty one
				// replaces the list.
				if (arrList.length() == 0) {
					// 도서없음 메시지 표시
					findViewById(R.id.view_0318).setVisibility(View.VISIBLE);
				} else {
					books.clear();
					int size = arrList.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = arrList.getJSONObject(i);
						WebNovelFullItem item = new WebNovelFullItem();
						item.parseJson(object);
						books.add(item);
					}
					if (size > 0) {
						bookAdapter.notifyDataSetChanged();
					}
				}

				// 필명 정보를 관리한다.
				if (arrNames.length() > 0) {
					penNames = new String[arrNames.length()];
					for (int i = 0, size = arrNames.length(); i < size; i++) {
						penNames[i] = arrNames.getJSONObject(i).getString("name");
					}
				}
			}
			return;
		}
		showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
	}

	/**
	 * Inner class bound to the chapter editor frame. It reads and updates the activity's shared
	 * lists and selections and sends saves through the activity's apiClient. Listeners are
	 * attached once in the constructor and its fields are rebound by showFrame(4).
	 */
	public class ChapterEditor {
		public int pageCount;
		public WebNovelFullItem book;
		public ReplyItemInfo newChapter;
		public ReplyItemInfo chapter;
		public boolean isNewMode = true;
		public String contentText = "";
		public boolean isFirstChapter = false;
		public AppCompatActivity activity;
		public TextView titleLabel;
		public TextView bookTitleView;
		public RadioGroup typeGroup;
		public TextView noticeView;
		public EditText titleInput;
		public View pickFileButton;
		public EditText contentInput;
		public EditText writerInput;
		public TextView countLabel;
		public TextView messageView;
		public CheckBox serialCheckBox;
		public CheckBox htmlCheckBox;
		public View confirmButton;
		public View cancelButton;

		public ChapterEditor(AppCompatActivity activity) {
			this.activity = activity;
			titleLabel = (TextView) this.activity.findViewById(R.id.title_label);
			bookTitleView = (TextView) this.activity.findViewById(R.id.book_title_view);
			typeGroup = (RadioGroup) this.activity.findViewById(R.id.type_group);
			noticeView = (TextView) this.activity.findViewById(R.id.notice_view);
			titleInput = (EditText) this.activity.findViewById(R.id.title_input_2);
			pickFileButton = this.activity.findViewById(R.id.pick_file_button);
			contentInput = (EditText) this.activity.findViewById(R.id.report_content_input);
			writerInput = (EditText) this.activity.findViewById(R.id.writer_input);
			TextView view = (TextView) this.activity.findViewById(R.id.view_0351);
			countLabel = (TextView) this.activity.findViewById(R.id.count_label);
			messageView = (TextView) this.activity.findViewById(R.id.message_view);
			serialCheckBox = (CheckBox) this.activity.findViewById(R.id.serial_check_box);
			htmlCheckBox = (CheckBox) this.activity.findViewById(R.id.html_check_box);
			confirmButton = this.activity.findViewById(R.id.confirm_button_2);
			cancelButton = this.activity.findViewById(R.id.cancel_button);
			typeGroup.setOnCheckedChangeListener(new VisibilityToggleListener(this));
			confirmButton.setOnClickListener(new ChapterSubmitListener(this));
			pickFileButton.setOnClickListener(new OpenFileClickListener(this));
			contentInput.addTextChangedListener(new LengthTextWatcher(this));
			cancelButton.setOnClickListener(new ChapterCancelClickListener(this));
		}

		/**
		 * Fills the editor with a stored chapter. Missing reply or 404 return to the library; a
		 * non-1 result leaves the editor open with empty fields.
		 */
		public final void handleContentResponse(int requestId, Object response) {
			try {
				if (requestId == 0 || response == null) {
					showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
					showFrame(WebUserActivity.this, 2);
					return;
				}
				if (requestId == 404) {
					showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
					showFrame(WebUserActivity.this, 2);
					return;
				}
				JSONObject json = new JSONObject((String) response);
				if (json.getInt("result") != 1) {
					showTextToastFor("\ub370\uc774\ud130\ub97c \ubd88\ub7ec\uc624\ub294\ub370 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4!", Toast.LENGTH_LONG);
					return;
				}
				JSONObject data = json.getJSONObject("data");
				contentText = data.getString("content");
				contentInput.setText(contentText);
				htmlCheckBox.setChecked(data.getInt("use_html") > 0);
				String writerWord = data.getString("writer_word");
				if (writerWord == null) {
					writerWord = "";
				}
				writerInput.setText(writerWord);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Writes text to a new file in ValraTo/temp named by the current time in
		 * yyyy-MM-dd_HH-mm-ss form, then asks the media scanner to index it. Failures are ignored,
		 * and toasts appear only when showLog is set.
		 */
		public final void saveTempFile(String text, boolean showLog) {
			try {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo/temp";
				File file = new File(path);
				if (!file.exists() && !file.mkdirs()) {
					if (showLog) {
						showTextToastFor("\ud3f4\ub354\uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.\n" + path, Toast.LENGTH_LONG);
					}
					return;
				}

				Date nowDate = new Date();
				String filePath = path + "/" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(Long.valueOf(nowDate.getTime()))
						+ ".txt";
				FileOutputStream fos = new FileOutputStream(filePath);
				fos.write(new byte[]{});
				OutputStreamWriter out = new OutputStreamWriter(fos);
				out.write(text);
				out.close();

				if (showLog) {
					showTextToastFor("\uc784\uc2dc\ud30c\uc77c\uc744 \uc0dd\uc131\ud558\uc600\uc2b5\ub2c8\ub2e4.\n" + filePath, Toast.LENGTH_LONG);
				}
				sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + filePath)));
			} catch (Exception ignored) {}
		}

		/**
		 * Only non-empty content is saved, with a toast showing the file path.
		 */
		public void saveContentToFile() {
			try {
				String content = contentInput.getText().toString();
				if (content != null && content.length() > 0) {
					saveTempFile(content, true);
				}
			} catch (Exception ignored) {}
		}

		/**
		 * Handles a text file picked for the chapter. The result must be OK with data carrying
		 * SELECT_FILE and SELECT_PATH; the file is read off the main thread while the loading
		 * dialog shows.
		 */
		public void onFileSelected(int requestCode, int resultCode, Intent data) {
			if (requestCode == 4 && (resultCode == RESULT_OK & data != null)) {
				String selectedFile = data.getStringExtra("SELECT_FILE");
				WebUserActivity.this.filePath = data.getStringExtra("SELECT_PATH");
				showLoadingDialog(WebUserActivity.this, "");

				new AsyncTask<String, Void, Void>() {
					public String bookText;
					public String bookTitle = null;
					public boolean isSplit = false;

					@Override
					public Void doInBackground(String... params) {
						String path = params[0];
						String emptyText = "";
						// Charset and BOM byte count come from ViewerState. The BOM bytes are read
						// straight off the raw stream before the reader has read anything, so the
						// reader starts after them.
						NamedIntValue encoding = ViewerState.readFileWithCharset(path);
						String text;
						try {
							int length = ViewerState.readFileTextLength(path, encoding);
							FileInputStream stream = new FileInputStream(path);
							InputStreamReader reader = new InputStreamReader(stream, encoding.name);
							BufferedReader buffer = new BufferedReader(reader);
							// textChars is sized to the predicted length and kept on the activity,
							// since the split chain cuts its parts from it later.
							textChars = new char[length];
							int bomLength = encoding.value;
							if (bomLength > 0) {
								stream.read(new byte[bomLength], 0, bomLength);
							}
							int offset = 0;
							while (true) {
								// Reads until end of file or until the array is full, when the
								// next read asks for zero characters and returns 0.
								int read = buffer.read(textChars, offset, textChars.length - offset);
								if (read <= 0) {
									buffer.close();
									reader.close();
									stream.close();
									isSplit = true;
									// Up to 30000 characters that become at most 20000 after CRLF
									// collapse load into the editor, for example 25000 characters
									// with 5000 CRLF pairs. Anything larger leaves the editor text
									// empty and sets isSplit.
									if (offset <= 30000.0) {
										text = new String(textChars, 0, offset).replace("\r\n", "\n");
										if (text.length() <= 20000) {
											isSplit = false;
											break;
										}
									}
									text = "";
									break;
								}
								offset += read;
							}
						} catch (Exception e) {
							e.printStackTrace();
							text = null;
						}
						bookText = text != null ? text : emptyText;

						// The last 4 characters, such as ".txt", are dropped from the file name to
						// make the title.
						bookTitle = new File(path).getName();
						if (bookTitle.length() > 4) {
							bookTitle = bookTitle.substring(0, bookTitle.length() - 4);
						}

						// 파일이름의 앞에 숫자가 붙어있으면 제거한다.
						int dotPosition = bookTitle.indexOf(".");
						boolean isRemovedNumber;
						if (dotPosition > 0 && dotPosition + 1 < bookTitle.length()) {
							String header = bookTitle.substring(0, dotPosition);
							isRemovedNumber = false;
							try {
								Integer.parseInt(header);
								isRemovedNumber = true;
							} catch (Exception ignored) {}
							if (isRemovedNumber) {
								bookTitle = bookTitle.substring(dotPosition + 1).trim();
							}
						} else {
							isRemovedNumber = false;
						}
						if (!isRemovedNumber) {
							int underscorePosition = bookTitle.indexOf("_");
							if (underscorePosition > 0 && underscorePosition + 1 < bookTitle.length()) {
								String header = bookTitle.substring(0, underscorePosition);
								boolean isNumber = false;
								try {
									Integer.parseInt(header);
									isNumber = true;
								} catch (Exception ignored) {}
								if (isNumber) {
									bookTitle = bookTitle.substring(underscorePosition + 1).trim();
								}
							}
						}
						return null;
					}

					@Override
					public void onPostExecute(Void result) {
						super.onPostExecute(result);
						titleInput.setText(bookTitle);
						contentInput.setText(bookText);
						dismissLoadingDialog(WebUserActivity.this);
						// A split file opens a non-cancellable dialog with the title pre-filled;
						// its two buttons get listeners built around this editor.
						if (isSplit) {
							// 나눠서 등록하기 위한 창을 표시한다.
							View dialogView = WebUserActivity.this.getLayoutInflater().inflate(R.layout.dialog_chapter_split, null);
							AlertDialog.Builder builder = new AlertDialog.Builder(WebUserActivity.this).setTitle("");
							builder.setCancelable(false);
							builder.setView(dialogView);
							splitTitleInput = (EditText) dialogView.findViewById(R.id.title_input_2);
							splitCancelButton = dialogView.findViewById(R.id.split_cancel_button);
							splitConfirmButton = dialogView.findViewById(R.id.split_confirm_button);
							splitTitleInput.setText(titleInput.getText().toString());
							splitDialog = builder.create();
							splitDialog.show();
							getSplitConfirmButton(WebUserActivity.this).setOnClickListener(new WebUserSubmitListener(ChapterEditor.this));
							getSplitCancelButton(WebUserActivity.this).setOnClickListener(new SplitDialogCancelListener(ChapterEditor.this));
						}
					}
				}.execute(selectedFile);
			}
		}

		/**
		 * Reply to a chapter save. It updates posts and the book's counters, then either posts the
		 * next split part or reports success and returns to the library.
		 */
		public final void handleChapterSaved(int requestId, Object response) {
			try {
				if (requestId == 0 || response == null) {
					showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
					return;
				}
				if (requestId == 404) {
					showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
					return;
				}
				JSONObject json = new JSONObject((String) response);
				if (json.getInt("result") != 1) {
					showTextToast("\ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
					return;
				}

				JSONObject data = json.getJSONObject("data");
				// A new chapter takes its number from the reply, goes to the top of posts, and
				// raises commentCount plus either newCount (non-text) or textCount (text).
				if (isNewMode) {
					newChapter.postNo = data.getInt("");
					newChapter.showNo = data.getInt("show_no");
					newChapter.newItem = true;
					posts.add(0, newChapter);
					postAdapter.notifyDataSetChanged();

					book.commentCount++;
					if (newChapter.contentType != 0) {
						book.newCount++;
					} else {
						book.textCount += newChapter.textCount;
					}
					book.subTitle = newChapter.title;
					book.finished = serialCheckBox.isChecked();
					book.newItem = true;
					bookAdapter.notifyDataSetChanged();
					bindBookDetail(book);
					findViewById(R.id.view_0317).setVisibility(View.GONE);
				} else {
					// An edit adjusts the book's text total by the change in length: 10000 total
					// with a chapter going from 3000 to 3500 gives 10500.
					int oldLength = chapter.textCount;		// 수정 이전의 글자수
					chapter.copyFrom(newChapter);
					postAdapter.notifyDataSetChanged();
					if (newChapter.contentType == 0) {
						WebNovelItem novel = book;
						int totalLength = novel.textCount;
						novel.textCount = newChapter.textCount - oldLength + totalLength;
					}
					book.subTitle = newChapter.title;
					book.finished = serialCheckBox.isChecked();
					bookAdapter.notifyDataSetChanged();
					bindBookDetail(book);
				}

				// With more parts left partNumber goes up and message 1280 cuts and sends the next
				// one; otherwise the split dialog, if open, is closed.
				if (hasMoreChunks) {
					// 다음 파트가 있을 경우 연속저장을 실행한다.
					partNumber++;
					uiHandler.sendEmptyMessage(1280);
				} else {
					showTextToast("\ub4f1\ub85d\uc5d0 \uc131\uacf5\ud558\uc600\uc2b5\ub2c8\ub2e4.");
					showFrame(2);
					if (splitDialog != null && splitDialog.isShowing()) {
						splitDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inner class bound to the book editor frame. It collects cover, title, genre, pen name and
	 * status for a new or edited book, and writes the server's reply back into the activity's
	 * books list. Listeners are attached once and showFrame(3) rebinds its fields on each entry.
	 */
	public class BookEditor {
		public File coverFile;
		public WebNovelFullItem newBook;
		public WebNovelFullItem editingBook;
		public boolean isNewMode = true;
		public AppCompatActivity activity;
		public TextView headerView;
		public ImageView coverImage;
		public View coverPlaceholder;
		public EditText titleInput;
		public Spinner genreSpinner;
		public EditText penNameInput;
		public Spinner penNameSpinner;
		public View penNameButton;
		public EditText descriptionInput;
		public View saveButton;
		public RadioGroup statusGroup;
		public RadioGroup adultGroup;

		public BookEditor(AppCompatActivity activity) {
			this.activity = activity;
			headerView = (TextView) this.activity.findViewById(R.id.header_view);
			coverImage = (ImageView) this.activity.findViewById(R.id.cover_image);
			coverPlaceholder = this.activity.findViewById(R.id.cover_placeholder);
			titleInput = (EditText) this.activity.findViewById(R.id.title_input);
			genreSpinner = (Spinner) this.activity.findViewById(R.id.genre_spinner);
			penNameInput = (EditText) this.activity.findViewById(R.id.pen_name_input);
			penNameSpinner = (Spinner) this.activity.findViewById(R.id.pen_name_spinner);
			penNameButton = this.activity.findViewById(R.id.pen_name_button);
			descriptionInput = (EditText) this.activity.findViewById(R.id.description_input);
			saveButton = this.activity.findViewById(R.id.save_button);
			statusGroup = (RadioGroup) this.activity.findViewById(R.id.status_group);
			adultGroup = (RadioGroup) this.activity.findViewById(R.id.adult_group);

			WebUserCoverDialogListener listener = new WebUserCoverDialogListener(this);
			coverImage.setOnClickListener(listener);
			coverPlaceholder.setOnClickListener(listener);

			// Genre names are shown in coverInfo order, so a spinner position is also an index
			// into coverInfo.genreIds.
			ArrayAdapter genreAdapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_spinner_item,
					coverInfo.genreNames);
			genreAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			genreSpinner.setAdapter(genreAdapter);

			// The pen name spinner is filled once here; handlePenNameResponse rebuilds it when
			// names change.
			if (penNames != null) {
				// 필명 스피너 설정
				ArrayAdapter<String> penNameAdapter = new ArrayAdapter<>(this.activity,
						android.R.layout.simple_spinner_item, penNames);
				penNameAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				penNameSpinner.setAdapter(penNameAdapter);
				penNameInput.setVisibility(View.GONE);
			} else {
				this.activity.findViewById(R.id.view_0154).setVisibility(View.GONE);
			}

			penNameButton.setOnClickListener(new WebUserOption5ClickListener(this));
			saveButton.setOnClickListener(new WebUserSubmitClickListener(this));
		}

		/**
		 * Code 3 reads the picker's cropped _temp_.png; code 6 takes the raw image URI and crops
		 * it here.
		 */
		public void onCoverImageResult(int requestCode, int resultCode, Intent data) {
			if (resultCode != RESULT_OK) {
				return;
			}
			if (requestCode == 3) {
				String path = Environment.getExternalStorageDirectory() + "/_temp_.png";
				coverFile = new File(path);
				if (coverFile.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					coverImage.setImageBitmap(bitmap);
					coverImage.setVisibility(View.VISIBLE);
					coverPlaceholder.setVisibility(View.GONE);
				} else {
					coverFile = null;
					coverImage.setVisibility(View.GONE);
					coverPlaceholder.setVisibility(View.VISIBLE);
				}
			} else if (requestCode == 6) {
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
					if (photo != null) {
						// Orientation comes from the media store row; with 90 or 270 degrees width
						// and height are swapped so the crop is worked out in the displayed
						// orientation.
						Cursor cursor = getContentResolver().query(data.getData(), new String[]{"orientation"},
								null, null, null);
						int orientation;
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							orientation = cursor.getInt(0);
						} else {
							orientation = 0;
						}
						cursor.close();

						int outWidth = ApiClient.getCoverImageDrainage(WebUserActivity.this) * 160;
						int outHeight = ApiClient.getCoverImageDrainage(WebUserActivity.this) * 200;
						int width = photo.getWidth();
						int height = photo.getHeight();
						if (orientation == 90 || orientation == 270) {
							int temp = height;
							height = width;
							width = temp;
						}

						// 4:5 비율로 자를 영역을 구한다.
						float unitWidth = width / 4.0F;
						float unitHeight = height / 5.0F;
						int offsetX;
						int cropWidth;
						int offsetY;
						if (unitWidth > unitHeight) {
							cropWidth = (int) (unitHeight * 4.0F);
							offsetX = Math.abs(width - cropWidth) / 2;
							offsetY = 0;
						} else {
							int cropHeight = (int) (unitWidth * 5.0F);
							offsetY = Math.abs(height - cropHeight) / 2;
							cropWidth = width;
							offsetX = 0;
							height = cropHeight;
						}

						int sourceY;
						int sourceWidth;
						// For rotated images the crop is mapped back to the stored pixel axes
						// before createBitmap applies the rotation through the matrix.
						if (orientation != 90 && orientation != 270) {
							sourceY = offsetY;
							sourceWidth = cropWidth;
						} else {
							sourceWidth = height;
							height = cropWidth;
							sourceY = offsetX;
							offsetX = offsetY;
						}

						Matrix matrix = new Matrix();
						if (orientation != 0) {
							matrix.preRotate(orientation);
						}
						Bitmap cropped = Bitmap.createBitmap(photo, offsetX, sourceY, sourceWidth, height, matrix, false);
						photo.recycle();
						// Scaled to 160x200 times the value from ApiClient.getCoverImageDrainage,
						// for example 320x400 when it returns 2.
						Bitmap scaled = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, false);
						cropped.recycle();
						coverImage.setImageBitmap(scaled);
						coverImage.setVisibility(View.VISIBLE);
						coverPlaceholder.setVisibility(View.GONE);

						// The result replaces _temp_.png as PNG, which the save listener can then
						// send as the cover.
						coverFile = new File(Environment.getExternalStorageDirectory() + File.separator + "_temp_.png");
						if (coverFile.exists()) {
							coverFile.delete();
						}
						coverFile = new File(Environment.getExternalStorageDirectory() + File.separator + "_temp_.png");
						coverFile.createNewFile();
						FileOutputStream out = new FileOutputStream(coverFile);
						scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Removes the editor's temporary cover; onBackPressed calls it before the activity closes.
		 */
		public void deleteCoverFile() {
			try {
				if (coverFile != null && coverFile.exists()) {
					coverFile.delete();
				}
			} catch (Exception ignored) {}
		}

		/**
		 * Reply to a book save, codes 10 and 11. Result 421 means the pen name is taken and
		 * focuses its field. newBook must have been filled before the request was sent.
		 */
		public void handleBookRegistered(int requestId, Object response) {
			try {
				if (requestId == 0 || response == null) {
					showTextToast("\uc778\ud130\ub137 \uc5f0\uacb0\uc0c1\ud0dc\ub97c \ud655\uc778\ud558\uc138\uc694.");
					return;
				}
				if (requestId == 404) {
					showTextToast("\uc11c\ubc84\uc5d0 \uc811\uc18d\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc7a0\uc2dc\ud6c4 \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.");
					return;
				}
				JSONObject json = new JSONObject((String) response);
				int result = json.getInt("result");
				if (result != 1) {
					if (result != 421) {
						showTextToast("\uc11c\ubc84\uc5d0\uc11c \uc54c \uc218 \uc5c6\ub294 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.");
					} else {
						showTextToast("\ub2e4\ub978 \uc0ac\uc6a9\uc790\uac00 \ud544\uba85\uc744 \uc0ac\uc6a9\uc911\uc785\ub2c8\ub2e4.\n\ud544\uba85\uc744 \ubc14\uafd4\uc8fc\uc138\uc694.");
						penNameInput.requestFocus();
					}
					return;
				}

				JSONObject body = json.getJSONObject("data");
				newBook.boardId = body.getLong("");
				newBook.coverPath = body.getString("cover_path");
				showTextToast("\ub4f1\ub85d\ub418\uc5c8\uc2b5\ub2c8\ub2e4.");

				// A new book goes to the top of books and becomes selectedBook. The chapter editor
				// opens for its first chapter, and openBookDetail prepares the library detail view
				// and its chapter list for the return.
				if (isNewMode) {
					newBook.serverTime = body.getString("stime");
					books.add(0, newBook);
					selectedBook = newBook;
					bookAdapter.notifyDataSetChanged();
					bookListView.setSelection(0);
					findViewById(R.id.view_0318).setVisibility(View.GONE);

					// 처음 등록한 도서는 바로 회차 등록화면으로 진입한다.
					chapterIsNew = true;
					showFrame(4);
					openBookDetail(WebUserActivity.this, selectedBook);
				} else {
					// An edit copies the reply into editingBook, the same object the list and
					// selection hold, then returns to the library.
					editingBook.copyFrom(newBook);
					bookAdapter.notifyDataSetChanged();
					showFrame(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
