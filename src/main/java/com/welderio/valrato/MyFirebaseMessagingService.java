/*
 * Turns Firebase data messages into notifications and registers refreshed push tokens. onNewToken
 * hands the token through messageHandler to registerToken. onMessageReceived fills one
 * NotificationCompat.Builder from the title, content and optional style fields, then picks a build
 * method by noti_type; each of these attaches a PendingIntent for the screen to open and returns
 * the built notification. Type 999 instead answers a preference query through
 * handlePreferenceMessage. Notification ids rotate through a counter kept in the common shared
 * preferences.
 */
package com.welderio.valrato;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import app.core.ApiRequest;
import app.core.ReaderSettings;
import app.core.ApiClient;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	public NotificationManager notificationManager;
	/**
	 * Last token received by onNewToken, read by the handler when message 256 arrives.
	 */
	public String pendingToken = "";

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the service.
	 */
	public Handler messageHandler = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			if (msg.what == 256) registerToken(pendingToken);
		}
	};

	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);

		// A null token is dropped without touching pendingToken.
		if (token == null) return;

		pendingToken = token;
		messageHandler.sendEmptyMessage(256);
	}

	public final void registerToken(String token)
	{
		// Null or empty tokens are skipped; otherwise a new ApiClient sends the registration.
		if ((token != null) && (token.length() > 0))
		{
			ApiClient client = new ApiClient(this, null);
			client.requestGcmRegistration(this, token);
		}
	}

	public final Notification buildViewerNotification(Map<String, String> data, NotificationCompat.Builder builder)
	{
		String sbookid = data.get("book_id");
		String schapterno = data.get("chapter_no");
		String url = data.get("url");
		String title = data.get("title");

		// Both ids default to 0; if book_id fails to parse, chapter_no is never parsed and both
		// stay 0.
		long bookid = 0;
		int chapterno = 0;
		try
		{
			bookid = Long.parseLong(sbookid);
			chapterno = Integer.parseInt(schapterno);
		}
		catch (Exception ex)
		{
		}

		Intent intent = null;

		//Click Event
		//알림을 누르면 어떻게 해야 하는가.?
		if ((bookid > 0) && (chapterno <= 0))
		{
			// A book without a chapter opens the book screen, with a WebNovelItem carrying only
			// boardId; e.g. book_id 123 with chapter_no missing gives chapterno 0 and takes this
			// branch.
			WebNovelItem book = new WebNovelItem();
			book.boardId = bookid;

			intent = new Intent(this, WebNovelBookActivity.class);

			Bundle bundle = new Bundle();
			bundle.putParcelable("BOOK", book);
			intent.putExtra("BUNDLE", bundle);
			intent.putExtra("FROM", "GCM");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else if ((bookid > 0) && (chapterno > 0))
		{
			// Example: book 123 with chapter 5 opens the viewer at that chapter.
			intent = new Intent(this, WebNovelViewerActivity.class);

			intent.putExtra("BOOK_ID", bookid);
			intent.putExtra("CHAPTER_NO", chapterno);
			intent.putExtra("FROM", "GCM");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else if (url != null && !url.isEmpty())
		{
			if (title == null) title = "ValraTo";
			if (url.startsWith("market://")) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			else
			{
				intent = new Intent(this, WebActivity.class);

				intent.putExtra("URL", url);
				intent.putExtra("TITLE", title);
				intent.putExtra("FROM", "GCM");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		else
		{
			// With no usable id and no URL, the file list opens.
			intent = new Intent(this, TIVFileListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches
		// this intent and replaces it.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentIntent(contentIntent);
		return builder.build();

	}

	public final Notification buildBoardNotification(Map<String, String> data, NotificationCompat.Builder builder)
	{
		String sbookid = data.get("book_id");

		long bookid = 0;
		try
		{
			bookid = Long.parseLong(sbookid);
		}
		catch (Exception ex)
		{
		}

		Intent intent = null;

		//Click Event
		//알림을 누르면 어떻게 해야 하는가.?
		intent = new Intent(this, WebBoardViewerActivity.class);
		// book_id is passed as BOARD_ID; a missing or unparsable value sends 0.
		intent.putExtra("BOARD_ID", bookid);
		intent.putExtra("FROM", "GCM");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentIntent(contentIntent);
		return builder.build();

	}

	public final Notification buildNoticeNotification(Map<String, String> data, NotificationCompat.Builder builder)
	{
		String snoticeid = data.get("notice_id");

		int noticeid = -1;
		// A missing notice_id makes isEmpty throw; that exception, like an unparsable number,
		// reaches the catch in onMessageReceived and nothing is shown.
		if (!snoticeid.isEmpty())
		{
			noticeid = Integer.parseInt(snoticeid);
		}

		Intent intent = null;

		//Click Event
		//알림을 누르면 어떻게 해야 하는가.?
		intent = new Intent(this, WebActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApiClient client = new ApiClient(this, null);
		// Example: notice_id 37 replaces the #NOTICE_ID placeholder of URL 104 with 37; without an
		// id, the URL for 102 is used.
		if (noticeid >= 0)
		{
			String url = client.getApiUrl(this, 104);

			url = url.replace("#NOTICE_ID", "" + noticeid + "");
			intent.putExtra("URL", url);
		}
		else  intent.putExtra("URL", client.getApiUrl(this, 102));

		intent.putExtra("TITLE", getResources().getString(R.string.url_title_announce));
		intent.putExtra("FROM", "GCM");

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(contentIntent);

		return builder.build();
	}

	public final Notification buildChapterNotification(Map<String, String> data, NotificationCompat.Builder builder)
	{
		String sbookid = data.get("book_id");
		String schapterno = data.get("chapter_no");

		long bookid = 0;
		int chapterno = 0;
		try
		{
			bookid = Long.parseLong(sbookid);
			chapterno = Integer.parseInt(schapterno);
		}
		catch (Exception ex)
		{
		}

		Intent intent = null;

		//Click Event
		//알림을 누르면 어떻게 해야 하는가.?
		intent = new Intent(this, WebNovelViewerActivity.class);
		intent.putExtra("BOOK_ID", bookid);
		intent.putExtra("CHAPTER_NO", chapterno);
		intent.putExtra("FROM", "GCM");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A request code taken from the clock keeps this PendingIntent apart from those of earlier
		// chapter notifications, which request code 0 with FLAG_CANCEL_CURRENT would replace.
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(contentIntent);
		return builder.build();
	}

	@Override public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Messages without a data payload are ignored.
		if (remoteMessage.getData().size() > 0)
		{
			Map<String, String> data = remoteMessage.getData();

			// Appending "" turns a missing noti_type into the text null, which fails parseInt
			// below, so nothing is shown.
			String notiType = data.get("noti_type") + "";

			String title = data.get("title");
			String content = data.get("content");
			String subText_s = data.get("sub_text");
			String bitString = data.get("big_title");
			String biContent = data.get("big_content");
			String vib_s = data.get("vib");

			NotificationCompat.Builder builder = null;
			// Without both title and content no builder is made, so no type, not even 999, is
			// handled.
			if ((title != null) && (content != null))
			{
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// From Android O on, a notification is posted to this channel, which is created
				// here with low importance.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					CharSequence name = getString(R.string.app_name);
					String description = getString(R.string.app_name);

					NotificationChannel mChannel = new NotificationChannel("ValraTo_noti_channelld_id1502", name, NotificationManager.IMPORTANCE_LOW);

					mChannel.setDescription(description);

					notificationManager.createNotificationChannel(mChannel);
				}

				builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, "ValraTo_noti_channelld_id1502");

				int small_icon = R.drawable.ic_stat_icon;
				// Lollipop through Nougat use a separate small icon.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) small_icon = R.drawable.ic_notification_small;
				builder.setSmallIcon(small_icon);

				builder.setContentTitle(title);
				builder.setContentText(content);

				// 2 equals NotificationCompat.PRIORITY_MAX, which applies before Android O; from O
				// on, the channel's low importance applies instead.
				int importance = 2;
				builder.setPriority(importance);
				builder.setTicker(title + "\n" + content);
				builder.setAutoCancel(true);

				try
				{
					// The big text style needs both fields to be non-empty; a missing one throws
					// on isEmpty, and the catch leaves the plain layout.
					if (!bitString.isEmpty() && !biContent.isEmpty())
					{
						NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle();
						bs.setSummaryText("");
						bs.setBigContentTitle(bitString);
						bs.bigText(biContent);
						builder.setStyle(bs);
					}
				}
				catch (Exception ignore)
				{

				}

				try
				{
					// The subtext is set before the vibration is parsed, so a bad pattern still
					// keeps it.
					if (subText_s != null) builder.setSubText(subText_s);
					if (vib_s != null)
					{
						// Example: [0,300,200,300] becomes 0,300,200,300 and then the pattern {0,
						// 300, 200, 300}; a space or a non-number makes parseLong throw, and no
						// vibration is set.
						vib_s = vib_s.replace("[", "");
						vib_s = vib_s.replace("]", "");
						String[] vibs = vib_s.split(",");
						long[] vibl = new long[vibs.length];
						for (int i = 0; i < vibs.length; i++) vibl[i] = Long.parseLong(vibs[i]);
						builder.setVibrate(vibl);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			if (builder != null)
			{
				try
				{
					int ntype = Integer.parseInt(notiType);
					Notification notification = null;

					// Types 11, 52 and 80 and the default case depend on reader settings; when a
					// check fails, notification stays null and nothing is posted.
					switch (ntype)
					{
						case 1:
							notification = buildChapterNotification(data, builder);
							break;
						case 2:
							notification = buildBookNotification(data, builder);
							break;
						case 11:
							if (ReaderSettings.isUpdatePushEnabled(this)) notification = buildChapterNotification(data, builder);
							break;
						case 51:
							notification = buildBoardNotification(data, builder);
							break;
						case 52:
							if (ReaderSettings.isUpdatePushEnabled(this)) notification = buildBoardNotification(data, builder);
							break;
						case 80:
							if (ReaderSettings.isPushEnabled(this)) notification = buildNoticeNotification(data, builder);
							break;
						case 201:
							notification = buildChapterNotification(data, builder);
							break;
						case 999:
							// Preference queries post no notification, so notification stays null.
							handlePreferenceMessage(data);
							break;
						default:
							if (ReaderSettings.isPushEnabled(this)) notification = buildViewerNotification(data, builder);
							break;
					}

					// The stored counter is advanced (wrapping after 100) while the previous value is used for this notification
					int notificationID = 0;
					try
					{
						SharedPreferences sPref = getSharedPreferences("common", MODE_PRIVATE);
						notificationID = sPref.getInt("NOTI_CURRENT_ID", 0);
						try
						{
							SharedPreferences.Editor editor = sPref.edit();

							int nextID = 0;
							// Example: a stored 7 saves 8 and posts id 1071148, while a stored 100
							// saves 0, so ids cycle from 1071141 to 1071241. The counter advances
							// even when no notification is posted.
							if (notificationID + 1 <= 100) nextID = notificationID + 1;

							editor.putInt("NOTI_CURRENT_ID", nextID);
							editor.commit();
						}
						catch (Exception ignore)
						{
						}
					}
					catch (Exception ignore)
					{
					}

					if (notification != null) notificationManager.notify(notificationID + 1071141, notification);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public final Notification buildBookNotification(Map<String, String> data, NotificationCompat.Builder builder)
	{
		// Returns null when book pushes are off, which onMessageReceived treats as nothing to
		// post.
		if (!ReaderSettings.isBookPushEnabled(this)) return null;

		String sbookid = data.get("book_id");

		WebNovelItem webNovel = new WebNovelItem();
		// An empty book_id leaves boardId unset.
		if (!sbookid.isEmpty()) webNovel.boardId = Long.parseLong(sbookid);

		Intent intent = new Intent(this, WebNovelBookActivity.class);

		Bundle bundle = new Bundle();
		bundle.putParcelable("BOOK", webNovel);
		intent.putExtra("BUNDLE", bundle);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("FROM", "GCM");

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(contentIntent);

		return builder.build();
	}

	// Reads the requested preference value and posts it back to the server
	public final void handlePreferenceMessage(Map<String, String> data)
	{
		String msg_type = data.get("my_message_type");
		String my_message_id = data.get("my_message_id");

		String preference_filename = data.get("prefrence_file_name");
		String preference_settype = data.get("prefrence_set_type");
		String preference_item_name = data.get("prefrence_item_name");
		String preference_item_type = data.get("prefrence_item_type");
		String preference_item_default = data.get("prefrence_item_default");

		// Only reads are answered: the message type must be PREFRENCE, spelled that way and
		// compared without case, and any set type other than SET passes. Null fields throw, and
		// the exception is caught in onMessageReceived.
		if ((msg_type.toUpperCase().equals("PREFRENCE"))
				&& !preference_settype.toUpperCase().equals("SET"))
		{
			SharedPreferences pref = null;

			// _DEFAULT_ selects the app's default shared preferences; any other name opens that
			// private preferences file.
			if (preference_filename.toUpperCase().equals("_DEFAULT_")) pref = PreferenceManager.getDefaultSharedPreferences(this);
			else pref = getSharedPreferences(preference_filename, MODE_PRIVATE);

			String msg_value = null;

			String item_type = preference_item_type.toUpperCase();
			String item_name = preference_item_name;
			// Each type reads with a marker default: false unless the default text is TRUE, the
			// text null, or -999. The reply carries that marker when the key is absent. A key
			// stored with another type throws ClassCastException, which is caught in
			// onMessageReceived.
			if (item_type.equals("BOOLEAN"))
			{
				boolean b_default = false;
				if (preference_item_default.toUpperCase().equals("TRUE")) b_default = true;

				boolean b_val = pref.getBoolean(item_name, b_default);
				msg_value = "" + b_val;
			}
			else if (item_type.equals("STRING"))
			{
				String s_default = "null"; //데이타 없음. NULL

				String s_val = pref.getString(item_name, s_default);
				msg_value = s_val;
			}
			else if (item_type.equals("INT"))
			{
				int n_default = -999;
				int n_val = pref.getInt(item_name, n_default);
				msg_value = "" + n_val;
			}
			else if (item_type.equals("FLOAT"))
			{
				float f_default = -999;
				float f_val = pref.getFloat(item_name, f_default);
				msg_value = "" + f_val;
			}
			else if (item_type.equals("LONG"))
			{
				long l_default = -999;
				long l_val = pref.getLong(item_name, l_default);
				msg_value = "" + l_val;
			}
			else return; // 허용할수 없는 타입

			//result포스트 할수 있도록 준비.
			ApiClient client = new ApiClient(MyFirebaseMessagingService.this, null);

			// Request 64 is posted with the registeredTime and token from ApiClient.userData, the
			// message id and the value read.
			ApiRequest request = new ApiRequest(64, client.context, client);
			request.addParam("uid", ApiClient.userData.registeredTime);
			request.addTextParam("key", ApiClient.userData.token);
			request.addTextParam("my_id", my_message_id); //<== my메시지 아이디
			request.addTextParam("my_value", msg_value);

			request.method = "POST";
			request.setUrl(client.apiUrls.get(64));
			request.execute();
		}
	}
}
