/*
 * Toggles the camera torch when the action runs, and keeps an ongoing notification and a
 * five-minute auto-off timer in step with the torch state. run first checks flash support and
 * whether a camera app is in front. It then reads the shared FlashlightManager state and its
 * source token: if the torch is on and held by nobody or by a FlashAction, it turns it off; if the
 * torch is off, it asks any other holder to release it and then turns it on. A static listener,
 * registered on the main looper, posts or cancels the notification and timer as the device reports
 * state 1 or 0. The toast, handler, task and listener are all static, so every FlashAction
 * instance shares them.
 */
package com.belmelia.plugin.flash;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.Action.AbstractActionDescriptor;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.device.DeviceCallback;
import com.dalrivo.framework.device.DeviceHolder;
import com.dalrivo.framework.device.StateChangeEvent;
import com.dalrivo.framework.device.StateListener;
import com.dalrivo.framework.device.camera.CameraController;
import com.dalrivo.framework.device.camera.ReleaseCallback;
import com.dalrivo.framework.device.camera.Source;
import com.dalrivo.framework.flashlight.FlashlightDevice;
import com.dalrivo.framework.flashlight.FlashlightManager;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.util.Manufacturer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Toggles the torch through the shared FlashlightManager device. It is also a Source, so
 * another holder can ask it to give the device up.
 */
public class FlashAction extends Action<FlashSetting> implements Source
{
	/**
	 * Both icons use the same drawable; the framework creates FlashActionRunner to drive this
	 * action.
	 */
	public static final ActionDescriptor<FlashAction, FlashSetting> DESCRIPTOR = new AbstractActionDescriptor<FlashAction, FlashSetting>()
	{
		@Override
		public int getIcon()
		{
			return R.drawable.action_flash_icon;
		}

		@Override
		public int getSelectedIcon()
		{
			return R.drawable.action_flash_icon;
		}

		@Override
		public int getLabel()
		{
			return R.string.action_flash_label;
		}

		@Override
		public int getDescription()
		{
			return R.string.action_flash_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass()
		{
			return FlashActionRunner.class;
		}

	};

	/**
	 * Fixed for the life of the class, so the cancel in updateNotification matches the
	 * notification posted earlier.
	 */
	private static final int notificationId = FlashAction.class.getName().hashCode();
	/**
	 * Bound to the main looper, so the timer and the listener registration run on the UI thread
	 * whatever thread posts them.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * On Xiaomi devices this only broadcasts the MIUI torch toggle with enable set to false.
	 * Elsewhere it turns the device off and clears the notification and any queued copy of itself.
	 */
	private static final Runnable torchOffTask = new Runnable()
	{
		@Override
		public void run()
		{
			if(Manufacturer.XIAOMI)
			{
				Intent intent = new Intent("miui.intent.action.TOGGLE_TORCH");
				intent.putExtra("miui.intent.extra.IS_ENABLE", false);
				SmartKey.getInstance().sendBroadcast(intent);
			}
			else
			{
				// Calls turnOff on the device held in the manager state, with no source and no
				// callback.
				FlashlightManager.getInstance().getState().get().turnOff(null, null);
				FlashAction.updateNotification(false);
			}
		}
	};
	/**
	 * Only states 1 and 0 are handled; any other value leaves the notification and timer as they
	 * are.
	 */
	private static final StateListener deviceStateListener = new StateListener()
	{
		@Override
		public void onStateChanged(StateChangeEvent event)
		{
			switch(event.getNewState())
			{
				case 1: // 已打开
					updateNotification(true);
					break;
				case 0: // 已关闭
					updateNotification(false);
					// Runs the off task at once rather than through the handler, so the off path
					// also executes whenever the device itself reports state 0.
					torchOffTask.run();
					break;
			}
		}
	};
	/**
	 * Created lazily in run and reused, so a new message replaces the text of the toast already
	 * shown instead of stacking another toast.
	 */
	private static Toast toast;
	/**
	 * Registration is posted instead of done inline, so the listener is attached on the main
	 * thread once, after the class first loads.
	 */
	static
	{
		// 监听闪光灯状态变化
		mainHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				FlashlightManager.getInstance().addListener(deviceStateListener);
			}
		});
	}

	public FlashAction(Session session, FlashSetting setting)
	{
		super(session, setting);
	}

	@Override
	public void onStart(Session session)
	{
		super.onStart(session);
	}

	@Override
	public void onDestroy(Session session)
	{
		// Turns the torch off only when a FlashAction holds it, so ending the session does not
		// leave the torch lit by this plugin while another holder's torch is untouched.
		super.onDestroy(session);
		// 如果停止了后还拥有闪光灯就释放掉
		FlashlightManager fm = FlashlightManager.getInstance();
		Source token = fm.getState().getSource();
		if(token != null && token instanceof FlashAction)
			fm.turnOff(this, null);
	}

	@Override
	public void run()
	{
		// Checks run in order: unsupported flash, then a camera app in the foreground, then the
		// current torch state.
		if(toast == null)
			toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
		final FlashlightManager fm = FlashlightManager.getInstance();
		if(!CameraController.isFlashSupported())
		{
			// 闪光灯不可用
			toast.setText(R.string.action_flash_toast_not_support);
			toast.show();
		}
		else if(isCameraRunning(getContext()))
		{
			// 摄像头正在运行，闪光灯被占用
			toast.setText(R.string.action_flash_toast_flash_open);
			toast.show();
		}
		else
		{
			Source token = fm.getState().getSource();
			// Per the code's own case comments, 1 means on and 0 means off; other states fall
			// through and do nothing.
			switch(fm.getState().getState())
			{
				case 1: // 闪光灯开着
					// A torch held by any other source is left on, and the user sees the error
					// toast instead.
					if(token == null || token instanceof FlashAction)
					{
						// 如果自己拥有闪光灯，就关掉
						fm.turnOff(token, new DeviceCallback<FlashlightDevice>()
						{

							@Override
							public void onResult(DeviceHolder<FlashlightDevice> dev, int errno)
							{
								// A nonzero errno means turnOff failed, so the torch may still be
								// lit.
								if(errno != 0)
								{
									toast.setText(R.string.action_flash_toast_open_flash_error);
									toast.show();
								}
								else
								{
									// On success the off task runs as well, which removes the
									// notification and timer even if the listener has not yet
									// fired.
									toast.cancel();
									// 确保闪光灯关闭并移除通知
									torchOffTask.run();
								}
							}

						});
					}
					else
					{
						toast.setText(R.string.action_flash_toast_open_flash_error);
						toast.show();
					}
					break;
				// The release callback holds the turn-on step, so turning on always waits until
				// any other holder has let go.
				case 0:
					// 闪光灯关着，那就申请open吧
					ReleaseCallback rcb = new ReleaseCallback()
					{

						@Override
						public void onReleased(int errno)
						{
							DeviceCallback<FlashlightDevice> dcb = new DeviceCallback<FlashlightDevice>()
							{

								@Override
								public void onResult(DeviceHolder<FlashlightDevice> dev, int errno)
								{
									if(errno != 0)
									{
										toast.setText(R.string.action_flash_toast_flash_open);
										toast.show();
									}
									else
									{
										// Flash support is checked again after turnOn succeeds; if
										// it is now missing, the torch is turned back off and the
										// not-supported toast is shown.
										if(CameraController.isFlashSupported())
											toast.cancel();
										else
										{
											fm.turnOff(FlashAction.this, null);
											toast.setText(R.string.action_flash_toast_not_support);
											toast.show();
										}
									}
								}

							};
							// This instance is passed as the source, so later token checks in
							// onDestroy and run see a FlashAction as the holder.
							fm.turnOn(FlashAction.this, dcb);
						}
					};
					if(token == null || token instanceof FlashAction)
					{
						// 没有别人占用闪光灯，回调直接执行
						rcb.onReleased(0);
					}
					else
					{
						// 别人用着闪光灯呢，可能会让断开，也可能不让，要注意catch错误
						try
						{
							// The holder may refuse by throwing RuntimeException, as release in
							// this class does; the torch then stays off and the in-use toast is
							// shown.
							token.release(rcb);
						}
						catch (RuntimeException e)
						{
							toast.setText(R.string.action_flash_toast_flash_open);
							toast.show();
						}
					}
					break;
			}
		}
	}

	/**
	 * Refuses whenever the manager state is anything other than 0. Otherwise it reports success at
	 * once with errno 0, and a null callback is allowed.
	 */
	@Override
	public void release(ReleaseCallback cb) throws RuntimeException
	{
		FlashlightManager fm = FlashlightManager.getInstance();
		if(fm.getState().getState() != 0)
			throw new RuntimeException("Flashlight is in use");
		if(cb != null)
			cb.onReleased(0);
	}

	// 判断摄像头是否处于打开状态
	private static boolean isCameraRunning(Context ctx)
	{
		// Collects the class names of activities that answer the image capture, still camera and
		// video camera intents, then checks the top activity of the most recent running task
		// against them. Matching is by class name only, not by package.
		PackageManager pm = ctx.getPackageManager();
		Set<String> activityNames = new HashSet<String>();
		ActivityManager am = SystemServices.getActivityManager(ctx);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		if(activities != null)
		{
			for(ResolveInfo ri : activities)
				activityNames.add(ri.activityInfo.name);
		}
		// The same Intent object is reused with only its action changed; the set removes duplicate
		// names across the three queries.
		intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		activities = pm.queryIntentActivities(intent, 0);
		if(activities != null)
		{
			for(ResolveInfo ri : activities)
				activityNames.add(ri.activityInfo.name);
		}
		intent.setAction(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
		activities = pm.queryIntentActivities(intent, 0);
		if(activities != null)
		{
			for(ResolveInfo ri : activities)
				activityNames.add(ri.activityInfo.name);
		}
		// A limit of 1 returns at most the most recent task, so only the activity in front can
		// count as a running camera.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if(tasks != null)
		{
			for(ActivityManager.RunningTaskInfo rti : tasks)
			{
				if(activityNames.contains(rti.topActivity.getClassName()))
					return true;
			}
		}
		return false;
	}

	/**
	 * With torchOn true this posts the ongoing notification and schedules torchOffTask after 300000 ms,
	 * which is 5 minutes. With torchOn false it cancels the notification and removes the pending task.
	 */
	private static void updateNotification(boolean torchOn)
	{
		Application application = SmartKey.getInstance();
		NotificationManager nm = SystemServices.getNotificationManager(application);
		String pkg = application.getPackageName();
		if(torchOn)
		{
			// The same broadcast PendingIntent serves as both the content and the delete intent,
			// so tapping or dismissing the notification sends the flash-off action.
			Intent intent = new Intent("com.dalrivo.intent.ACTION_FLASH_OFF");
			PendingIntent pending = PendingIntent.getBroadcast(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(application)
				.setContentTitle(application.getString(R.string.action_flash_notification_title))
				.setContentText(application.getString(R.string.action_flash_notification_label))
				.setContentIntent(pending)
				.setDeleteIntent(pending)
				.setSmallIcon(R.drawable.falsh_notification_ic)
				.setTicker(application.getString(R.string.action_flash_title));
			// Xiaomi and Meizu get their own RemoteViews layouts; other devices use the standard
			// title and text.
			if(Manufacturer.XIAOMI)
				builder.setContent(new RemoteViews(pkg, R.layout.notification_flash_xiaomi));
			else if(Manufacturer.MEIZU)
				builder.setContent(new RemoteViews(pkg, R.layout.notification_flash_meizu));
			Notification notification = builder.build();
			// 标记为sticky
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// 标记为点击后自动取消
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// 标记为优先显示
			notification.flags |= Notification.FLAG_HIGH_PRIORITY;
			// 如果是android 4.1或以上的版本设置为最高优先级
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				// The priority field is set through reflection, and any failure is ignored, which
				// leaves the flags set above in place.
				try
				{
					Field priority = Notification.class.getField("priority");
					priority.setAccessible(true);
					priority.set(notification, Notification.PRIORITY_MAX);
				}
				catch (Throwable e)
				{
					;
				}
			}
			// Posting again under the same id replaces the earlier notification instead of adding
			// a second one.
			nm.notify(notificationId, notification);
			// 设置一个定时关闭任务
			mainHandler.postDelayed(torchOffTask, 300000L);
		}
		else
		{
			nm.cancel(notificationId);
			// removeCallbacks removes every queued copy of the task, even if state 1 was reported
			// more than once.
			mainHandler.removeCallbacks(torchOffTask);
		}
	}
}
