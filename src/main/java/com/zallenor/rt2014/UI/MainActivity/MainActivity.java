/*
 * Runs the main screen, which keeps the background MainService going and switches between a logger
 * view and single settings or info screens. A logger view is a pair of fragments that SetArgs
 * builds and the list form of ReplaceFragment commits: a LoggerItem goes into content_frame and a
 * LoggerHeaderFragment into content_frame_header. Any other screen goes through the
 * single-fragment ReplaceFragment, which removes that header. State shared with fragments and the
 * service lives in the DataHolder singleton: the current screen tag, the logger index, the theme,
 * the backlight flag, the socket login state and the logger array that fills the drawer. The
 * activity joins the BusEvent EventBus in onResume and leaves it in onPause. While registered it
 * takes screen changes, logger selections, snack messages and service status, and it posts
 * EventToService messages about its visibility and auto scan.
 */
package com.zallenor.rt2014.UI.MainActivity;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zallenor.rt2014.Common.Constants;
import com.zallenor.rt2014.Common.DataHolder;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.Common.SharedPrefs;
import com.zallenor.rt2014.Communication.BusEvent;
import com.zallenor.rt2014.Communication.EventChangeFragment;
import com.zallenor.rt2014.Communication.EventSelectLoger;
import com.zallenor.rt2014.Communication.EventShowSnackMessage;
import com.zallenor.rt2014.Communication.EventStatusFromService;
import com.zallenor.rt2014.Communication.EventToService;
import com.zallenor.rt2014.Control.ChangeLogger;
import com.zallenor.rt2014.Model.BindFields;
import com.zallenor.rt2014.Model.NavDrawerItem;
import com.zallenor.rt2014.Notification.Control.ChallengesActionReceiver;
import com.zallenor.rt2014.R;
import com.zallenor.rt2014.Service.MainService;
import com.zallenor.rt2014.UI.Daily.Daily;
import com.zallenor.rt2014.UI.Info.Info;
import com.zallenor.rt2014.UI.Info.License;
import com.zallenor.rt2014.UI.Info.PrivacyPolicy;
import com.zallenor.rt2014.UI.Logger.LoggerItem;
import com.zallenor.rt2014.UI.LoggerHeader.LoggerHeaderFragment;
import com.zallenor.rt2014.UI.Settings.SettingsFragment;
import com.zallenor.rt2014.UI.Settings.SettingsItem.Alarms;
import com.zallenor.rt2014.UI.Settings.SettingsItem.EmailSettings;
import com.zallenor.rt2014.UI.Settings.SettingsItem.ID.ID_List;
import com.zallenor.rt2014.UI.Settings.SettingsItem.Notifications;
import com.zallenor.rt2014.UI.Settings.SettingsItem.NumberPhone;
import com.zallenor.rt2014.UI.Settings.SettingsItem.SettingsDaily;
import com.zallenor.rt2014.UI.Settings.SettingsItem.SettingsTcp;
import com.zallenor.rt2014.UI.Settings.SettingsItem.User;
import com.zallenor.rt2014.UI.Settings.SettingsItem.Watch;
import com.zallenor.rt2014.Utils;
import com.zallenor.rt2014.databinding.NaviActivityMainBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {
  /**
   * Direction strings go both to ChangeLogger.MoveLogger and to ReplaceFragment, which compares
   * them with equals to pick slide animations; any other string gets no custom animation.
   */
  private static final String DIRECT_RIGHT = "right";
  protected static final String DIRECT_LEFT = "left";
  private static final String LOG_TAG = "MainActivity";

  /**
   * The drawer list carries the inflated header view at list position 0, so both item listeners
   * ignore that position and logger rows start at 1.
   */
  DrawerLayout mDrawerLayout;
  ListView mDrawerList;

  /**
   * Both are singletons, and the fragments and the service also use them; bindFields is handed to
   * the layout binding in onCreate.
   */
  DataHolder dataHolder = DataHolder.getInstance();
  BindFields bindFields = BindFields.getInstance();
  /**
   * This is the list instance held by the adapter. updateDrawer clears and refills it in place, so
   * the adapter never needs a new list.
   */
  private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
  private NavDrawerListAdapter adapter;

  BottomNavigationBar bottomNavigationBar;

  private ActionBarDrawerToggle mDrawerToggle;
  View header;
  /**
   * These are created once and reused each time the menu or the license screen returns to them, so
   * the same Info and Daily objects are committed again.
   */
  Info info = new Info();
  Daily daily = new Daily();
  /**
   * These hold the last logger pair made by SetArgs and are replaced on every rebuild.
   */
  LoggerItem loggerItem = null;
  LoggerHeaderFragment loggerHeader = null;

  TextView nameDrawer;
  /**
   * This is the URI of the user's picture file. updateDrawer keeps the previous value when the
   * Firebase UID is empty.
   */
  Uri pic;
  CircleImageView nav_header_pict;
  /**
   * A value of 0 means auto scan is off; any other value is the interval in seconds last confirmed
   * in MenuScan and shown in its snackbar.
   */
  int time_scan = 0;
  private boolean isShowing;
  /**
   * This is the first child of the circle view's StateListDrawable. setColorCircle sets its stroke
   * to show the socket login state.
   */
  GradientDrawable gradientDrawableCircle;
  /**
   * ShowSnackBar fills and drains this queue.
   */
  Queue<ModelSnack> myQueue = new LinkedList<>();
  BusEvent bus;
  ActionBar actionBar;
  /**
   * The button switches the window's keep-screen-on flag and DataHolder's backlight flag together.
   */
  FloatingActionButton myFab;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The service gets its start-foreground intent only when ActivityManager does not already list
    // it, so a recreated activity sends no second start.
    StartMyService();
    Utils.onActivityCreateSetTheme(this); // must be before setContentView() !!!
    Utils.FullScreencall(getWindow());

    // When the "fire_account_auth" preference is absent it reads as false, so a fresh install
    // shows this notice. The OK button does nothing except dismiss the dialog.
    boolean logged = SharedPrefs.readPreferences(this, "fire_account_auth", false);
    if (!logged) {

      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      alertDialogBuilder.setTitle(getString(R.string.user_no_logged))
          .setMessage(getString(R.string.app_func_limited))
          .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
          })
          .show();
    }

    bus = BusEvent.getInstance();

    // The binding inflates navi_activity_main as the content view and binds the BindFields
    // singleton through setCnt, so this must run before any findViewById below.
    NaviActivityMainBinding binding =
        DataBindingUtil.setContentView(this, R.layout.navi_activity_main);
    binding.setCnt(bindFields);

    mDrawerLayout = (DrawerLayout) findViewById(R.id.navi_drawer_layout);
    mDrawerList = (ListView) findViewById(R.id.left_drawer);

    LinearLayout contentFrameHeader = (LinearLayout) findViewById(R.id.content_frame_header);

    // The header is inflated with no parent and added to the list before setAdapter. ListView on
    // older platform releases required that order.
    header = View.inflate(this, R.layout.nav_header, null);
    PackageInfo packageInfo = Helpers.getAppVersion(getApplicationContext());

    nav_header_pict = (CircleImageView) header.findViewById(R.id.icon_nav_header);
    // The picture file is named after the Firebase UID inside Constants.FILES.dir, the same folder
    // takePhoto writes to.
    if (!dataHolder.user.getFirebaseUID().isEmpty()) {
      pic = Uri.parse(
          Constants.FILES.dir + dataHolder.user.getFirebaseUID() + ".jpg");
      nav_header_pict.setImageURI(pic);
    }

    TextView version = (TextView) header.findViewById(R.id.tv_nav_header);
    version.setText("v " + packageInfo.versionName);

    nameDrawer = (TextView) header.findViewById(R.id.tv_leftdrawheader_name);
    nameDrawer.setText(dataHolder.user.getGname());

    mDrawerList.addHeaderView(header);

    adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
    mDrawerList.setAdapter(adapter);

    // setting the nav drawer list item click listener
    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    mDrawerList.setOnItemLongClickListener(new DrawerItemLongClickListener());

    // enabling action bar app icon and behaving it as toggle button

    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
        R.string.drawer_open,
        R.string.drawer_close) {
      // Closing the drawer only refreshes the options menu.
      public void onDrawerClosed(View view) {

        // calling onPrepareOptionsMenu() to show action bar icons
        invalidateOptionsMenu();
      }

      // Each time the drawer opens, its rows and header are rebuilt from the current DataHolder
      // state, so a closed drawer does no work while loggers change.
      public void onDrawerOpened(View drawerView) {

        // calling onPrepareOptionsMenu() to hide action bar icons

        updateDrawer();
        drawerView.invalidate();
        invalidateOptionsMenu();
      }
    };

    // The toggle serves as the drawer listener, so it gets open and close callbacks and can keep
    // its icon in step.
    mDrawerLayout.setDrawerListener(mDrawerToggle);

    // A long press on the header frame opens the auto scan dialog. Returning false leaves the long
    // click unconsumed.
    contentFrameHeader.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        MenuScan();
        return false;
      }
    });

    // Each tap flips both the window flag and DataHolder's backlight flag, then shows the matching
    // snackbar and icon: a moon when the screen may sleep, a sun when it is kept on. onResume
    // applies the stored flag to the window again.
    myFab = (FloatingActionButton) findViewById(R.id.fab);
    myFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (dataHolder.isBackLight()) {
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          dataHolder.setBackLight(false);
          ShowSnackBar(getString(R.string.ConstantsLightOff), SnackBarView.info);
          myFab.setImageResource(R.drawable.ic_brightness_3_white_24dp);
        } else {
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          dataHolder.setBackLight(true);
          ShowSnackBar(getString(R.string.ConstantsLightOn), SnackBarView.info);
          myFab.setImageResource(R.drawable.ic_wb_sunny_white_24dp);
        }
      }
    });

    // The first logger view is built only on a fresh start; after recreation the fragment manager
    // restores the committed fragments. With search true the index comes from
    // ChangeLogger.MoveLogger("left"), and the 0 here only counts in SetArgs' check against -1.
    if (savedInstanceState == null) {
      // on first time display view for first nav item
      List<Fragment> l_fragment = SetArgs(0, DIRECT_LEFT, true);
      ReplaceFragment(l_fragment, DIRECT_LEFT, "fr_logger");
    }

    // The bar is filled after the first transaction. setBottomTab builds the three tabs and the
    // listener that drives switchMenu.
    bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.content_frame_footer);
    setBottomTab();

    actionBar = getSupportActionBar();
    actionBar.setTitle(R.string.MeasuraeOnline);

    // The cast assumes the circle background is a StateListDrawable whose first state drawable is
    // a GradientDrawable. Any other background throws ClassCastException here.
    final RelativeLayout circle = (RelativeLayout) findViewById(R.id.circle);

    StateListDrawable drawable = (StateListDrawable) circle.getBackground();
    final DrawableContainer.DrawableContainerState dcs =
        (DrawableContainer.DrawableContainerState) drawable.getConstantState();
    // The stroke is later set on this child drawable, so the color change shows in the state list
    // without swapping the background.
    gradientDrawableCircle = (GradientDrawable) dcs.getChildren()[0];

    setColorCircle();

    // When the soft keyboard closes, full screen mode is applied to the window again.
    KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
      @Override
      public void onVisibilityChanged(boolean isOpen) {
        if (!isOpen) {
          MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
              Utils.FullScreencall(getWindow());
            }
          });
        }
        Log.d(LOG_TAG, "keyboard is: " + isOpen);
      }
    });

  }

  /**
   * The stroke is 3 wide, YellowGreen while DataHolder reports a socket login and Silver
   * otherwise. It runs at start and on every loginToSerwer status event.
   */
  private void setColorCircle() {
    int socketColor = dataHolder.issocketLogin() ? getResources().getColor(R.color.YellowGreen)
        : getResources().getColor(R.color.Silver);

    // The stroke is set through runOnUiThread, so a caller on any thread can ask for it; on the UI
    // thread it runs at once.
    runOnUiThread(new Runnable() {
      public void run() {
        gradientDrawableCircle.setStroke(3, socketColor);
      }
    });
  }

  /**
   * The new theme is written to both DataHolder and the "saved_theme" preference. That lets
   * onResume compare the two and apply a changed theme only once.
   */
  private void changeTheme(int theme) {
    Utils.changeToTheme(this, theme);
    dataHolder.setId_theme(theme);
    SharedPrefs.savePreferencesInt(this, "saved_theme", theme);
  }

  /**
   * Tab positions 0, 1 and 2 are left, settings and right, and switchMenu's cases follow the same
   * order.
   */
  private void setBottomTab() {
    int color_activ = R.color.White;
    int color_noActiv = R.color.Silver;

    // These hold color resource ids, not colors: White and Silver on the default theme, and the
    // theme's own bottom-bar colors otherwise.
    if (dataHolder.getId_theme() != Utils.THEME_DEFAULT) {
      color_activ = R.color.colorBottomNavActiv;
      color_noActiv = R.color.colorBottomNavNoactiv;
    }

    // The bar is emptied and its listener dropped before the rebuild, so each call starts again
    // from three tabs with no badge.
    bottomNavigationBar
        .clearAll();
    bottomNavigationBar.setTabSelectedListener(null);
    bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED).setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
        .setActiveColor(color_activ)
        .setInActiveColor(color_noActiv)
        .setBarBackgroundColor(
            R.color.transparent)
        .setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
          @Override
          public void onTabSelected(int position) {
            switchMenu(position);
          }

          @Override
          public void onTabUnselected(int position) {

          }

          @Override
          public void onTabReselected(int position) {
            switchMenu(position);
          }
        });
    bottomNavigationBar
        .addItem(new BottomNavigationItem(
            Helpers.getIcon(R.string.font_awesome_chevron_circle_left, 24, this),
            getString(R.string.directLeft)))
        .addItem(new BottomNavigationItem(
            Helpers.getIcon(R.string.font_awesome_wrench, 24, this),
            getString(R.string.nav_bottom_settings)))
        .addItem(new BottomNavigationItem(
            Helpers.getIcon(R.string.font_awesome_chevron_circle_right, 24, this),
            getString(R.string.directRight)))
        .initialise(); // initialise bottom navigation bar

  }

  /**
   * The three tabs are rebuilt with a red "!" badge on the settings tab. This runs only after
   * setBottomTab on the return from the settings menu, so the badge replaces the plain bar built
   * just before.
   */
  private void setErrorBadge() {

    bottomNavigationBar.clearAll();
    BadgeItem numberBadgeItem =
        new BadgeItem().setBorderWidth(1).setBackgroundColorResource(R.color.Red).setText("!");

    bottomNavigationBar
        .addItem(new BottomNavigationItem(
            Helpers.getIcon(R.string.font_awesome_chevron_circle_left, 24, this),
            getString(R.string.directLeft)))
        .addItem(new BottomNavigationItem(
            Helpers.getIcon(R.string.font_awesome_wrench, 24, this),
            getString(
                R.string.nav_bottom_settings)).setBadgeItem(
            numberBadgeItem))
        .addItem(new BottomNavigationItem(
            Helpers.getIcon(R.string.font_awesome_chevron_circle_right, 24, this),
            getString(R.string.directRight)))
        .initialise(); // initialise bottom navigation bar

  }

  /**
   * Tabs 0 and 2 ask ChangeLogger for the next logger in their direction, since search is true.
   * Tab 1 opens the settings menu. Any other position does nothing.
   */
  private void switchMenu(int position) {
    List<Fragment> l_fragment;

    switch (position) {
      case 0:
        l_fragment = SetArgs(dataHolder.getIndexArrayLogger(), DIRECT_LEFT, true);
        ReplaceFragment(l_fragment, DIRECT_LEFT, "fr_logger");
        break;
      case 1:
        Fragment fragm = SettingsFragment.newInstance();

        ReplaceFragment(fragm, DIRECT_LEFT, "fr_settings_menu");

        break;
      case 2:
        l_fragment = SetArgs(dataHolder.getIndexArrayLogger(), DIRECT_RIGHT, true);
        ReplaceFragment(l_fragment, DIRECT_RIGHT, "fr_logger");
        break;
    }
  }

  /**
   * The dialog title shows whether confirming will start or stop auto scan, judged by time_scan.
   */
  private void MenuScan() {

    String Title;

    // The interval is read when the dialog is built, not when OK is pressed.
    int time_scan_menu = dataHolder.getTimescan();
    if (time_scan == 0)
      Title = this.getResources().getString(R.string.uruchomicAutoScanowanie);
    else
      Title = this.getResources().getString(R.string.zatrzymacAutoscan);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder
        .setIcon(R.drawable.ic_help_outline_white_24dp)
        .setTitle(Title)
        .setPositiveButton(this.getResources().getString(R.string.ok),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                ChallengesActionReceiver.cancelNotification(MainActivity.this, 0);
                // Starting uses the configured interval and falls back to 1 when it is 0. For
                // example, getTimescan() of 5 sets time_scan to 5, sends autoscan true to the
                // service and shows an interval of 5 with "s".
                if (time_scan == 0) {
                  if (time_scan_menu != 0) {
                    time_scan = time_scan_menu;
                  } else {
                    time_scan = 1;
                  }
                  SendEventToServiceScan(true);
                  ShowSnackBar("Uruchomione autoskanowanie.\n" +
                      getResources().getString(R.string.interwalSkanowania) + time_scan + "s",
                      SnackBarView.info);
                } else {
                  // Stopping sets time_scan back to 0, so the next dialog offers a start again.
                  time_scan = 0;
                  SendEventToServiceScan(false);
                  ShowSnackBar("Zatrzymane autoskanowanie.", SnackBarView.info);
                }
              }
            })
        .setNegativeButton(this.getResources().getString(R.string.nie), null);

    // Notification 0 is cancelled both when the dialog opens and again on OK. The negative button
    // has no listener and only dismisses.
    ChallengesActionReceiver.cancelNotification(MainActivity.this, 0);
    alertDialogBuilder.show();
  }

  /**
   * The framework stores the fragment and view state, which onCreate leaves to the fragment
   * manager to restore.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * The message is queued and the queue is drained at once, so in practice each call shows its own
   * Snackbar, anchored on the drawer layout.
   */
  private void ShowSnackBar(String message, SnackBarView view) {
    ModelSnack ms = new ModelSnack();
    ms.setMess(message);
    ms.setView(view);
    myQueue.offer(ms);
    while (!myQueue.isEmpty()) {

      ModelSnack _ms = myQueue.poll();
      CharSequence mess = _ms.getMess();
      // A confirm snackbar stays until it is dismissed, and any other stays for the long duration.
      // The background is colorPrimary for info and red for any other view.
      int duration = view == SnackBarView.confirm ? Snackbar.LENGTH_INDEFINITE
          : Snackbar.LENGTH_LONG;
      int bgColor = (_ms.getView() == SnackBarView.info) ? getResources().getColor(R.color.colorPrimary)
          : Color.RED;

      Snackbar snackbar = Snackbar.make(mDrawerLayout, mess, duration);
      // This callback only logs how the snackbar was dismissed; no dismissal changes any state.
      snackbar
          .setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
              switch (event) {

                case Snackbar.Callback.DISMISS_EVENT_ACTION:
                  Log.d(LOG_TAG, "Snackbar.Callback.DISMISS_EVENT_ACTION");

                  break;

                case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
                  Log.d(LOG_TAG, "Snackbar.Callback.DISMISS_EVENT_TIMEOUT");

                  break;

                case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
                  Log.d(LOG_TAG, "Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE");

                  break;
              }
            }
          });

      // Only a confirm snackbar gets an OK action, and tapping it shows a short second snackbar.
      if (view == SnackBarView.confirm) {
        snackbar.setAction("OK", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Snackbar snackbar1 = Snackbar.make(mDrawerLayout, "Message is restored!",
                Snackbar.LENGTH_SHORT);
            snackbar1.show();
          }
        });
      }

      View snackBarView = snackbar.getView();
      snackBarView.setBackgroundColor(bgColor);
      snackbar.show();
    }
  }

  /**
   * This subscriber is not sticky and uses the default thread mode, so it runs on the posting
   * thread and only while registered between onResume and onPause. Unknown fragment ids fall
   * through the switch and are ignored.
   */
  @Subscribe
  public void onEventChangeFragment(EventChangeFragment idFragment) {
    Log.d(LOG_TAG, "event received ");
    List<Fragment> l_fragment;

    switch (idFragment.getIdfragment()) {
      case "fr_logger":
        // The source screen decides how the logger view comes back. From the logger view itself,
        // the event's direction steps to another logger.
        if (idFragment.getIdFrom().equals("fr_logger")) {
          switch (idFragment.getDirect()) {
            // When ChangeLogger returns the index already shown, SetArgs returns null and no
            // transaction happens. For example, with index 2 shown and MoveLogger("right")
            // returning 2, the screen stays as it is.
            case right:
              l_fragment =
                  SetArgs(dataHolder.getIndexArrayLogger(), DIRECT_RIGHT, true);

              ReplaceFragment(l_fragment, DIRECT_RIGHT, "fr_logger");
              break;
            case left:
              l_fragment = SetArgs(dataHolder.getIndexArrayLogger(), DIRECT_LEFT, true);
              ReplaceFragment(l_fragment, DIRECT_LEFT, "fr_logger");
              break;
          }
        } else if (idFragment.getIdFrom().equals("fr_settings_menu")) {
          // The index is kept with search false. Because the current tag is "fr_settings_menu"
          // here, SetArgs never takes its null shortcut and the pair is always rebuilt.
          l_fragment = SetArgs(dataHolder.getIndexArrayLogger(), DIRECT_RIGHT, false);
          ReplaceFragment(l_fragment, DIRECT_RIGHT, "fr_logger");
          setBottomTab();
          String mess;
          SnackBarView view;
          // DataHolder's settings error flag picks between a warning with the badge on the
          // settings tab and an info snackbar saying the changes were saved.
          if (dataHolder.getErrorSettings()) {
            setErrorBadge();
            mess = getString(R.string.checkSettings);
            view = SnackBarView.warning;
          } else {

            mess = getString(R.string.ChangesSaved);
            view = SnackBarView.info;
          }
          ShowSnackBar(mess, view);

          actionBar.setTitle(R.string.MeasuraeOnline);
        } else if (idFragment.getIdFrom().equals("fr_license")) {
          // Leaving the license screen goes back to the shared Info instance instead of the logger
          // view.
          ReplaceFragment(info, DIRECT_RIGHT, "fr_info");
        } else {
          // Any other source goes straight back to the current logger and resets the bar and the
          // title.
          l_fragment = SetArgs(dataHolder.getIndexArrayLogger(), DIRECT_RIGHT, false);

          ReplaceFragment(l_fragment, DIRECT_RIGHT, "fr_logger");
          setBottomTab();
          actionBar.setTitle(R.string.MeasuraeOnline);
        }
        break;

      // Each screen below is a single fragment that removes the logger header. All except the
      // settings menu slide in from the left.
      case "fr_license":
        ReplaceFragment(new License(), DIRECT_LEFT, "fr_license");
        break;
      case "fr_priv_polcy":
        ReplaceFragment(new PrivacyPolicy(), DIRECT_LEFT, "fr_priv_polcy");
        break;

      case "fr_settings_phone":
        ReplaceFragment(NumberPhone.newInstance(), DIRECT_LEFT,
            "fr_settings_phone");
        break;

      case "fr_settings_mail":
        ReplaceFragment(EmailSettings.newInstance(), DIRECT_LEFT,
            "fr_settings_mail");
        break;

      case "fr_settings_watch":
        ReplaceFragment(Watch.newInstance(), DIRECT_LEFT, "fr_settings_watch");
        break;

      case "fr_settings_tcp":
        ReplaceFragment(SettingsTcp.newInstance(), DIRECT_LEFT, "fr_settings_tcp");
        break;
      case "fr_settings_daily":
        ReplaceFragment(SettingsDaily.newInstance(), DIRECT_LEFT,
            "fr_settings_daily");
        break;
      case "fr_settings_notif":
        ReplaceFragment(Notifications.newInstance(), DIRECT_LEFT,
            "fr_settings_notif");
        break;
      case "fr_settings_alarm":
        ReplaceFragment(Alarms.newInstance(), DIRECT_LEFT, "fr_settings_alarm");
        break;
      case "fr_settings_id":
        ReplaceFragment(ID_List.newInstance(), DIRECT_LEFT, "fr_settings_id");
        break;

      case "fr_settings_menu":
        ReplaceFragment(SettingsFragment.newInstance(), DIRECT_RIGHT,
            "fr_settings_menu");
        break;

      case "fr_settings_user":
        ReplaceFragment(User.newInstance(), DIRECT_LEFT, "fr_settings_user");
        break;
    }
  }

  private void selectLogger(int position) {

    // Nothing happens when the chosen index is already the stored one, even if another screen is
    // currently shown.
    if (position != dataHolder.getIndexArrayLogger()) {

      // Coming from a non-logger screen, the bar and the title are reset before the logger view
      // returns.
      if (!dataHolder.getCurrentFragment().equals("fr_logger")) {
        setBottomTab();
        actionBar.setTitle(R.string.MeasuraeOnline);
      }

      selectItem(position, DIRECT_LEFT);
    }
  }

  private void takePhoto(String serial) {
    // The drawers are closed first, so the camera opens over the plain content.
    mDrawerLayout.closeDrawers();

    if (!Helpers.canWriteOnExternalStorage()) { // is it available
      ShowSnackBar(getString(R.string.errorOperationOnFile), SnackBarView.warning);
    } else {

      // mkdirs makes sure the picture folder exists. The file is named serial + ".jpg", the same
      // name getPicture and deletePicture use, so the new photo shows in the drawer on its next
      // rebuild.
      File newdir = new File(Constants.FILES.dir);
      newdir.mkdirs();
      String file = Constants.FILES.dir + serial + ".jpg";

      File newfile = new File(file);
      try {
        newfile.createNewFile();
      } catch (IOException e) {
      }

      // The camera app writes its full image to this file URI, given as EXTRA_OUTPUT.
      Uri outputFileUri = Uri.fromFile(newfile);

      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
      // The request code 1234 is the one onActivityResult checks.
      startActivityForResult(cameraIntent, 1234);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A successful capture is only logged; the drawer picks up the file the next time updateDrawer
    // runs.
    if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
      Log.d(LOG_TAG, "photo is clicket ok ");
    }
  }

  /**
   * This returns the fragment pair for a logger: index 0 is the LoggerItem and index 1 the
   * LoggerHeaderFragment, the order the list ReplaceFragment expects.
   */
  private List<Fragment> SetArgs(int position, String dir, boolean search) {
    List<Fragment> l_fragment = new ArrayList<>();
    int move;

    // With search the target index comes from ChangeLogger for the direction, and position is used
    // only in the -1 check below. Without search the position is the target.
    if (search) {
      move = ChangeLogger.getInstance().MoveLogger(dir);
      Log.d(LOG_TAG, "SetArgs position: " + position + " move: " + move);
    } else {
      move = position;
    }

    // Null means the logger view already shows this index, and ReplaceFragment treats null as "do
    // nothing". Position -1 never takes this branch, so a pair is always built for it.
    if (position != -1 && move == dataHolder.getIndexArrayLogger() && dataHolder.getCurrentFragment()
        .equals("fr_logger")) {
      l_fragment = null;
    } else {
      // The new index is stored before the fragments are created, so DataHolder already matches
      // the screen that is about to be committed.
      dataHolder.setIndexArrayLogger(move);
      loggerItem = LoggerItem.newInstance(move);
      loggerHeader = LoggerHeaderFragment.newInstance(move);
      l_fragment.add(loggerItem);
      l_fragment.add(loggerHeader);
    }
    return l_fragment;
  }

  public void selectItem(int position, String dir) {
    Log.d(LOG_TAG, "position " + position);

    List<Fragment> l_fragment;

    l_fragment = SetArgs(position, dir, false);

    ReplaceFragment(l_fragment, dir, "fr_logger");

    // The list position checked here is the logger index passed in, and the drawer is closed
    // afterwards.
    mDrawerList.setItemChecked(position, true);
    mDrawerLayout.closeDrawer(mDrawerList);
  }

  private void ReplaceFragment(List<Fragment> l_fragment, String direct, String tagFragment) {

    Log.d(LOG_TAG, "ReplaceFragment list");
    // A null list from SetArgs commits no transaction and leaves the current fragment tag as it
    // was.
    if (l_fragment != null) {
      FragmentManager fragmentManager = getFragmentManager();

      FragmentTransaction transaction = fragmentManager.beginTransaction();

      if (direct.equals(DIRECT_LEFT)) {
        transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
      } else if (direct.equals(DIRECT_RIGHT)) {
        transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
      }

      // The header gets the tag "header", which the single-fragment ReplaceFragment looks up to
      // remove it.
      transaction.replace(R.id.content_frame_header, l_fragment.get(1), "header");
      transaction.replace(R.id.content_frame, l_fragment.get(0), "fr_logger");
      // The tag is recorded before commit, and commit runs the transaction later, so DataHolder
      // names the new screen before its fragments are attached.
      dataHolder.setCurrentFragment(tagFragment);
      Log.d(LOG_TAG, "transaction commit");

      transaction.commit();
    }
  }

  private void ReplaceFragment(Fragment fragment, String direct, String tagFragment) {

    Log.d(LOG_TAG, "ReplaceFragment ");
    FragmentManager fragmentManager = getFragmentManager();

    FragmentTransaction transaction = fragmentManager.beginTransaction();

    // As in the list version, only "left" and "right" choose slide animations.
    if (direct.equals(DIRECT_LEFT)) {
      transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
    } else if (direct.equals(DIRECT_RIGHT)) {
      transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    // A single screen takes the content area, so the logger header is removed from its frame. The
    // fragment gets no tag; only DataHolder records which screen is shown. The header is found by
    // its tag, since one restored with the activity is not in loggerHeader.
    Fragment header = fragmentManager.findFragmentByTag("header");
    if (header != null)
      transaction.remove(header);
    transaction.replace(R.id.content_frame, fragment);
    dataHolder.setCurrentFragment(tagFragment);
    transaction.commit();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Synchronizing after restore makes the toggle icon match whether the drawer was open.
    mDrawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The toggle gets the new configuration so it can update itself.
    mDrawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    // Returning true shows the inflated menu.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The toggle handles the home icon first, and then no menu action runs.
    if (mDrawerToggle.onOptionsItemSelected(item))
      return true;

    // Info and Daily reuse the fields created with the activity, and exit opens the same dialog
    // that the back key does.
    switch (item.getItemId()) {

      case R.id.action_info:
        ReplaceFragment(info, DIRECT_LEFT, "fr_info");
        break;
      case R.id.action_daily:
        ReplaceFragment(daily, DIRECT_LEFT, "fr_daily");
        break;
      case R.id.action_exit:
        SetExit();
        break;

    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Subscribers marked sticky get the latest posted event of their type again on every
    // registration, so each resume replays the last snack message and service status. A logger
    // selection is removed once this registration has delivered it. The guard is needed because
    // EventBus throws when a subscriber that is already registered registers again.
    if (!bus.getBus().isRegistered(this)) bus.getBus().register(this);
    bus.getBus().removeStickyEvent(EventSelectLoger.class);

    // The service is told the activity is visible; onPause sends the matching false.
    SendEventToService(true);

    // The theme saved by changeTheme is read back with THEME_DEFAULT as the fallback when no value
    // is stored.
    int saved_theme = SharedPrefs.readPreferencesInt(this,
        "saved_theme", Utils.THEME_DEFAULT);

    // changeTheme also writes the value to DataHolder and preferences, so this check passes on the
    // next resume.
    if (saved_theme != dataHolder.getId_theme()) changeTheme(saved_theme);

    // THEME_WHITE maps to ThemeBright, and any other value maps to ThemeDark.
    switch (saved_theme) {
      case Utils.THEME_WHITE:
        setTheme(R.style.ThemeBright);
        break;
      default:
        setTheme(R.style.ThemeDark);
        break;
    }

    // The keep-screen-on flag belongs to this window, so it is applied again from DataHolder so
    // that a recreated window matches the stored setting.
    if (!dataHolder.isBackLight()) {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      myFab.setImageResource(R.drawable.ic_brightness_3_white_24dp);
    } else {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      myFab.setImageResource(R.drawable.ic_wb_sunny_white_24dp);
    }

    Log.i(LOG_TAG, "onResume");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(LOG_TAG, "onDestroy");
  }

  @Override
  protected void onStart() {
    super.onStart();
    Log.d(LOG_TAG, "onStart");
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d(LOG_TAG, "onPause");
    // The service is told the activity is hidden before the activity leaves the bus.
    SendEventToService(false);
    if (bus.getBus().isRegistered(this)) bus.getBus().unregister(this);
    // Clearing the tag makes every check against "fr_logger" fail until a ReplaceFragment call
    // sets it again. After a resume, SetArgs then always builds a new pair and the first back
    // press rebuilds the logger view.
    dataHolder.setCurrentFragment("");
  }

  @Override
  public void onBackPressed() {

    // Back on any other screen returns to the logger view, on the logger shown before. Only from
    // the logger view does back close the drawer or ask to exit.
    if (!dataHolder.getCurrentFragment().equals("fr_logger")) {
      List<Fragment> l_fragment =
          SetArgs(dataHolder.getIndexArrayLogger(), DIRECT_LEFT, false);
      ReplaceFragment(l_fragment, DIRECT_LEFT, "fr_logger");
      setBottomTab();
      actionBar.setTitle(R.string.MeasuraeOnline);
      return;
    }

    // The drawer is opened from the start edge, so both gravities are checked and closed.
    if (mDrawerLayout.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
      mDrawerLayout.closeDrawer(Gravity.START | Gravity.LEFT);
    } else {
      SetExit();
    }
  }

  /**
   * Long-pressing a logger row opens the photo dialog for that logger.
   */
  private class DrawerItemLongClickListener implements ListView.OnItemLongClickListener {

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

      // Position 0 is the drawer header view, which has no serial or name fields.
      if (position != 0) {
        // The serial and name are read back from the row's own TextViews rather than from the
        // adapter list.
        String serial = ((TextView) view.findViewById(R.id.nav_serial)).getText().toString();
        String name = ((TextView) view.findViewById(R.id.nav_name)).getText().toString();
        Log.d(LOG_TAG, "onItemDrawerLongClick " + position + " serial: " + serial);
        shootDialog(serial, name);

      }

      return false;
    }
  }

  protected void shootDialog(String serial, String name) {
    // The white help icon is for the default theme and the black one for any other theme, so the
    // icon contrasts with the dialog.
    int theme = dataHolder.getId_theme();

    int iconResource = theme == Utils.THEME_DEFAULT ? R.drawable.ic_help_outline_white_24dp
        : R.drawable.ic_help_outline_black_24dp;

    // Making a photo and deleting one both use the serial captured here. The neutral button only
    // dismisses.
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder
        .setIcon(iconResource)
        .setTitle(getString(R.string.zdjecie) + name)
        .setMessage(getString(R.string.takePicture))
        .setPositiveButton(getString(R.string.make), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            takePhoto(serial);
          }
        })
        .setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            deletePicture(serial);
          }
        })
        .setNeutralButton(getString(R.string.cancel), null)
        .show();
  }

  private void SetExit() {
    // Three choices: one hides the task and leaves the activity and service running, one stops the
    // service and finishes the activity, and cancel only dismisses.
    int theme = dataHolder.getId_theme();
    int iconResource = theme == Utils.THEME_DEFAULT ? R.drawable.ic_help_outline_white_24dp
        : R.drawable.ic_help_outline_black_24dp;

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder
        .setIcon(iconResource)
        .setTitle("RT2014 Server")
        .setNeutralButton(getString(R.string.ukryj), new DialogInterface.OnClickListener() {
          // Hiding cancels notification 0 and moves the whole task to the back without finishing
          // anything.
          public void onClick(DialogInterface dialog, int id) {
            ChallengesActionReceiver.cancelNotification(MainActivity.this, 0);
            moveTaskToBack(true);
          }
        })
        .setPositiveButton(getString(R.string.zamknij), new DialogInterface.OnClickListener() {
          // Closing asks the service to leave the foreground before the activity finishes.
          public void onClick(DialogInterface dialog, int id) {
            ChallengesActionReceiver.cancelNotification(MainActivity.this, 0);
            stopMyService();
            finish();
          }
        })
        .setNegativeButton(getString(R.string.cancel), null)
        .show();
  }

  private void stopMyService() {

    // The stop goes through startService with a stop-foreground action so the service ends itself.
    // The running check avoids starting the service just to stop it.
    if (isMyServiceRunning(MainService.class)) {
      Intent stopIntent = new Intent(this, MainService.class);
      stopIntent.setAction("com.zallenor.rt2014.Service.MainService.action.stopforeground");
      startService(stopIntent);
    }
  }

  private void StartMyService() {
    // The service is started with its start-foreground action only when it is not already listed
    // as running.
    if (isMyServiceRunning(MainService.class)) {
      Log.d(LOG_TAG, "service byl uruchomiony");
    } else {
      Intent startIntent = new Intent(this, MainService.class);
      startIntent.setAction("com.zallenor.rt2014.Service.MainService.action.startforeground");
      startService(startIntent);
    }
  }

  private boolean isMyServiceRunning(Class<?> serviceClass) {
    // The check walks every service ActivityManager reports, with no count limit, and matches on
    // the full class name.
    ActivityManager manager =
        (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
        Integer.MAX_VALUE)) {
      if (serviceClass.getName()
          .equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  private void deletePicture(String serial) {
    // Outcomes: a deleted file shows an info snackbar, a file that fails to delete shows an error
    // warning, a missing file shows the no-picture warning, and any exception shows the error
    // warning.
    if (!Helpers.canWriteOnExternalStorage()) { // is it available
      ShowSnackBar(getString(R.string.errorOperationOnFile), SnackBarView.warning);
    } else {
      try {
        File imgFile = new File(Constants.FILES.dir + serial + ".jpg");
        if (imgFile.exists()) {
          if (imgFile.delete())
            ShowSnackBar(getString(R.string.picturedeleted), SnackBarView.info);
          else
            ShowSnackBar(getString(R.string.errorOperationOnFile), SnackBarView.warning);
        } else {
          ShowSnackBar(getString(R.string.NoPicture), SnackBarView.warning);
        }
      } catch (Exception e) {
        ShowSnackBar(getString(R.string.errorOperationOnFile), SnackBarView.warning);
      }
    }
  }

  private Bitmap getPicture(String serial) {
    // The result is never null: the stock logger2 drawable is used when the file is missing or
    // cannot be decoded, or when an exception occurs, and in that last case an error snackbar also
    // appears.
    Bitmap bitmap;

    try {
      File imgFile = new File(Constants.FILES.dir + serial + ".jpg");

      if (imgFile.exists()) {
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        if (myBitmap == null) {
          bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logger2);
        } else {
          // A decoded photo is scaled to 100 by 100 for the drawer row.
          bitmap = Helpers.scaleBitmap(myBitmap, 100, 100);
        }
      } else {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logger2);
      }
    } catch (Exception e) {
      ShowSnackBar(getString(R.string.errorOperationOnFile), SnackBarView.warning);
      bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logger2);
    }
    return bitmap;
  }

  public void updateDrawer() {
    Log.d(LOG_TAG, "updateDrawer");
    // The header name and picture are refreshed along with the rows, so a profile change made
    // elsewhere shows the next time the drawer opens.
    nameDrawer.setText(dataHolder.user.getGname());

    // pic keeps its earlier value when the UID is empty, and that value is set on the image either
    // way.
    if (!dataHolder.user.getFirebaseUID().isEmpty()) {
      pic = Uri.parse(
          Constants.FILES.dir + dataHolder.user.getFirebaseUID() + ".jpg");
    }
    nav_header_pict.setImageURI(pic);
    // The rows are rebuilt from scratch into the adapter's own list.
    navDrawerItems.clear();

    for (int i = 0; i < dataHolder.getRT_array().size(); i++) {

      // Loggers whose GetTimeout is true get no row. For example, three loggers with the second
      // timed out give two rows, at list positions 1 and 2 under the header.
      if (!dataHolder.getRT_array().get(i).GetTimeout()) {
        navDrawerItems.add(new NavDrawerItem(dataHolder.getRT_array().get(i).GetName(),
            dataHolder.getRT_array().get(i).GetSerial(),
            Helpers.GetValue(dataHolder.getRT_array().get(i).l_dt_item,
                "RSSI"), Helpers.GetBat(dataHolder.getRT_array().get(i).l_dt_item, "Vbat"),
            getPicture(dataHolder.getRT_array().get(i).GetSerial()),
            Helpers.ArrayAlarm(dataHolder.getRT_array().get(i))));
      }
    }

    // The adapter is notified and the visible rows are redrawn, because the list was refilled in
    // place.
    adapter.notifyDataSetChanged();
    mDrawerList.invalidateViews();
  }

  private void SendEventToService(boolean showMainActivity) {
    Log.d(LOG_TAG, "send busevent to MainService");
    // The first flag marks this event as a visibility message, and the second carries true from
    // onResume or false from onPause.
    EventToService event = new EventToService();
    event.setIsMessageActiv_viewerActivity(true);
    event.setActiv_viewerActivity(showMainActivity);
    bus.getBus().post(event);
  }

  private void SendEventToServiceScan(boolean scan) {
    Log.d(LOG_TAG, "send busevent to MainService");
    // The first flag marks this event as an auto scan message, and the second says whether
    // scanning should start or stop.
    EventToService event = new EventToService();

    event.setMessage_Autoscan(true);
    event.setAutoscan(scan);

    bus.getBus().post(event);
  }

  /**
   * A tap on a logger row shows that logger; the header row at position 0 is ignored.
   */
  private class DrawerItemClickListener implements ListView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      if (position != 0) {
        String serial = ((TextView) view.findViewById(R.id.nav_serial)).getText().toString();
        // The row's serial maps to an index in DataHolder's logger array, and -1 means no logger
        // with that serial was found.
        int pos = Helpers.GetPositionListLogger(serial);
        Log.d(LOG_TAG, "onDraver select: " + pos + " serial: " + serial);
        if (pos != -1) {
          selectLogger(pos);
        } else {

          // For an unknown serial, the logger view is rebuilt only when another screen is shown.
          // selectItem passes -1 through SetArgs with search false, so that index is stored and
          // used for the new pair.
          if (!dataHolder.getCurrentFragment().equals("fr_logger")) {
            selectItem(pos, DIRECT_LEFT);
            setBottomTab();
            actionBar.setTitle(R.string.MeasuraeOnline);
          }
        }
        mDrawerLayout.closeDrawer(mDrawerList);
      }
    }
  }

  /**
   * This is sticky, so a selection posted before registration still arrives. An activity that is
   * registered when it is posted leaves it for the one that the confirm starts; onResume removes
   * it after registration, so a later resume does not replay it. selectLogger ignores it when that
   * logger is already shown.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventSelectLoger(EventSelectLoger event) {
    Log.d(LOG_TAG, "EventselectLogger received ");

    // A serial that maps to -1 is ignored.
    final int position =
        Helpers.GetPositionListLogger(event.getSerial());
    // In MAIN thread mode this handler already runs on the UI thread, so runOnUiThread runs the
    // selection at once.
    if (position != -1) MainActivity.this.runOnUiThread(new Runnable() {
      public void run() {
        selectLogger(position);
      }
    });
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventShowSnackMessage(EventShowSnackMessage event) {
    Log.d(LOG_TAG, "EventShowSnackMessage received ");
    // The event's own message and view go straight to ShowSnackBar, which picks the duration and
    // color from that view.
    MainActivity.this.runOnUiThread(new Runnable() {
      public void run() {
        ShowSnackBar(event.getMessage(), event.getView());
      }
    });
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventStatusFromService(EventStatusFromService event) {
    Log.d(LOG_TAG, "EventStatusFromService received ");

    // Only a loginToSerwer status changes the circle stroke; any other kind skips this switch.
    switch (event.getWho_event()) {
      case loginToSerwer:
        setColorCircle();
        break;
    }

    // Every status event refreshes the drawer, but only while it is open, and an open drawer
    // reflects service changes as they arrive.
    if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
      MainActivity.this.runOnUiThread(new Runnable() {
        public void run() {
          updateDrawer();
        }
      });
    }
  }
}
