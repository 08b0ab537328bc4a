/*
 * Runs as a foreground service that holds a partial wake lock, receives data frames from remote
 * loggers and keeps each logger's state in DataHolder's RT array. Frames come in through a local
 * TCP server or through a client connection to a gate server, or both. Both paths reach
 * handler_tcp_frame on the main thread and end in SaveBase, which adds or refreshes a logger and
 * runs its alarm check. A 2 s TimerTask drives all periodic work: keep-alive and reconnects,
 * widget broadcasts, logger timeouts and automatic scanning. Settings are read from shared
 * preferences in odczUst, once at creation and again on each EventToService settings message;
 * onCreate must call odczUst before StartServers because the servers take their port, host and
 * bundles from it.
 */
package com.zallenor.rt2014.Service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventData;
import com.zallenor.rt2014.Communication.EventShowSnackMessage;
import com.zallenor.rt2014.Communication.EventStatusFromService;
import com.zallenor.rt2014.Communication.EventToService;
import com.zallenor.rt2014.Control.AlarmControl;
import com.zallenor.rt2014.Control.ChangeLogger;
import com.zallenor.rt2014.Frame;
import com.zallenor.rt2014.GCM.GCMClientManager;
import com.zallenor.rt2014.ID_map;
import com.zallenor.rt2014.Model.BindFields;
import com.zallenor.rt2014.Model.DataLogger;
import com.zallenor.rt2014.Notification.Control.AlarmNotif;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Tcp.Model.Enum.Command;
import com.zallenor.rt2014.Tcp.MultiThreadedSocketServer;
import com.zallenor.rt2014.Tcp.TCPclient;
import com.zallenor.rt2014.UI.MainActivity.MainActivity;
import com.zallenor.rt2014.UI.MainActivity.SnackBarView;

import java.io.IOException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.Subscribe;

public class MainService extends Service
{
	/**
	 * Ordinals index changeSettings. The strings passed to SettingsIsChange and
	 * ClearSettingsChange must match a constant exactly, including the spelling "schow".
	 */
	public enum settings_change
	{
		tel, email, schow, tcp, daily, notification, alarm, id
	};

	private static final String LOG_TAG = "Service";

	BusEvent bus;
	/**
	 * Static, so it outlives the instance; only the event bus handler writes it.
	 */
	public static boolean activ_viewerActivity = false;
	AlarmNotif Al_notif;
	private Intent intBroadcastWidget;
	static String id_viewer = "";
	static String id_group = "";
	ID_map id_map = new ID_map(this);
	private String UU_id;
	private GCMClientManager pushClientManager;
	private NotificationManager note;
	private FragmentReceiver fragmentReceiver;
	private BatteryReceiver batteryReceiver;
	private NetworkStateReceiver networkStateReceiver;
	/**
	 * Written by NetworkStateReceiver on the main thread and read by the timer task on the Timer
	 * thread.
	 */
	boolean anyConnected = false;
	boolean changeInternet = false;
	String typPol = "";
	private Timer updatingTimer;
	/**
	 * Counts 2 s timer ticks. It is reset when it reads 5 and then incremented in the same run, so
	 * the first cycle sees 0..5 (six ticks) and later cycles see 1..5 (five ticks, about 10 s).
	 */
	int timer_cnt = 0;
	/**
	 * Static flag copied from AlarmNotif's "tcp_client" setting; it decides whether the gate
	 * client should run.
	 */
	static boolean activServer_client = false;
	private String IP_gate = "", hostname = "";
	private Bundle tcp_settings, email_settings;
	private String port_gate = "3333";
	/**
	 * Indexed by settings_change ordinals, so it needs at least one slot per enum value.
	 * onEventToService replaces it with the array carried by the event.
	 */
	private boolean[] changeSettings = new boolean[] { false, false, false, false, false, false, false, false, false };
	/**
	 * Indexed by the stored "time" preference, which must stay in 0..3. The value is a count of
	 * timer ticks, so 60 lets a logger go silent for about 120 s before it is timed out.
	 */
	final int tab_timeRt[] = { 60, 300, 600, 1800 };
	private int time_rt = 0;
	/**
	 * Set by FragmentReceiver and consumed by the next timer tick, which reports it once and nulls
	 * it.
	 */
	private String err_sendedAlarm = null;
	/**
	 * Battery level at the last low-battery notice. A further warning fires once the level falls
	 * more than 10 points below it.
	 */
	int bat_level_int = 0; 
	/**
	 * Makes the no-internet notice fire once per outage; it is reset only after a tick that sees a
	 * connection.
	 */
	private boolean sended_anyConnected = false;
	DataHolder dataHolder;
	AlarmControl alarm_ctrl;
	int rt_cntBase_all = 0;
	MultiThreadedSocketServer Tcp;
	TCPclient tcpClient;
	static Thread tcp, tcpCl;
	private String portTcp;
	/**
	 * The stored "checked_gcm" value plus 2 when the mail alarm is enabled, e.g. 1 + 2 = 3. It is
	 * sent to the gate as GCM_message.
	 */
	private int gcm_mess = 0;
	String Gname = "";
	String token = "";
	Queue<Frame> queueTcp;
	/**
	 * Acquired in onCreate and released in onDestroy, keeping the CPU awake for the timer and
	 * sockets in between.
	 */
	PowerManager.WakeLock wakeLock;
	private int time_scan = 0;
	private int cnt_scan = 1;
	/**
	 * Indexed by the stored "time_scan" preference, which must stay in 0..3. Zero disables
	 * automatic scanning. The other values are seconds checked against cnt_scan, which the 2 s
	 * timer task advances by 2.
	 */
	final int array_time_scan[] = { 0, 2, 4, 8 };
	private boolean autoscan = false;
	Bundle WidgetBundle = new Bundle();
	BindFields bindFields;
	String id = "";
	boolean mess_send = false;
	boolean status_mainService = true;

	public boolean isAutoscan()
	{
		return autoscan;
	}

	public void setAutoscan(boolean autoscan)
	{
		this.autoscan = autoscan;
	}

	public int getTime_scan()
	{
		return time_scan;
	}

	public void setTime_scan(int time_scan)
	{
		this.time_scan = time_scan;
	}

	public int getTime_rt()
	{
		return time_rt;
	}

	public void setTime_rt(int time_rt)
	{
		this.time_rt = time_rt;
	}

	/**
	 * Created on the service's main thread, so every message is handled there. what=1 with arg1 64
	 * drains queueTcp, and what=1 with arg1 66 is the answer to the keep-alive probe, which resets
	 * the connect timeout. what=2 with arg1 64 carries a Frame in obj and a thread number in arg2;
	 * it is processed only while the local server is active.
	 */
	@SuppressLint("HandlerLeak")
	final protected Handler handler_tcp_frame = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					if (msg.arg1 == 64)
					{
						Log.i(LOG_TAG, "odebralem serwer frame");
						ReceiveFrame();
					}
					else if (msg.arg1 == 66)
					{
						Log.i(LOG_TAG, "tcp IS_SOCKET_ACTIVE z serwera");
						dataHolder.setTimeout_connect(0);
					}
					break;
				case 2:
					if (msg.arg1 == 64)
						if (dataHolder.ISActiveServerLocal())
						{
							Log.i(LOG_TAG, "odebralem local frame");
							int nr_thread_tcp = msg.arg2;
							Frame fram = (Frame) msg.obj;
							// A local frame carries its serial only inside its data.
							try
							{
								fram.setSerial(getSerial(fram.dataFrame));
							}
							catch (Exception e)
							{
								Log.i(LOG_TAG, "odebralem ramke rt error read serial!!");
								// The break leaves the switch, so a frame whose serial cannot be
								// read is dropped without reaching SaveBase.
								break;
							}
							SaveBase(fram, nr_thread_tcp);
						}
					break;
			}
		}
	};

	/**
	 * Must run before either server is started or stopped, since StartServers and sendEventWidget
	 * branch on these two flags.
	 */
	private void Set_Activ_Server()
	{
		dataHolder.SetActiveServerLocal(Al_notif.IsActivServer("tcp_server"));
		activServer_client = Al_notif.IsActivServer("tcp_client");
	}

	/**
	 * settings_change.valueOf throws IllegalArgumentException for a name that is not a constant of
	 * the enum.
	 */
	private Boolean SettingsIsChange(String check)
	{
		return changeSettings[settings_change.valueOf(check).ordinal()];
	}

	private void ClearSettingsChange(String nameChange)
	{
		changeSettings[settings_change.valueOf(nameChange).ordinal()] = false;
	}

	/**
	 * Restarts whichever servers are enabled with the current settings, then clears the "tcp" slot
	 * so the same change is not applied twice.
	 */
	private void ReconnectSerwer()
	{
		Set_Activ_Server();
		StartServers();
		ClearSettingsChange("tcp");
	}

	private void ConnectToServerGate()
	{
		Log.i(LOG_TAG, "restart tcpClient... ");
		tcpClient_Stop();
		tcpClient_Start();

	}

	/**
	 * With refresh false, index 0 is posted, which asks the viewer to show the first logger. With
	 * refresh true, the viewer redraws the logger it already shows.
	 */
	private void SendEventRefreshLogger(boolean refresh)
	{
		Log.i(LOG_TAG, "SendEventRefreshLogger to Viewer ");
		EventData postData = new EventData();
		if (!refresh)
			postData.setIndex(0);
		postData.setRefresh(refresh);
		bus.getBus().post(postData);
	}

	private void SendEventStatus(EventStatusFromService.Enumevent who)
	{
		Log.i(LOG_TAG, "send SendEventStatus to Viewer ");
		EventStatusFromService event = new EventStatusFromService();
		event.setWho_event(who);
		bus.getBus().post(event);
	}

	/**
	 * The server type is "gate" whenever the client is active, even if the local server is also
	 * on, then "local", otherwise "off". WidgetBundle is cleared first so no stale extra survives
	 * into the reused broadcast intent.
	 */
	private void sendEventWidget()
	{
		Log.i(LOG_TAG, "send broadcast to Widget");
		String actserw="-";
		if(activServer_client)
			actserw="gate";
		else if (dataHolder.ISActiveServerLocal()) 
			actserw="local";
		else if(!dataHolder.ISActiveServerLocal() && !activServer_client)
			actserw="off";
		
		WidgetBundle.clear();
		WidgetBundle.putBoolean("com.zallenor.rt2014.Service.MainService.stat_serwGate", dataHolder.issocketLogin());
		WidgetBundle.putInt("com.zallenor.rt2014.Service.MainService.dane_statusAlarm", dataHolder.getStatAlarm());
		WidgetBundle.putString("com.zallenor.rt2014.Service.MainService.dane_typServera",actserw);
		WidgetBundle.putBoolean("com.zallenor.rt2014.Service.MainService.stat_main_service", status_mainService);
		WidgetBundle.putInt("com.zallenor.rt2014.Service.MainService.dane_cl_ilosc", bindFields.getCnt_loggerInt());
		intBroadcastWidget.putExtras(WidgetBundle);
		sendBroadcast(intBroadcastWidget);
	}

	/**
	 * Called on each timer tick. Each logger's life counter grows by one until it reaches time_rt;
	 * the next tick then times the logger out exactly once. Example: with time_rt 60, a counter at
	 * 59 becomes 60, and the following tick calls Settimeout. SaveBase resets the counter to 0 on
	 * every frame. Synchronized on the service, like SaveBase, because the timer thread and the
	 * main thread both walk the RT array.
	 */
	private synchronized void IncTimeClient()
	{
		for (int i = 0; i < dataHolder.getRT_array().size(); i++)
		{
			int life_cnt = dataHolder.getRT_array().get(i).GetLifeCnt();
			if ((life_cnt < getTime_rt()) && !dataHolder.getRT_array().get(i).GetTimeout())
				dataHolder.getRT_array().get(i).IncrementLifeCnt();
			else
			{
				if (!dataHolder.getRT_array().get(i).GetTimeout())
				{
					Settimeout(true, dataHolder.getRT_array().get(i));
					// If the logger that just timed out is the one on screen, the view moves to
					// another logger.
					if (dataHolder.getIndexArrayLogger() == i)
						ReadFrame();
				}
			}
		}
	}

	/**
	 * Moves the selected logger "left" through ChangeLogger and posts the resulting index so the
	 * viewer follows.
	 */
	protected void ReadFrame()
	{
		Log.d(LOG_TAG, "timescan " + getTime_scan());
		int index = ChangeLogger.getInstance().MoveLogger("left");
		EventData postData = new EventData();
		postData.setIndex(index);
		bus.getBus().post(postData);
	}

	private void showNotification()
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Intent notificationIntent = new Intent(this, MainActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		Notification notification = builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.logo_notif).setTicker("RT2014 Serwer start")
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.serwerUruchomiony)).build();
		// Id 101 is the same id that onDestroy cancels through the NotificationManager.
		startForeground(101, notification);
	}

	/**
	 * A null intent, as the system delivers when it restarts a sticky service, is treated like a
	 * start-foreground request so the restarted service goes foreground again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			if (intent.getAction().equals("com.zallenor.rt2014.Service.MainService.action.startforeground"))
			{
				Log.i(LOG_TAG, "odebralem Start Foreground Intent");
				note = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				showNotification();
			}
			else if (intent.getAction().equals("com.zallenor.rt2014.Service.MainService.action.stopforeground"))
			{
				Log.i(LOG_TAG, "odebralem Stop Foreground Intent");
				stopForeground(true);
				stopSelf();
			}
		}
		else
		{
			Log.i(LOG_TAG, "odebralem null !!!");
			note = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			showNotification();
		}
		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * Starts the gate client only when a gate port and hostname are set, id is longer than 9
	 * chars, the user's FireAuth flag is true and the FirebaseUID is longer than 10 chars. tcpCl
	 * must be null for a new thread to start, so callers stop the client first. The thread builds
	 * TCPclient with the handler, both settings bundles and queueTcp, and queueTcp is how its
	 * frames reach ReceiveFrame.
	 */
	private synchronized void tcpClient_Start()
	{
		if (port_gate != null && !port_gate.equals("") && hostname != null && !hostname.equals("") && id.length() > 9 && dataHolder.user.getFireAuth() && dataHolder.user.getFirebaseUID().length() > 10)
		{
			if (tcpCl == null)
			{
				Log.i(LOG_TAG, "start thread tcpClient");
				tcpCl = new Thread()
				{
					public void run()
					{
						tcpClient = new TCPclient(handler_tcp_frame, tcp_settings,
								email_settings, queueTcp);
					}
				};
				tcpCl.start();

			}
			else
			{
				Log.i(LOG_TAG, "thread tcpClient byl uruchomiony");
			}
		}
		else
		{
			Log.i(LOG_TAG, "zle parametry tcpClient!");
		}
	}

	private synchronized void tcpStart()
	{
		boolean success = true;
		// issocketLogin becomes true as soon as the thread is started, before the port is bound. A
		// bind failure, once this start is over, nulls tcp so a later start can retry and clears
		// issocketLogin.
		if (portTcp != null && !portTcp.equals(""))
		{
			if (tcp == null)
			{
				Log.i(LOG_TAG, "start thread tcp");
				tcp = new Thread()
				{
					public void run()
					{
						try
						{
							Tcp = new MultiThreadedSocketServer(handler_tcp_frame, Integer.parseInt(portTcp));
						}
						catch (IOException e)
						{
							synchronized (MainService.this)
							{
								tcp = null;
								dataHolder.setIssocketLogin(false);
							}
							SendEventStatus(EventStatusFromService.Enumevent.loginToSerwer);
							Log.i(LOG_TAG, "nie moge utworzyc socketu na tym porcie");
							SendEventToMainActivity(getString(R.string.errorOpenPort) + portTcp, SnackBarView.warning);
						}
					}
				};
				tcp.start();
			}
			else
			{
				Log.i(LOG_TAG, "thread tcp byl uruchomiony");
				success = false;
			}
		}
		else
		{
			Log.i(LOG_TAG, "zle parametry tcpSerwer!");
			success = false;
		}
		// Reports the outcome of this call: false when the port is empty or a server thread
		// already exists, true once a new thread is launched.
		dataHolder.setIssocketLogin(success);
		SendEventStatus(EventStatusFromService.Enumevent.loginToSerwer);
	}

	/**
	 * stopClient is called even when no thread is recorded. tcpCl is then nulled so that
	 * tcpClient_Start can launch a fresh thread.
	 */
	private synchronized void tcpClient_Stop()
	{
		TCPclient.stopClient();
		if (tcpCl != null)
		{
			Log.i(LOG_TAG, "tcpClient stop");
			tcpCl.interrupt();
			tcpCl = null;
		}
		else
		{
			Log.i(LOG_TAG, "tcpClient byl stop");
		}
	}

	/**
	 * Closes every server socket through the static closeServerAll before interrupting the thread,
	 * since a thread blocked in accept would not end on interrupt alone.
	 */
	private synchronized void tcpStop()
	{
		Log.i(LOG_TAG, "tcpSerwer stop");
		if (tcp != null)
		{
			try
			{
				MultiThreadedSocketServer.closeServerAll();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		if (tcp != null)
		{
			Log.i(LOG_TAG, "tcpSerwer stop");
			tcp.interrupt();
			tcp = null;
		}
	}

	/**
	 * Each disabled server is stopped first, then each enabled server is stopped and started
	 * again, so a call after a settings change picks up a new port or host. Both servers may run
	 * at once.
	 */
	private void StartServers()
	{
		Set_Activ_Server();
		if (!dataHolder.ISActiveServerLocal())
		{
			tcpStop();
		}
		if (!activServer_client)
		{
			tcpClient_Stop();
		}
		if (dataHolder.ISActiveServerLocal())
		{
			Log.i(LOG_TAG, "tcpSerwerlocal start");
			tcpStop();
			tcpStart();
		}
		if (activServer_client)
		{
			Log.i(LOG_TAG, "tcpSerwerClient start");
			tcpClient_Stop();
			tcpClient_Start();
		}
	}

	/**
	 * Loads ports, user identity, timing indexes, id and GCM options from preferences and rebuilds
	 * tcp_settings and email_settings. An empty stored "port" falls back to "3333". The "time" and
	 * "time_scan" preferences index four-entry arrays, so they must stay in 0..3.
	 */
	private void odczUst()
	{
		String tmp = SharedPrefs.readPreferences(this, "port", "3333");
		if (tmp != null && !tmp.equals(""))
			portTcp = tmp;
		else
			portTcp = "3333";

		Gname = SharedPrefs.readPreferences(this, "g_name", "");
		String GurlPic = SharedPrefs.readPreferences(this, "g_url_pic", "");
		String Gemail = SharedPrefs.readPreferences(this, "g_email", "");
		String FireBaseUID = SharedPrefs.readPreferences(this, "fireBase_uid", "");
		Boolean FireAuth = SharedPrefs.readPreferences(this, "fire_account_auth", false);

		dataHolder.user.setGname(Gname);
		dataHolder.user.setEmail(Gemail);
		dataHolder.user.setFirebaseUID(FireBaseUID);
		dataHolder.user.setGurlPicture(Uri.parse(GurlPic));
		dataHolder.user.setFireAuth(FireAuth);

		int Ip_choose = SharedPrefs.readPreferencesInt(this, "Ip_checked", 0);
		SelectIPserwer(Ip_choose);
		setTime_rt(tab_timeRt[SharedPrefs.readPreferencesInt(this, "time", 0)]);
		setTime_scan(array_time_scan[SharedPrefs.readPreferencesInt(this, "time_scan", 0)]);
		dataHolder.setTimescan(getTime_scan());

		// id must be longer than 9 chars for tcpClient_Start to accept the gate parameters.
		id = SharedPrefs.readPreferences(this, "id_list", "");
		gcm_mess = SharedPrefs.readPreferencesInt(this, "checked_gcm", 0);
		if (Al_notif.isAlarmChecked("mail"))
			gcm_mess += 2;

		token = getRegistrationId();

		// A fresh Bundle each time, so a reconnect after a settings change sends only values read
		// in this call.
		tcp_settings = new Bundle();
		tcp_settings.putInt("id_frame", 91);
		tcp_settings.putInt("codeApp", Helpers.getAppVersion(this).versionCode);
		// An empty or non-numeric stored "port_gate1" leaves port_gate empty, which tcpClient_Start
		// rejects.
		try
		{
			tcp_settings.putInt("port", Integer.parseInt(port_gate));
		}
		catch (NumberFormatException e)
		{
			port_gate = "";
		}
		tcp_settings.putString("hostname", hostname);
		tcp_settings.putString("DID", UU_id);
		tcp_settings.putString("FID", DataHolder.getInstance().user.getFirebaseUID());
		tcp_settings.putString("Gname", Gname);
		tcp_settings.putString("token", getRegistrationId());
		tcp_settings.putString("id", id);
		tcp_settings.putInt("GCM_message", gcm_mess);

		email_settings = new Bundle();
		email_settings.putString("email_dst", SharedPrefs.readPreferences(this, "g_email", ""));
		email_settings.putString("serw_SMTP", SharedPrefs.readPreferences(this, "serw_mail", ""));
		email_settings.putString("port_SMTP", SharedPrefs.readPreferences(this, "smtp_mail", ""));
		email_settings.putString("password", SharedPrefs.readPreferences(this, "passw_mail", ""));
		email_settings.putString("email_src", SharedPrefs.readPreferences(this, "mail", ""));
		email_settings.putString("email_ssl", SharedPrefs.readPreferences(this, "ssl_mail", ""));

		Log.i(LOG_TAG, "odczyt ustawien login " + id_viewer + "timRT" + getTime_rt() + " gcmmess " + gcm_mess);
	}

	/**
	 * Choice 1 takes host and port from preferences, and choice 2 uses a fixed host with port
	 * "3333". Any other value, including the default 0, leaves hostname and port_gate as they
	 * were; on a first start that leaves hostname empty, so the gate client does not start.
	 */
	private void SelectIPserwer(int prefer)
	{
		switch (prefer)
		{
			case 1:
				hostname = SharedPrefs.readPreferences(this, "IP_hostname1", "");
				port_gate = SharedPrefs.readPreferences(this, "port_gate1", "");
				break;
			case 2:
				hostname = "gate-server.example";
				port_gate = "3333";
				break;
		}
	}

	/**
	 * The order matters: the queue, the bus, the DataHolder and BindFields singletons, AlarmNotif
	 * and the widget intent must exist before odczUst and StartServers use them. The timer is
	 * scheduled last, and its first tick comes 2 s later.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		UU_id = Helpers.GetUniqueId(this);
		pushClientManager = new GCMClientManager(this);
		GCM_Register();
		alarm_ctrl = new AlarmControl(this);
		queueTcp = new ConcurrentLinkedQueue<>(); // the gate client's thread adds, the main thread takes

		bus = BusEvent.getInstance();
		if (!bus.getBus().isRegistered(this))
			bus.getBus().register(this);

		dataHolder = DataHolder.getInstance();
		dataHolder.initializeInstance();
		bindFields = BindFields.getInstance();
		bindFields.initializeInstance();
		Al_notif = new AlarmNotif(this);
		intBroadcastWidget = new Intent("com.zallenor.rt2014.Service.MainService.action.service_broadcast_widget");

		updatingTimer = new Timer();

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();

		// Clears the stored "id_serial" preference on each creation of the service.
		SharedPrefs.clearPreferences(this, "id_serial");

		RegisterReceiver();
		odczUst();
		StartServers();
		updatingTimer.scheduleAtFixedRate(notify, 2000, 2000);
		Al_notif.Save_notify_info(getString(R.string.startApp), "start_app");
		SendEventStatus(EventStatusFromService.Enumevent.loginToSerwer);

		Log.i(LOG_TAG, "Usluga zostala uruchomiona");
	}

	/**
	 * On a new registration the token is stored in tcp_settings; if the gate client is enabled, it
	 * is then restarted so its login carries the token. Existing registrations change nothing
	 * here.
	 */
	private void GCM_Register()
	{
		pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler()
		{
			@Override
			public void onSuccess(String token, boolean isNewRegistration)
			{
				Log.i(LOG_TAG, "GCM register " + token);
				// A new token comes after the settings were read; the gate login carries it from now on.
				if (isNewRegistration)
				{
					MainService.this.token = token;
					tcp_settings.putString("token", token);
					if (activServer_client)
						ConnectToServerGate();
				}
			}

			@Override
			public void onFailure(String ex)
			{

				super.onFailure(ex);
				Log.i(LOG_TAG, "GCM register failure");
			}
		});
	}

	/**
	 * status_mainService is cleared before sendEventWidget so the widget's last broadcast shows
	 * the service as stopped. Pending handler messages are removed after both servers stop, so no
	 * queued frame reaches SaveBase afterwards; DataHolder is then reset for the next start.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		status_mainService=false;
		sendEventWidget();
		if (batteryReceiver != null)
			unregisterReceiver(batteryReceiver);
		if (networkStateReceiver != null)
			unregisterReceiver(networkStateReceiver);
		if (fragmentReceiver != null)
			unregisterReceiver(fragmentReceiver);
		wakeLock.release();
		updatingTimer.cancel();
		if (bus.getBus().isRegistered(this))
		{
			bus.getBus().unregister(this);

		}
		Al_notif.Save_notify_info(getString(R.string.zamkniecieAplikacji), "start_app");
		Log.i(LOG_TAG, "onDestroy");
		if (note != null)
			note.cancel(101);
		tcpStop();
		tcpClient_Stop();
		handler_tcp_frame.removeCallbacksAndMessages(null);
		dataHolder.initializeInstance();
		stopForeground(true);
		this.stopSelf();
	}

	@Override
	public IBinder onBind(Intent arg0)
	{

		return null;
	}

	/**
	 * The byte at index 3 holds a group length g; the serial length sits at 4 + g and the serial
	 * starts at 5 + g. Example: src[3] = 2 gives a length at src[6] and a serial from src[7]. The
	 * bytes are decoded with the platform default charset. A short array throws an index
	 * exception, which every caller catches.
	 */
	private String getSerial(byte[] src) throws Exception
	{
		final int POS_GROUP = 3;
		int ser_length = src[src[POS_GROUP] + POS_GROUP + 1];
		int ser_pos = src[POS_GROUP] + POS_GROUP + 1 + 1;
		return new String(src, ser_pos, ser_length);
	}

	/**
	 * Runs every 2 s on the Timer thread, so the handler and receivers reach it only through
	 * shared fields.
	 */
	private TimerTask notify = new TimerTask()
	{
		@Override
		public void run()
		{
			if (changeInternet)
			{ //zmiana sposobu dostepu internetu
				Log.i(LOG_TAG, "changeInternet reconnect");
				Al_notif.Save_notify_info(getString(R.string.zmianaDostepuDoSieci), "warning_phone");
				changeInternet = false;
			}
			if (!anyConnected && !sended_anyConnected)
			{ //brak dostepu do internetu
				Log.i(LOG_TAG, "brak dostepu do internetu!");
				Al_notif.Save_notify_info(getString(R.string.brakDostepuDoInternetu), "warning_phone");
				sended_anyConnected = true;
			}
			else if (anyConnected)
			{
				sended_anyConnected = false;
			}

			// Keep-alive for the gate login. timeout_connect grows once per timer_cnt cycle; on
			// each tick while it equals 4 an isSocketActive probe is sent, and a reply resets it
			// to 0 in the handler. Above 5 the servers are rebuilt, but only with a network, and
			// the counter goes back to 0. Without a reply, a reconnect comes about a minute after
			// the last reset.
			if (dataHolder.issocketLogin() && !dataHolder.ISActiveServerLocal())
			{
				if (dataHolder.getTimeout_connect() > 3)
				{
					if (dataHolder.getTimeout_connect() == 4)
					{
						try
						{
							TCPclient.sendCommand(Command.isSocketActive);
							Log.i(LOG_TAG, "tcp send IS_SOCKET_ACTIVE");
						}
						catch (Exception e)
						{
							Log.i(LOG_TAG, "tcp send IS_SOCKET_ACTIVE -error");
						}
					}
					if (dataHolder.getTimeout_connect() > 5)
					{
						if (anyConnected)
							ReconnectSerwer();
						dataHolder.setTimeout_connect(0);
					}
				}
			}
			else if (activServer_client)
			{
				// While not logged in, the gate connection is retried on ticks where timer_cnt is
				// 0, 2 or 4, which after the first cycle means two attempts every five ticks.
				if (anyConnected && (timer_cnt == 0 || timer_cnt == 2 || timer_cnt == 4))
					ConnectToServerGate();
			}

			sendEventWidget();// sumaryczne info dla widget

			if (timer_cnt == 5)
			{
				Log.i(LOG_TAG, "timer_cnt = 5");
				SendEventStatus(EventStatusFromService.Enumevent.loginToSerwer);
				// Incremented on every cycle, logged in or not; only the probe reply or a
				// reconnect brings it back to 0.
				dataHolder.incrementTimeout_connect();
				if (dataHolder.issocketLogin() && !dataHolder.ISActiveServerLocal())
				{
					Log.i(LOG_TAG, "tcp_send ack server");
					try
					{
						TCPclient.sendCommand(Command.ack);
					}
					catch (Exception e)
					{
						Log.i(LOG_TAG, "tcp_send ack server -error");
					}
				}

				timer_cnt = 0;
			}
			Log.i(LOG_TAG, "tcp_stan issoclogin " + dataHolder.issocketLogin() + " activserwClient " + activServer_client + " tcpClient " + tcpClient);
			IncTimeClient();

			// cnt_scan counts seconds, so ReadFrame fires every 2, 4 or 8 s. cnt_scan keeps
			// growing while autoscan is off, so the first read after enabling it comes on the
			// next tick.
			if (getTime_scan() > 0)
			{ //automatyczne skanowanie pozwala
				if (isAutoscan())
				{
					if (cnt_scan >= getTime_scan())
					{// czas juz
						ReadFrame();
						cnt_scan = 0;
					}
				}
			}

			// Read and nulled on the Timer thread, so each error text from FragmentReceiver is
			// passed to AlarmNotif once.
			if (err_sendedAlarm != null)
			{
				Al_notif.errorAlarmSended(err_sendedAlarm);
				err_sendedAlarm = null;
			}

			timer_cnt++;
			cnt_scan += 2;
		}
	};

	/**
	 * Drains all frames the gate client has queued so far. Thread number -1 marks a frame that
	 * came through the gate rather than through a local socket. Frames whose serial is 10 chars or
	 * shorter are dropped.
	 */
	private void ReceiveFrame()
	{
		while (true)
		{
			if (queueTcp.isEmpty())
				break;
			Frame frame = queueTcp.poll();
			if (frame != null && frame.getSerial().length() > 10)
			{
				SaveBase(frame, -1);
			}
		}
	}

	/**
	 * Only frames with id 64 can be stored: for any other id serial_rec stays empty and the length
	 * test fails. The serial read from the data must also equal the frame's own serial. A known
	 * logger gets its thread number, name and life counter refreshed. A new one is appended, named
	 * from the frame data, announced and counted. The viewer then either gets index 0 when nothing
	 * is selected or a redraw when this logger is the selected one.
	 */
	private synchronized void SaveBase(Frame fram, int nr_thread_tcp)
	{
		String serial_rec = "";
		String s = "";
		int lengthFrame = 0;

		if (fram != null && fram.getSerial().length() > 10)
		{
			lengthFrame = fram.dataFrame.length;

			if (fram.getIdFrame() == 64)
			{
				try
				{
					serial_rec = getSerial(fram.dataFrame);
				}
				catch (Exception e)
				{
					Log.i(LOG_TAG, "odebralem ramke rt error read serial!!");
					e.printStackTrace();
					return;
				}
			}

			Log.i(LOG_TAG, "odebralem ramke rt " + lengthFrame + " serial" + serial_rec);

			if ((serial_rec.length() >= 10) && !serial_rec.isEmpty() && serial_rec.equals(fram.getSerial()))
			{
				int res = IsRTinBase(serial_rec);
				if (res != -1)
				{
					dataHolder.getRT_array().get(res).SetNrThread_tcp(nr_thread_tcp);

					SetProperties(dataHolder.getRT_array().get(res), dataHolder.getRT_array().get(res).GetName());
				}
				else
				{
					DataLogger dataLogger = new DataLogger(serial_rec, nr_thread_tcp);
					dataHolder.addRT_array(dataLogger);
					// The index is looked up again after the append, so the alarm check and the
					// viewer test below use the new logger's position.
					res = IsRTinBase(serial_rec);
					SetProperties(dataLogger, Helpers.Getname(fram.GetDataFrame()));
					Al_notif.new_klient(getString(R.string.connected), serial_rec + " " + dataLogger.GetName());
					rt_cntBase_all++;
					bindFields.IncCnt_loggerInt();
				}
				CheckAlarm(dataHolder.getRT_array().get(res), fram.GetDataFrame());
				if (dataHolder.getIndexArrayLogger() == -1)
					SendEventRefreshLogger(false);
				else if (dataHolder.getIndexArrayLogger() == res)
					SendEventRefreshLogger(true);
			}
		}
		else
		{
			// Frames that fail the serial length check are only logged, with their serial when one
			// can be read.
			if (fram.getIdFrame() == 64)
			{
				try
				{
					s = getSerial(fram.dataFrame);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Log.i(LOG_TAG, "odebralem ramka zla! " + "length:" + fram.dataFrame.length + " ramka[1]:" + lengthFrame + "serial " + s);
			}
		}
	}

	/**
	 * Linear search; returns the index of the first logger with an equal serial, or -1 when there
	 * is none.
	 */
	private int IsRTinBase(String ser)
	{
		int res = -1, i = 0;

		while (i < dataHolder.getRT_array().size())
		{
			String serial = dataHolder.getRT_array().get(i).GetSerial();
			if (serial.equals(ser))
			{
				res = i;
				break;
			}
			i++;
		}
		return res;
	}

	/**
	 * Stores the serial-to-name pair through ID_map and takes back the id it returns. A logger
	 * that had timed out is revived here: its flag is cleared, the connected counter goes up and a
	 * connected notice is sent.
	 */
	private void SetProperties(DataLogger logger, String name)
	{
		String serial = logger.GetSerial();
		logger.SetName(name);
		logger.Setid_rt(id_map.Save_ID(serial, logger.GetName()));
		logger.SetLifeCnt(0);
		if (logger.GetTimeout())
		{
			logger.SetTimeout(false);
			bindFields.IncCnt_loggerInt();
			Al_notif.new_klient(getString(R.string.connected), logger.GetName());
		}
	}

	private void CheckAlarm(DataLogger logger, byte[] frame)
	{
		alarm_ctrl.odczytDanych(logger, frame);
	}

	/**
	 * Only a true state has side effects: the connected counter is decremented, a lost-logger
	 * alarm is sent and the alarm control's state is cleared. A false state just sets the flag.
	 */
	private void Settimeout(boolean state, DataLogger logger)
	{
		logger.SetTimeout(state);
		if (state)
		{
			bindFields.DecCnt_loggerInt();
			Log.i(LOG_TAG, "wylogowanie " + logger.GetName());
			Al_notif.sendAlarmOut(getString(R.string.zanikRejestratora) + logger.GetName(), logger.GetSerial(), false);
			alarm_ctrl.ClearAlarm();
		}

	}

	/**
	 * The battery and connectivity filters are sticky system broadcasts, so each receiver gets the
	 * current state right after it is registered.
	 */
	private void RegisterReceiver()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, filter);

		IntentFilter net = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		networkStateReceiver = new NetworkStateReceiver();
		registerReceiver(networkStateReceiver, net);

		IntentFilter fragment = new IntentFilter();
		fragment.addAction("com.zallenor.rt2014.Service.MainService.notif_sended_alarm");
		fragment.addAction("com.zallenor.rt2014.Service.MainService.tcp_client_intent");
		fragmentReceiver = new FragmentReceiver();
		registerReceiver(fragmentReceiver, fragment);
	}

	/**
	 * Settings are re-read before the event's change array replaces changeSettings, so each
	 * reaction below sees the new values. The tcp slot triggers a reconnect only when DataHolder
	 * also flags a TCP change. The email, id and alarm slots resend the login details through
	 * ChangeId, but only while logged in through the gate. Viewer-activity and autoscan flags are
	 * applied independently of the settings message.
	 */
	@Subscribe
	public void onEventToService(EventToService event)
	{
		Log.d(LOG_TAG, "recive settingsChange");
		if (event.isMessageChange())
		{
			odczUst();
			changeSettings = event.getChanges();

			if (SettingsIsChange("tcp") && dataHolder.isChangeTcp())
			{
				dataHolder.setChangeTcp(false);
				Log.i(LOG_TAG, "changeSettings zmieniam tcp");
				ReconnectSerwer();
			}
			if (SettingsIsChange("email"))
			{
				Log.i(LOG_TAG, "changeSettings zmieniam email");
				ClearSettingsChange("email");
				if (dataHolder.issocketLogin() && !dataHolder.ISActiveServerLocal())
					TCPclient.ChangeId(token, id, Helpers.getAppVersion(getApplicationContext()).versionCode, UU_id, email_settings, gcm_mess, Gname);
			}
			if (SettingsIsChange("id"))
			{
				Log.i(LOG_TAG, "changeSettings zmieniam id");
				ClearSettingsChange("id");
				if (dataHolder.issocketLogin() && !dataHolder.ISActiveServerLocal())
					TCPclient.ChangeId(token, id, Helpers.getAppVersion(getApplicationContext()).versionCode, UU_id, email_settings, gcm_mess, Gname);
			}
			if (SettingsIsChange("alarm"))
			{
				Log.i(LOG_TAG, "changeSettings zmieniam alarm");
				ClearSettingsChange("alarm");
				if (dataHolder.issocketLogin() && !dataHolder.ISActiveServerLocal())
					TCPclient.ChangeId(token, id, Helpers.getAppVersion(getApplicationContext()).versionCode, UU_id, email_settings, gcm_mess, Gname);
			}
			if (SettingsIsChange("schow"))
			{
				Log.i(LOG_TAG, "zmiany w odczytach");
				ClearSettingsChange("schow");
			}
		}

		if (event.isMessageActiv_viewerActivity())
			activ_viewerActivity = event.getActiv_viewerActivity();
		if (event.isMessage_Autoscan())
		{
			Log.i(LOG_TAG, "event autoscan");
			setAutoscan(event.getAutoscan());
		}
	}

	private void SendEventToMainActivity(String message, SnackBarView view)
	{
		EventShowSnackMessage event = new EventShowSnackMessage();
		event.setMessage(message);
		event.setView(view);
		// Posted sticky, so the main activity still receives the message if it subscribes after
		// the post.
		bus.getBus().postSticky(event);
	}

	// Receiver
	private class NetworkStateReceiver extends BroadcastReceiver
	{

		/**
		 * anyConnected is true when a WiFi or mobile network is connected or the active network is
		 * available and connected. typPol records the current link type: the first connection sets
		 * it silently, with Mobile winning when both are up, and a later switch between WiFi and
		 * Mobile sets changeInternet for the timer to report.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null && intent.getExtras() != null)
			{
				boolean haveConnectedWifi = false, haveConnectedMobile = false, connectionavailable = false;

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo[] netInfo = cm.getAllNetworkInfo();
				NetworkInfo informationabtnet = cm.getActiveNetworkInfo();

				for (NetworkInfo ni : netInfo)
				{
					try
					{
						if (ni.getTypeName().equalsIgnoreCase("WIFI"))
							if (ni.isConnected())
								haveConnectedWifi = true;
						if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
							if (ni.isConnected())
								haveConnectedMobile = true;

						// getActiveNetworkInfo returns null when no network is active. The
						// resulting exception is caught and logged for that entry, after its WiFi
						// and mobile checks have already run.
						if (informationabtnet.isAvailable())
							if (informationabtnet.isConnected())
								connectionavailable = true;

					}
					catch (Exception e)
					{
						Log.i(LOG_TAG, "Inside utils catch clause , exception is" + e.toString());
						e.printStackTrace();
					}
				}

				anyConnected = haveConnectedWifi || haveConnectedMobile || connectionavailable;

				if (haveConnectedMobile && typPol.equals("WiFi"))
				{
					changeInternet = true;
					typPol = "Mobile";
				}
				else if (haveConnectedWifi && typPol.equals("Mobile"))
				{
					changeInternet = true;
					typPol = "WiFi";
				}

				if (typPol.equals("") && anyConnected)
				{
					if (haveConnectedWifi)
						typPol = "WiFi";
					if (haveConnectedMobile)
						typPol = "Mobile";
				}
				Log.i(LOG_TAG, "reciverConnect " + "IsInternetAvailable " + anyConnected + " IsInternetWifi " + haveConnectedWifi + " IsInternetGsm " + haveConnectedMobile + " changeInternet " + changeInternet);
			}
		}
	}

	/**
	 * mess and mess_ok are read once when the receiver is built. Below 20%, a warning fires when
	 * unplugged and not yet warned, or when the level drops more than 10 points below the last
	 * notice; e.g. a warning at 18% repeats at 7% because 7 + 10 < 18. Plugging in after a warning
	 * sends one info notice and re-arms the warning.
	 */
	private class BatteryReceiver extends BroadcastReceiver
	{
		String mess = getString(R.string.odlaczoneLadowanie);
		String mess_ok = getString(R.string.podlaczoneLadowanie);
		String bat_level = "";

		@Override
		public void onReceive(final Context context, Intent intent)
		{
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			bat_level = String.valueOf(level) + "%";
			// Starts true, so a plugged value other than 0, AC or USB, including the -1 default,
			// counts as charging.
			boolean usbCharge = true;
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

			switch (plugged)
			{
				case BatteryManager.BATTERY_PLUGGED_AC:
					usbCharge = true;
					break;
				case BatteryManager.BATTERY_PLUGGED_USB:
					usbCharge = true;
					break;
				case 0:
					usbCharge = false;
					break;
			}

			if (level < 20)
				if ((!usbCharge && !mess_send) || (level + 10 < bat_level_int))
				{
					String info = getString(R.string.toUrzadzenieMa) + "\n" + mess + getString(R.string.poziom) + bat_level;
					Al_notif.Save_notify_info(info, "warning_phone");
					Al_notif.StatusBar_notif(getString(R.string.bateria), info);
					SendEventToMainActivity(info, SnackBarView.warning);
					bat_level_int = level;
					mess_send = true;
					Log.i(LOG_TAG, "bat brak ładowania baterii\n" + mess + " poziom " + bat_level);
				}
				else if (usbCharge && mess_send)
				{
					String info = getString(R.string.toUrzadzenieMa) + "\n" + mess_ok + getString(R.string.poziom) + bat_level;
					Al_notif.Save_notify_info(info, "warning_phone");
					Al_notif.StatusBar_notif(getString(R.string.bateria), info);
					SendEventToMainActivity(info, SnackBarView.info);
					bat_level_int = level;
					mess_send = false;
					Log.i(LOG_TAG, "bat podłączone ładowanie baterii\n" + mess_ok + " poziom " + bat_level);
				}
			Log.i(LOG_TAG, "bat: " + bat_level + usbCharge);

		}
	}

	/**
	 * Keeps only the error text of a failed alarm send; the timer task reports it on its next
	 * tick.
	 */
	private class FragmentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.zallenor.rt2014.Service.MainService.notif_sended_alarm"))
				err_sendedAlarm = intent.getStringExtra("err_sendedAlarm");
		}
	}

	/**
	 * Reads "registration_id" from the preferences file named after the package and returns an
	 * empty string when it is missing.
	 */
	private String getRegistrationId()
	{
		final SharedPreferences prefs = getGCMPreferences(this);
		String registrationId = prefs.getString("registration_id", "");
		if (registrationId.isEmpty())
		{
			Log.i("MyGcmListenerService", "Registration not found.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context)
	{
		return getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
