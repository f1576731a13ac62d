/*
 * Manages notification sounds and posts reminder notifications. Sound choices come from
 * getSoundItems: two fixed entries first, the app's default sound and a no-sound option, followed
 * by the device's notification ringtones. The selection dialog previews each choice through
 * playNotification and returns the picked item. createNotification resolves the stored sound,
 * falling back to the default when its file cannot be found, makes sure the channel exists and
 * posts the notification. The NotificationManager is cached in a static field shared by all calls.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalratra.yellibbaselibrary.YELMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CNotificationAlert  {

	/**
	 * Used both for the channel and for every notification built here, so both use the same value.
	 */
	public static final String CHANNEL_ID = "com.zalratra.SmartBillsReminder.ANDROID";
	/**
	 * Filled on first use from whichever context is passed first, and reused after that.
	 */
	private static NotificationManager mManager;

	public static final String DEFAULT_NOTIFICATION_SOUND_TITLE = "Smart Bills Reminder";
	public static final String DEFAULT_NOTIFICATION_SOUND_ID = "SmartBillsReminder";
	public static final String DEFAULT_NOTIFICATION_SOUND_URI = "android.resource://com.zalratra.SmartBillsReminder/2131755008";

	public static final String DEFAULT_NOTIFICATION_NO_SOUND_TITLE = "No notification sound";
	public static final String DEFAULT_NOTIFICATION_NO_SOUND_ID = "NoNotificationSound";
	/**
	 * createNotification checks for this value as a literal and then leaves the notification
	 * without a sound.
	 */
	public static final String DEFAULT_NOTIFICATION_NO_SOUND_URI = "None";

	public static class NotificationItem
	{
		public String title;
		public int id;
		public int iconSmallResourceId;
		public Bitmap iconLarge;
		public String message;
		public String notificationSoundUri;
		public PendingIntent pendingIntent;
		public ArrayList<NotificationCompat.Action> actions;

		public NotificationItem(int id, int iconSmallResourceId, String title, String message, String notificationSoundUri, PendingIntent intent, ArrayList<NotificationCompat.Action> actions)
		{
			this.id = id;
			this.iconSmallResourceId = iconSmallResourceId;
			this.title = title;
			this.message = message;
			this.notificationSoundUri = notificationSoundUri;
			this.pendingIntent = intent;
			this.actions = actions;
		}
	}

	public static class SoundItem
	{
		public String UriFile;
		public String id;
		public String title;

		public SoundItem(String ID, String Title, String UriFile)
		{
			id = ID;
			this.UriFile = UriFile;
			title = Title;
		}
	}

	private static ArrayList<SoundItem> getSoundItems(Context context)
	{
		RingtoneManager ringtoneMgr = new RingtoneManager(context);
		ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);

		Cursor alarmsCursor = ringtoneMgr.getCursor();

		ArrayList<SoundItem> soundItems = new ArrayList<SoundItem>();

		// These two entries always sit at indexes 0 and 1, so index 0 is the default sound that
		// the title search falls back to.
		soundItems.add(new SoundItem(DEFAULT_NOTIFICATION_SOUND_ID, DEFAULT_NOTIFICATION_SOUND_TITLE, DEFAULT_NOTIFICATION_SOUND_URI));

		soundItems.add(new SoundItem(DEFAULT_NOTIFICATION_NO_SOUND_ID, DEFAULT_NOTIFICATION_NO_SOUND_TITLE, DEFAULT_NOTIFICATION_NO_SOUND_URI));


		while (alarmsCursor.moveToNext()) {
			String id = alarmsCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
			String uri = alarmsCursor.getString(RingtoneManager.URI_COLUMN_INDEX);
			String title = alarmsCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);

			// The cursor's URI column holds the collection URI, so the row id is appended to
			// address a single ringtone.
			soundItems.add(new SoundItem(id, title, uri + "/" + id));
		}
		// The manager was built on a plain context, so it leaves its cursor to be closed here.
		alarmsCursor.close();

		return soundItems;
	}

	public static SoundItem getNotificationSearchByTitle(Context context, String title)
	{
		ArrayList<SoundItem> soundItems = getSoundItems(context);

		for(int i = 0; i < soundItems.size(); i++)
			if (soundItems.get(i).title.equals(title))
			{
				return soundItems.get(i);
			}

		// An unmatched title falls back to the first entry, the app's default sound; the list is
		// never empty because of the two fixed entries.
		return soundItems.get(0);
	}

	public interface OnshowNotificationSoundSelection
	{
		void onSelected(SoundItem soundItem);
		void onCancel();
	}

	public static void showNotificationSoundSelection(Context context, String title, String selectedId, OnshowNotificationSoundSelection onshowNotificationSoundSelection)
	{
		// Preselects the first entry when selectedId matches nothing.
		int position = 0;
		ArrayList<SoundItem> soundItems = getSoundItems(context);

		for(int i = 0; i < soundItems.size(); i++)
			if (soundItems.get(i).id.equals(selectedId)) {
				position = i;
				break;
			}

		ArrayList<String> titles = new ArrayList<String>();
		for(int i = 0; i < soundItems.size(); i++)
			titles.add(soundItems.get(i).title);

		YELMenu.showPopupRadioButtons(context, title, titles, position, new YELMenu.OnShowPopupRadioSelection() {
			@Override
			public boolean onSelectionClick(DialogInterface dialog, int pos) {
				// Tapping an entry only previews it; the choice is reported through onSelected
				// when OK is pressed.
				playNotification(context, soundItems.get(pos));
				return false;
			}

			@Override
			public boolean onOKClicked(DialogInterface dialog, int pos) {
				onshowNotificationSoundSelection.onSelected(soundItems.get(pos));
				return true;
			}

			@Override
			public boolean onCancelClicked(DialogInterface dialog) {
				onshowNotificationSoundSelection.onCancel();
				return false;
			}
		});
	}

	/**
	 * The "no sound" entry plays nothing. Each preview creates its own player, which is released
	 * when playback completes, or at once when the sound fails to load.
	 */
	public static void playNotification(final Context context, SoundItem soundItem){
		if (soundItem.id.equals(CNotificationAlert.DEFAULT_NOTIFICATION_NO_SOUND_ID))
			return;

		Uri uri = Uri.parse(soundItem.UriFile);
		if (uri == null) uri = Uri.parse(CNotificationAlert.DEFAULT_NOTIFICATION_SOUND_URI);
		MediaPlayer mp = new MediaPlayer();
		try{
			mp.setDataSource(context, uri);
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mp.prepare();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();
		}catch (IllegalArgumentException e) {
			mp.release();
			e.printStackTrace();
		}catch (SecurityException e) {
			mp.release();
			e.printStackTrace();
		}catch (IllegalStateException e) {
			mp.release();
			e.printStackTrace();
		}catch (IOException e) {
			mp.release();
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the file path stored in the MediaStore data column for a content URI. The cursor is
	 * closed in finally, and any exception from the query or the lookup then reaches the caller.
	 */
	public static String getRealPathFromUri(Context context,Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static NotificationManager getManager(Context context) {
		if (mManager == null) {
			mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mManager;
	}

	public static void createChannels(Context context) {

		// create android channel
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			return;
		}

		NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ID, "ANDROID CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
		// Sets whether notifications posted to this channel should display notification lights
		androidChannel.enableLights(true);
		// Sets whether notification posted to this channel should vibrate.
		androidChannel.enableVibration(true);
		// Sets the notification light color for notifications posted to this channel
		androidChannel.setLightColor(Color.GREEN);
		// Sets whether notifications posted to this channel appear on the lockscreen or not
		androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

		// Called before each notification is posted. Creating a channel whose id already exists
		// does not reset the importance, lights or vibration the user may have changed.
		getManager(context).createNotificationChannel(androidChannel);
	}

	public static void createNotification(Context context, NotificationItem item)
	{

		Uri sound = null;

		// A null or "None" sound leaves sound null, so the builder gets no sound.
		if (item.notificationSoundUri != null && !item.notificationSoundUri.equals("None")) {
			sound = Uri.parse(item.notificationSoundUri);

			// For the default sound the path is the URI string itself, which is not a file on
			// disk, so the existence check below resets sound to the default URI, the same value.
			// For a ringtone content URI the MediaStore path is checked instead, and a failed
			// lookup falls back to the default in the same way.
			String path = DEFAULT_NOTIFICATION_SOUND_URI;

			try {
				if (!item.notificationSoundUri.equals(DEFAULT_NOTIFICATION_SOUND_URI))
					path = getRealPathFromUri(context, sound);
				else
					path = DEFAULT_NOTIFICATION_SOUND_URI;
			}catch (Exception ex){
				path = DEFAULT_NOTIFICATION_SOUND_URI;
			}

			File file = new File(path);
			if (!file.exists())
				sound = Uri.parse(DEFAULT_NOTIFICATION_SOUND_URI);
		}

		createChannels(context);

		// Auto-cancel is off, so tapping the notification leaves it shown until it is cancelled by
		// id.
		NotificationCompat.Builder mBuilder =	new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(item.iconSmallResourceId)
				.setContentTitle(item.title)
				.setContentText(item.message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(item.message))
				.setAutoCancel(false)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		if (item.pendingIntent != null)
		{
			mBuilder.setContentIntent(item.pendingIntent);
		}

		if (sound != null)
		{
			// Setting the sound on the builder applies before Android 8.0; from 8.0 on, the
			// channel's settings decide the sound.
			mBuilder.setSound(sound);
		}

		if (item.iconLarge != null)
			mBuilder.setLargeIcon(item.iconLarge);

		if (item.actions != null)
		{
			for(int i = 0; i < item.actions.size(); i++)
			{
				mBuilder.addAction(item.actions.get(i));
			}
		}

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		// Posting with an id that is already shown replaces that notification instead of adding a
		// second one.
		notificationManager.notify(item.id, mBuilder.build());
	}


}
