/*
 * Builds a prayer-times screen: the user's location and today's Hijri date, one row per prayer
 * with its start time and an alarm icon, a countdown to an upcoming prayer, and buttons for prayer
 * options and the qiblah direction. The constructor builds the view tree once, wires tap handlers,
 * fills the labels through refreshTimes, asks for the device location, and starts a one-second
 * timer that updates the countdown on the UI thread. bringToFront2 sizes every child from the
 * content width, and it does nothing until the constructor sets initialized as its last step. The
 * four per-prayer lists and prayerNames are read by the same index, and that index is a slot's
 * position in PrayerSlot.getAll(). cancelRefresh stops the timer thread.
 */
package io.bayan.quran.view.prayer;

import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.TextView2.FontSize;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teldatec.core.app.BayanQuranApplication;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.listener.ListenerRegistry;
import io.bayan.common.service.location.GeoLocation;
import io.bayan.common.service.location.LocationException;
import io.bayan.common.service.location.ParseException;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.device.Device;
import io.bayan.quran.device.PushTokenUpdater;
import io.bayan.quran.prayer.PrayerSlot;
import io.bayan.quran.prayer.PrayerTime;
import io.bayan.quran.prayer.PrayerTimes;
import io.bayan.quran.prayer.PrayerTimesService;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.NoticeReason;
import io.bayan.quran.view.NoticeView;
import io.bayan.quran.view.color.ColorPalette;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import static io.bayan.common.layout.Frame.EventType.TAP;
import static io.bayan.common.geometry.ViewBounds.HORIZONTAL;
import static io.bayan.common.geometry.ViewBounds.VERTICAL;
import static io.bayan.common.graphics.FontStyle.NORMAL;
import static io.bayan.common.graphics.FontStyle.BOLD;
import static io.bayan.common.graphics.ModeFlags.MODE_ONE;
import static io.bayan.common.graphics.ModeFlags.MODE_THREE;
import static io.bayan.common.graphics.ModeFlags.MODE_TWO;
import static io.bayan.common.util.Units.scale;
import static io.bayan.quran.resource.Icons.NoticeIcon.ALARM;
import static io.bayan.quran.resource.Icons.NoticeIcon.ALARM_SELECTED;
import static io.bayan.quran.resource.Icons.NoticeIcon.COMPASS;
import static io.bayan.quran.resource.Icons.NoticeIcon.LOCATION;
import static io.bayan.quran.resource.Icons.NoticeIcon.SETTINGS;

/**
 * Vertical layout whose direct children are rootContainer, countdownRow and buttonRow, with a
 * status notice inserted by showStatus when needed; bringToFront2 gives rootContainer whatever
 * height the others leave.
 */
public final class PrayerTimesView extends FlexLayout {
    /**
     * Background of the status notice; it is applied only in showStatus.
     */
    private static final Color2 backgroundColor = new Color2(242, 242, 236);
    /**
     * Used for both the width and height of the two bottom buttons and for the height of
     * buttonRow.
     */
    private static final double buttonSize = scale(40.0);
    /**
     * Side of each alarm icon, and also the minimum height of a prayer row in bringToFront2.
     */
    private static final double iconSize = scale(32.0);
    private NoticeView statusView;
    private Painter rootContainer;
    private FlexLayout mainColumn;
    private FlexLayout headerColumn;
    private FlexLayout locationRow;
    private BoundedView locationLabel;
    private SimpleLinearView locationIcon;
    private BoundedView dateLabel;
    private SimpleLinearView divider;
    private FlexLayout prayerList;
    /**
     * prayerRows, prayerIcons, prayerNameLabels and prayerTimeLabels are filled together in one
     * loop, so entry i of each belongs to the same slot.
     */
    private List<FlexLayout> prayerRows;
    private List<FormView> prayerIcons;
    private List<BoundedView> prayerNameLabels;
    private List<BoundedView> prayerTimeLabels;
    private FlexLayout countdownRow;
    private BoundedView timeLeftLabel;
    private BoundedView countdownLabel;
    private FlexLayout buttonRow;
    private FormView optionsButton;
    private FormView qiblahButton;
    /**
     * Owned by this view and started in the constructor; only cancelRefresh stops it.
     */
    private Timer refreshTimer;
    /**
     * Stays false while the constructor runs, so the bringToFront2 call reached through
     * refreshTimes during construction returns before any child is sized.
     */
    private boolean initialized;
    /**
     * Display names in slot order. refreshTimes reads it by row index, and updateCountdown reads
     * it by slot id minus 1, so ids are taken to start at 1 in this same order.
     */
    private List<Strings.Prayer> prayerNames = Arrays.asList(
            Strings.Prayer.PRAYER_FAJR, Strings.Prayer.SHUROUQ, Strings.Prayer.PRAYER_DHUHR,
            Strings.Prayer.PRAYER_ASR, Strings.Prayer.PRAYER_MAGHRIB, Strings.Prayer.PRAYER_ISHA
    );

    /**
     * Builds all children first, then registers handlers, fills the labels, requests the location
     * and starts the timer; refreshTimes depends on every label already existing.
     */
    public PrayerTimesView() {
        super(VERTICAL);
        setSpacing(0);
        setDistribution(MODE_TWO);
        setCursor(Color2.IVORY);

        rootContainer = ThemeFactory.createPainter();
        addChild(rootContainer);

        mainColumn = new FlexLayout(VERTICAL);
        mainColumn.setSpacing(0);
        setDistribution(MODE_TWO);
        rootContainer.addChild(mainColumn);

        headerColumn = new FlexLayout(VERTICAL);
        headerColumn.setSpacing(scale(5));
        headerColumn.setDistribution(MODE_TWO);
        headerColumn.setHorizontalSizing(MODE_TWO);
        headerColumn.setMargins(new Insets(0, scale(10), 0, scale(10)));
        mainColumn.addChild(headerColumn);

        locationRow = new FlexLayout(HORIZONTAL);
        locationRow.setHorizontalSizing(MODE_TWO);
        locationRow.setDistribution(MODE_TWO);
        locationRow.setSpacing(scale(5));
        headerColumn.addChild(locationRow);

        locationLabel = ThemeFactory.createTextStyle(FontSize.SIZE_3);
        locationLabel.setText("Manamah");
        locationLabel.setVerticalSizing(MODE_TWO);
        locationRow.addChild(locationLabel);

        locationIcon = ThemeFactory.createSimpleLinearView();
        locationIcon.setTextStyle(LOCATION);
        locationIcon.setSize(scale(15), scale(15));
        locationIcon.setVerticalSizing(MODE_TWO);
        locationRow.addChild(locationIcon);

        dateLabel = ThemeFactory.createTextStyle(FontSize.SIZE_9);
        dateLabel.setHorizontalSizing(MODE_TWO);
        headerColumn.addChild(dateLabel);

        divider = ThemeFactory.createSimpleLinearView();
        divider.setCursor(ColorPalette.lightGray);
        divider.setHeight(scale(1));
        divider.setMargins(new Insets(0, 0, 0, scale(15)));
        mainColumn.addChild(divider);

        prayerList = new FlexLayout(VERTICAL);
        prayerList.setHorizontalSizing(MODE_TWO);
        prayerList.setSpacing(0);
        mainColumn.addChild(prayerList);

        prayerRows = new ArrayList<FlexLayout>();
        prayerIcons = new ArrayList<FormView>();
        prayerNameLabels = new ArrayList<BoundedView>();
        prayerTimeLabels = new ArrayList<BoundedView>();

        // One row per slot, each holding the alarm icon, the name label and the time label in that
        // order before any RTL reversal.
        for (final PrayerSlot slot : PrayerSlot.getAll()) {
            FlexLayout row = new FlexLayout(HORIZONTAL);
            row.setWrapContent(true);
            row.setSpacing(scale(5));
            prayerRows.add(row);
            prayerList.addChild(row);

            FormView icon = ThemeFactory.createFormView();
            icon.setTextStyle(ALARM);
            icon.setAlignment(Color2.GRAY);
            icon.setAlignment(MODE_TWO);
            icon.setVerticalSizing(MODE_TWO);
            icon.setSize(iconSize, iconSize);
            // The slot id is kept in the icon's tag so that one tap filter shared by all icons can
            // recover the slot through PrayerSlot.fromId.
            icon.setTag((int) slot.getId());
            prayerIcons.add(icon);
            row.addChild(icon);

            BoundedView nameLabel = ThemeFactory.createTextStyle(FontSize.SIZE_8);
            nameLabel.setText(slot.name());
            nameLabel.setVerticalSizing(MODE_TWO);
            nameLabel.setWrapContent(true);
            prayerNameLabels.add(nameLabel);
            row.addChild(nameLabel);

            BoundedView timeLabel = ThemeFactory.createTextStyle(FontSize.SIZE_8);
            timeLabel.setStyle(Color2.PINE_GREEN);
            timeLabel.setText("12:23 PM");
            timeLabel.setAlignment(MODE_THREE);
            timeLabel.setVerticalSizing(MODE_TWO);
            prayerTimeLabels.add(timeLabel);
            row.addChild(timeLabel);

            // For right-to-left languages the row's children are reversed so the icon ends up
            // last; onChanged checks this order again later.
            if (AppBootstrap.getAppLanguage().mRTL) {
                row.reverseOrder();
            }
        }

        // The countdown row and button row are children of this view rather than of rootContainer,
        // which is why bringToFront2 subtracts their heights from the root container's height.
        countdownRow = new FlexLayout(HORIZONTAL);
        countdownRow.setDistribution(MODE_TWO);
        countdownRow.setHorizontalSizing(MODE_TWO);
        countdownRow.setMargins(new Insets(0, scale(10), 0, scale(10)));
        addChild(countdownRow);

        timeLeftLabel = ThemeFactory.createTextStyle(FontSize.SIZE_8);
        timeLeftLabel.setAlignment(MODE_THREE);
        countdownRow.addChild(timeLeftLabel);

        countdownLabel = ThemeFactory.createTextStyle(FontSize.SIZE_3);
        countdownLabel.setAlignment(MODE_ONE);
        countdownLabel.setText("24:16");
        countdownRow.addChild(countdownLabel);

        if (AppBootstrap.getAppLanguage().mRTL) {
            countdownRow.reverseOrder();
        }

        buttonRow = new FlexLayout(HORIZONTAL);
        buttonRow.setHeight(buttonSize);
        addChild(buttonRow);

        optionsButton = ThemeFactory.createFormView();
        optionsButton.setTextStyle(SETTINGS);
        optionsButton.setAlignment(MODE_TWO);
        optionsButton.setHorizontalSizing(MODE_ONE);
        optionsButton.setSize(buttonSize, buttonSize);
        buttonRow.addChild(optionsButton);

        qiblahButton = ThemeFactory.createFormView();
        qiblahButton.setTextStyle(COMPASS);
        qiblahButton.setAlignment(MODE_TWO);
        qiblahButton.setHorizontalSizing(MODE_THREE);
        qiblahButton.setSize(buttonSize, buttonSize);
        buttonRow.addChild(qiblahButton);

        // Handlers and listener registration come before refreshTimes so the icons react from the
        // first layout on.
        setupTapHandlers();
        ListenerRegistry.INSTANCE.addListener(this);
        refreshTimes();

        // Init location
        boolean showLoading = UserSettings.getInstance().getPrayerTimesGeoLocation() == null;
        // On success the notice is removed, the labels are refreshed on the UI thread, and the
        // push token is saved when any reminder is on. On failure the location label falls back to
        // the generic text and the exception type picks the feedback.
        final VoidCallback locationCallback = new VoidCallback() {
            @Override
            public final void onSuccess() {
                hideStatus();
                TaskScheduler.runOnUi(new TimerTask() {
                    @Override
                    public final void run() {
                        refreshTimes();
                    }
                });
                if (hasNotificationPrefs()) {
                    PushTokenUpdater.getInstance().savePushToken(FirebaseInstanceId.getInstance().getToken(), null);
                }
            }

            @Override
            public final void onError(final Exception e) {
                Logger.errorException(e);
                locationLabel.setText(Strings.Prayer.CURRENT_LOCATION.value());
                bringToFront2();
                // LocationException shows the location-disabled notice and ParseException shows
                // the permission-denied notice; any other error shows an alert and removes the
                // notice.
                if (e instanceof LocationException) {
                    showStatus(NoticeReason.LOCATION_DISABLED);
                } else if (e instanceof ParseException) {
                    showStatus(NoticeReason.LOCATION_PERMISSION_DENIED);
                } else {
                    ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(),
                            Strings.Prayer.LOCATION_ERROR_MESSAGE.value());
                    hideStatus();
                }
            }
        };
        if (showLoading) {
            ThemeFactory.showProgress(Strings.Prayer.UPDATING_LOCATION.value());
        }
        // Both branches hide the progress overlay only if it was shown. Success stores the
        // location through PrayerTimesService before locationCallback runs, so the refreshTimes it
        // posts reads the new location.
        ServiceRegistry.services.getLocationProvider().requestLocation(new ValueCallback() {
            @Override
            public final void onSuccess(final Object obj) {
                GeoLocation geoLocation = (GeoLocation) obj;
                if (showLoading) {
                    ThemeFactory.hideProgress();
                }
                // The returned instance is unused. The call precedes the static PrayerTimesService
                // call, as it does everywhere in this class.
                PrayerTimesService.getInstance();
                PrayerTimesService.saveGeoLocation(geoLocation);
                if (locationCallback != null) {
                    locationCallback.onSuccess();
                }
            }

            @Override
            public final void onError(final Exception e) {
                if (showLoading) {
                    ThemeFactory.hideProgress();
                }
                if (locationCallback != null) {
                    locationCallback.onError(e);
                }
            }
        });

        refreshTimer = new Timer();
        // java.util.Timer runs this task on its own thread. It fires immediately and then every
        // 1000 ms, and posts updateCountdown to the UI thread, as refreshTimes is.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                TaskScheduler.runOnUi(new TimerTask() {
                    @Override
                    public final void run() {
                        updateCountdown();
                    }
                });
            }
        }, 0, 1000);

        // Set last, so the first real layout pass happens only after every field and the timer
        // exist.
        initialized = true;
    }

    /**
     * Attaches tap filters to the six alarm icons and the two bottom buttons; each filter logs an
     * analytics tap before navigating, and each returns true.
     */
    private void setupTapHandlers() {
        // Handle tap on prayer items
        final Item.ItemFilter prayerTapFilter = new Item.ItemFilter() {
            @Override
            public final boolean accept(final Item item, final EventBus.EventKey pointerId, final int times,
                    final Event event) {
                final PrayerSlot slot = PrayerSlot.fromId(item.getTag());
                AnalyticsLogger.logTapItem(ActionKey.PRAYER_OPTIONS, AnalyticsListSource.PRAYER_TIMES);
                Navigator.showPrayerOptions(
                        slot,
                        new ValueCallback() {
                            @Override
                            public final void onSuccess(final Object obj) {
                                // The options screen reports whether anything changed. Only on
                                // true are the labels refreshed here, alarms rescheduled on a
                                // background thread, and the user possibly prompted for push
                                // notifications.
                                if ((boolean) obj) {
                                    refreshTimes();
                                    TaskScheduler.runOnBackground(new Runnable() {
                                        @Override
                                        public final void run() {
                                            PrayerTimesService.getInstance();
                                            PrayerTimesService.scheduleAlarms();
                                        }
                                    });
                                    askForPushNotifications();
                                }
                            }

                            @Override
                            public final void onError(final Exception e) {
                                Logger.errorException(e);
                            }
                        }
                );
                return true;
            }
        };
        for (int i = 0; i < prayerIcons.size(); i++) {
            prayerIcons.get(i).addListener(TAP, prayerTapFilter);
        }

        // Handle tap on options button
        optionsButton.addListener(TAP, new Item.ItemFilter() {
            @Override
            public final boolean accept(final Item item, final EventBus.EventKey pointerId, final int times,
                    final Event event) {
                AnalyticsLogger.logTapItem(ActionKey.OPTIONS, AnalyticsListSource.PRAYER_TIMES);
                Navigator.showPrayerTimesOptions(
                        new ValueCallback() {
                            @Override
                            public final void onSuccess(final Object obj) {
                                // Same flow as the per-prayer options, except no push-notification
                                // prompt follows.
                                if ((boolean) obj) {
                                    refreshTimes();
                                    TaskScheduler.runOnBackground(new Runnable() {
                                        @Override
                                        public final void run() {
                                            PrayerTimesService.getInstance();
                                            PrayerTimesService.scheduleAlarms();
                                        }
                                    });
                                }
                            }

                            @Override
                            public final void onError(final Exception e) {
                                Logger.errorException(e);
                            }
                        }
                );
                return true;
            }
        });

        // Handle tap on Qiblah button
        qiblahButton.addListener(TAP, new Item.ItemFilter() {
            @Override
            public final boolean accept(final Item item, final EventBus.EventKey pointerId, final int times,
                    final Event event) {
                AnalyticsLogger.logTapItem(ActionKey.QIBLAH, AnalyticsListSource.PRAYER_TIMES);
                Navigator.showQibla();
                return true;
            }
        });
    }

    // Asks once for push notification permission when any prayer notification is enabled
    private void askForPushNotifications() {
        // Prompts only when a reminder is on, the application allows push registration, and
        // permission has not been requested before.
        if (hasNotificationPrefs() && BayanQuranApplication.canRegisterPushToken()
                && !AppSettings.getInstance().isPushNotificationPermissionRequested()) {
            ThemeFactory.showConfirm(Strings.App.PUSH_NOTIFCATION_ALERT_TITLE.value(),
                    Strings.Prayer.PRAYER_NOTIFCATION_REQUEST_MESSAGE.value(), Strings.Common.ENABLE.value(),
                    Strings.Common.CANCEL.value(), new ValueCallback() {
                        @Override
                        public final void onSuccess(final Object obj) {
                            // Only a confirming answer saves the token and marks permission as
                            // requested. The user-asked flag is set on either answer, so after a
                            // cancel the permission flag stays false and a later change can show
                            // the prompt again.
                            if ((boolean) obj) {
                                PushTokenUpdater.getInstance().savePushToken(FirebaseInstanceId.getInstance().getToken(), null);
                                AppSettings.getInstance().setPushNotificationPermissionRequested(true);
                            }
                            UserSettings.getInstance().setUserAskedForPushNotification(true);
                        }

                        @Override
                        public final void onError(final Exception e) {
                            Logger.errorException(e);
                        }
                    });
        }
    }

    @Override
    public final void onChanged() {
        super.onChanged();

        // Looks at whether the icon (the only FormView child) comes first. RTL reverses a row only
        // when the icon is first, LTR only when it is not, so running this twice leaves the rows
        // unchanged.
        for (FlexLayout row : prayerRows) {
            if (AppBootstrap.getAppLanguage().mRTL) {
                if (ListUtils.first(row.getChildren()) instanceof FormView) {
                    row.reverseOrder();
                }
            } else {
                if (!(ListUtils.first(row.getChildren()) instanceof FormView)) {
                    row.reverseOrder();
                }
            }
        }

        for (BoundedView label : prayerNameLabels) {
            label.setAlignment(MODE_ONE);
        }

        bringToFront2();
    }

    /**
     * Fills the location label, the Hijri date label, the per-prayer labels and icons, then the
     * countdown, and requests a layout.
     */
    private void refreshTimes() {
        PrayerTimesService.getInstance();
        GeoLocation location = PrayerTimesService.getGeoLocation();
        if (location == null) {
            locationLabel.setText(Strings.Prayer.UPDATING_LOCATION.value());
        } else {
            // Falls back from city to state to country, and finally to the generic
            // current-location string when all three are null.
            String locationText = location.city;
            if (locationText == null) {
                locationText = location.state;
            }
            if (locationText == null) {
                locationText = location.country;
            }
            if (locationText == null) {
                locationText = Strings.Prayer.CURRENT_LOCATION.value();
            }
            locationLabel.setText(locationText);
        }

        // Date, shown in the Hijri calendar
        PrayerTimesService prayerTimes = PrayerTimesService.getInstance();
        Date date = new Date();
        Locale locale = Locale.getDefault();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        // Calendar reports BC years counting back from 1, while LocalDate uses proleptic years, so
        // a BC year y becomes 1 - y; for example 5 BC becomes -4.
        int gregorianYear = calendar.get(Calendar.ERA) == GregorianCalendar.BC ? 1 - year : year;
        java.time.chrono.HijrahDate hijriDate = java.time.chrono.HijrahDate.from(java.time.LocalDate.of(gregorianYear,
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        // MONTH_OF_YEAR runs from 1 to 12, so month - 1 indexes lunarMonths from 0 to 11.
        int month = hijriDate.get(java.time.temporal.ChronoField.MONTH_OF_YEAR);
        String monthName = prayerTimes.lunarMonths.get(month - 1).value();
        // Weekday name in the default locale, the Hijri day padded to two digits, the Hijri month
        // name and the Hijri year, separated by commas.
        String dateText = String.format(locale, "%s, %02d %s, %d", new SimpleDateFormat("EEEE", locale).format(date),
                Integer.valueOf(hijriDate.get(java.time.temporal.ChronoField.DAY_OF_MONTH)), monthName, Integer.valueOf(hijriDate.get(java.time.temporal.ChronoField.YEAR)));
        // In right-to-left languages each comma is replaced by the Arabic comma U+060C.
        dateLabel.setText(AppBootstrap.getAppLanguage().mRTL ? dateText.replace(",", "\u060c") : dateText);

        // Prayer times
        PrayerTime nextTime = PrayerTimesService.getInstance().getNextPrayer();
        PrayerTimes prayers = PrayerTimesService.getInstance().getTodayPrayerTimes();
        // With no times for today, every row shows --:-- in normal weight and dark gray, and
        // nothing is highlighted.
        List<PrayerTime> times = prayers != null ? prayers.getAllTimes() : null;
        List<PrayerSlot> slots = PrayerSlot.getAll();
        for (int i = 0; i < prayerNameLabels.size(); i++) {
            FormView alarmIcon = prayerIcons.get(i);
            BoundedView nameLabel = prayerNameLabels.get(i);
            BoundedView timeLabel = prayerTimeLabels.get(i);
            // The icon is shown as selected and green when either the on-time or the before-time
            // reminder is enabled for that slot.
            boolean showAlarm = UserSettings.getInstance().isRemindOnTimeEnabled(slots.get(i))
                    || UserSettings.getInstance().isRemindBeforeTimeEnabled(slots.get(i));
            alarmIcon.setTextStyle(showAlarm ? ALARM_SELECTED : ALARM);
            alarmIcon.setAlignment(showAlarm ? Color2.PINE_GREEN : Color2.GRAY);
            nameLabel.setText(prayerNames.get(i).value());
            Color2 textColor;
            if (times == null) {
                timeLabel.setText("--:--");
                timeLabel.setFontStyle(NORMAL);
                nameLabel.setFontStyle(NORMAL);
                textColor = Color2.DARK_GRAY;
            } else {
                // Reads the i-th entry of getAllTimes, so that list has to follow the order of
                // PrayerSlot.getAll().
                PrayerTime rTime = times.get(i);
                // Twelve-hour time with an AM/PM marker in the default locale.
                DateFormat prayerTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                timeLabel.setText(prayerTimeFormat.format(rTime.startTime));
                // The entry equal to getNextPrayer is set in bold and, for the name label, in
                // black; all other entries use normal weight and dark gray.
                timeLabel.setFontStyle(rTime.equals(nextTime) ? BOLD : NORMAL);
                nameLabel.setFontStyle(rTime.equals(nextTime) ? BOLD : NORMAL);
                textColor = rTime.equals(nextTime) ? Color2.BLACK : Color2.DARK_GRAY;
            }
            nameLabel.setStyle(textColor);
        }

        // The countdown is refreshed together with the times; the layout call that follows returns
        // early while the constructor is still running.
        updateCountdown();
        bringToFront2();
    }

    /**
     * Runs on every timer tick and after refreshTimes; it recomputes the countdown label and
     * re-lays out only the countdown row.
     */
    private void updateCountdown() {
        PrayerTimesService instance = PrayerTimesService.getInstance();
        PrayerTime nextTime = instance.getNextPrayer();
        PrayerTime countdownTime;
        // The target is the slot that follows nextTime's slot in PrayerSlot.getAll(), read from
        // the same day's times. For ISHA it is instead the Fajr time of the following day, taken
        // from nextTime.coordinates.nextDay().
        if (nextTime == null) {
            countdownTime = null;
        } else if (nextTime.prayer == PrayerSlot.ISHA) {
            countdownTime = instance.getPrayerTimes(nextTime.coordinates.nextDay()).getFajrTime();
        } else {
            PrayerTimes dayTimes = instance.getPrayerTimes(nextTime.coordinates);
            List<PrayerSlot> slots = PrayerSlot.getAll();
            int index = slots.indexOf(nextTime.prayer);
            // Wraps to the first slot when nextTime's slot is the last in the list.
            PrayerSlot followingSlot = index == slots.size() - 1 ? slots.get(0) : slots.get(index + 1);
            countdownTime = dayTimes.timesByPrayer.get(followingSlot);
        }

        if (countdownTime == null) {
            timeLeftLabel.setText(Strings.Prayer.TIME_LEFT.value());
            countdownLabel.setText("--:--");
        } else {
            // Slot id 1 maps to index 0, PRAYER_FAJR, which yields the text shown in parentheses
            // after the time-left label.
            String nextName = prayerNames.get((int) (countdownTime.prayer.getId() - 1)).value();
            timeLeftLabel.setText(String.format("%s (%s):",
                    Strings.Prayer.TIME_LEFT.value(),
                    nextName));

            Date prayerTime = countdownTime.startTime;
            Date currentTime = new Date();
            // Seconds are rounded while minutes and hours are truncated. For example, diff
            // 3,725,400 ms gives 3725 seconds, so 5 seconds remain; 62 whole minutes, so 2 remain;
            // and 1 hour, which produces 01:02:05.
            long diff = (prayerTime.getTime() - currentTime.getTime());
            long seconds = Math.round(diff / 1000.0);
            long remainingSeconds = seconds % 60;
            long remainingMinutes = (diff / (60 * 1000)) % 60;
            long hours = diff / (60 * 60 * 1000);
            StringBuilder timeBuilder = new StringBuilder();
            // The hours part appears only when at least one whole hour is left, so shorter waits
            // show just minutes and seconds.
            if (hours > 0) {
                timeBuilder.append(String.format(Locale.getDefault(), "%02d:", hours));
            }
            timeBuilder.append(String.format(Locale.getDefault(),"%02d:%02d", remainingMinutes, remainingSeconds));
            countdownLabel.setText(timeBuilder.toString());

            // The labels are measured again after their text changes so the row can be laid out at
            // the new widths without a full layout pass each second.
            timeLeftLabel.measure(getContentFrame().getWidth());
            countdownLabel.measure(getContentFrame().getWidth());
            countdownRow.bringToFront2();
        }
    }

    /**
     * Returns true at the first slot with either reminder enabled, and false when none has one.
     */
    private static boolean hasNotificationPrefs() {
        for (PrayerSlot slot : PrayerSlot.getAll()) {
            if (UserSettings.getInstance().isRemindOnTimeEnabled(slot) || UserSettings.getInstance().isRemindBeforeTimeEnabled(slot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates at most one notice. When one already exists, update() is called on it and the reason
     * passed in is not used.
     */
    private void showStatus(final NoticeReason reason) {
        if (statusView == null) {
            statusView = new NoticeView(reason);
            statusView.setCursor(backgroundColor);
            statusView.setVerticalSizing(MODE_ONE);
            insertChild(statusView);
        } else {
            statusView.update();
        }
        bringToFront2();
    }

    /**
     * Stops the countdown's timer thread; the screen that holds this view calls it when destroyed.
     */
    public final void cancelRefresh() {
        refreshTimer.cancel();
    }

    /**
     * The null check makes repeated calls harmless. Removing the notice triggers a layout so the
     * root container gets its height back.
     */
    private void hideStatus() {
        if (statusView != null) {
            removeChild(statusView);
            statusView = null;
            bringToFront2();
        }
    }

    @Override
    public final void bringToFront2() {
        if (!initialized) {
            return;
        }

        double pageWidth = getContentFrame().getWidth();
        // The content width is capped at ThemeFactory.maxWidth; for example, a 1000-wide page with
        // a 600 cap gives 600, and a half width of 300.
        double contentWidth = Math.min(pageWidth, ThemeFactory.maxWidth);
        double halfWidth = Math.floor(contentWidth / 2);
        boolean isTablet = Device.isTablet();

        timeLeftLabel.measure(contentWidth);
        countdownLabel.measure(contentWidth);
        countdownRow.setSize(contentWidth, Math.max(timeLeftLabel.getHeight(), countdownLabel.getHeight()));
        // On tablets there are no side insets and the last inset is the negative of the row's own
        // height; phones use scale(8) for both.
        countdownRow.setMargins(new Insets(0, isTablet ? 0 : scale(8), 0, isTablet ? -countdownRow.getHeight() : scale(8)));
        buttonRow.setWidth(pageWidth);

        double headerHeight = 0;
        if (statusView != null) {
            // An active notice sits at the top at full width, and its height is taken out of the
            // root container. It is laid out in the whole view first, so its content has a size.
            statusView.setFrame(new Bounds(0, 0, getWidth(), getHeight()));
            headerHeight = statusView.getChildrenBounds().getHeight();
            statusView.setFrame(new Bounds(0, 0, getWidth(), headerHeight));
        }

        MutableContentBox rootContentBox = getContentFrame().toMutable();
        // The height kept below the root container: on tablets only the button row, on phones the
        // button row plus the countdown row, each with its vertical margins.
        double countdownHeight = isTablet ? buttonRow.getHeight() : buttonRow.getHeight() + buttonRow.getMargins().getVerticalSpan() + countdownRow.getHeight() + countdownRow.getMargins().getVerticalSpan();
        rootContentBox.setHeight(getContentFrame().getHeight() - headerHeight - countdownHeight);
        rootContainer.setFrame(rootContentBox);

        // On tablets the location row and the date each take half the content width and the header
        // runs horizontally; on phones both take the full width stacked vertically.
        locationLabel.measure(isTablet ? halfWidth : contentWidth);
        locationRow.setDistribution(isTablet ? MODE_ONE : MODE_TWO);
        locationRow.setWidth(isTablet ? halfWidth : contentWidth);
        locationRow.setHeight(Math.max(locationLabel.getHeight(), locationIcon.getHeight()));
        locationRow.bringToFront2();

        dateLabel.measure(isTablet ? halfWidth : contentWidth);
        dateLabel.setHorizontalSizing(isTablet ? MODE_THREE : MODE_TWO);
        double headerPadding = scale(isTablet ? 4 : 10);
        headerColumn.setMargins(new Insets(0, headerPadding, 0, headerPadding));
        headerColumn.setOrientation(isTablet ? HORIZONTAL : VERTICAL);
        headerColumn.bringToFront2();
        // The header is laid out before its height is taken from its content size, so that size
        // reflects the new orientation.
        headerColumn.setSize(contentWidth, headerColumn.getContentSize().getHeight());

        divider.setMargins(new Insets(0, 0, 0, scale(isTablet ? 5 : 15)));
        divider.setWidth(pageWidth);

        // The list is narrower than the content by scale(60), and its height is the sum of its row
        // heights.
        prayerList.setWidth(contentWidth - scale(60));
        double listHeight = 0;
        for (int i = 0; i < prayerRows.size(); i++) {
            FlexLayout row = prayerRows.get(i);
            BoundedView nameLabel = prayerNameLabels.get(i);
            BoundedView timeLabel = prayerTimeLabels.get(i);
            row.setWidth(prayerList.getWidth());
            nameLabel.measure(row.getWidth());
            timeLabel.measure(row.getWidth());
            // A row is never shorter than an icon, even when the name label measures smaller.
            row.setHeight(Math.max(nameLabel.getHeight(), iconSize));
            row.bringToFront2();
            listHeight += row.getHeight();
        }
        prayerList.setHeight(listHeight);
        prayerList.bringToFront2();

        MutableContentBox mainBox = rootContainer.getBoundsRect().toMutable();
        Size mainSize = mainColumn.getContentSize();
        // The main column is at least as tall as the root container, and taller when its content
        // needs more; the same size goes to setFillType.
        mainBox.setSize(new Size(rootContainer.getWidth(), Math.max(mainSize.getHeight(), rootContainer.getHeight())));
        mainColumn.setFrame(mainBox);
        rootContainer.setFillType(mainBox.getSize());
        mainColumn.bringToFront2();
        rootContainer.bringToFront2();
        // The superclass pass runs last, once every child has its final size.
        super.bringToFront2();
    }
}
