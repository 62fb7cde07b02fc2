/*
 * Base screen for the tracker fragments. It ties the fragment lifecycle to the shared
 * ServiceManger and the default EventBus. onStart registers with the bus and onStop unregisters;
 * onResume starts a session, prunes old data and calls loadData, while onPause ends the session.
 * Data changes go out as DataServiceEvents carrying this fragment's id as sender. Replies come
 * back through the onEventMainThread overloads, which filter them with isThisEventForMe and then
 * reload or delegate to processDataServiceEvent. onCreate also reads button colours from the
 * plugin JSON and schedules the daily weight check.
 */
package com.tallatra.rwj.npi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.Action;
import com.tallatra.rwj.npi.events.BaseEvent;
import com.tallatra.rwj.npi.events.BusEvent;
import com.tallatra.rwj.npi.events.DataServiceEvent;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.events.ServiceEvent;
import com.tallatra.rwj.npi.manager.ServiceManger;
import com.tallatra.rwj.npi.services.CheckWeightService;
import com.tallatra.rwj.npi.utilities.Utilities;

import de.greenrobot.event.EventBus;

/**
 * Base fragment for building views for doing things.
 */
public abstract class BaseFragment extends BasePluginFragment {

    /**
     * Shared by every instance because it is static. It is only declared here and is not assigned
     * in this class.
     */
    public static String emptyMedicineListText;
    protected String mTrackerName;
    protected TrackerTypes mTrackerType;
    protected String mValueLabel;
    /**
     * Set to this in onCreate, so subclasses and adapters built after super.onCreate can reach the
     * fragment through it.
     */
    protected BaseFragment mInstance;
    protected ProgressBar mProgressBar;
    protected View mEmptyView;
    protected ServiceManger mServiceManager;
    protected ShareActionProvider mShareActionProvider;
    /**
     * Every fragment shares the same default bus instance with CheckWeightService and
     * ServiceManger.
     */
    protected EventBus mEventBus = EventBus.getDefault();

    /**
     * Subclasses must assign this view before setEmptyViewVisible runs, because that method
     * toggles it without a null check.
     */
    protected View mDataView;
    /**
     * When true, onResume skips the database cleanup for this tracker type.
     */
    protected boolean bDontDelete;
    /**
     * Static switch for the weight alarm. Empty or "on" in any letter case schedules it, and any
     * other value skips it.
     */
    public static String weightAlerts;

    public int medicineColor = Utilities.parseColor("#169BC0");
    public int sodiumHeaderColor = Utilities.parseColor("#dd2245");
    public int exerciseHeaderColor = Utilities.parseColor("#d1bd5a");
    public int weightHeaderColor = Utilities.parseColor("#564e3c");
    public int dateColor = Utilities.parseColor("#eaeaea");
    public int foodHeaderColor = Utilities.parseColor("#A0B7DA");
    public int bloodSugarHeaderColor = Utilities.parseColor("#D14A89");
    /**
     * Passed as the second argument to cleanupDatabase in onResume.
     */
    protected int mDeleteDateType = 7;

    protected static final int IMAGE_CAPTURE = 1906;

    protected boolean bLoadByDate;

    /**
     * Only readJson sets this value, from the plugin JSON. It stays 0 when the JSON has no valid
     * colour.
     */
    protected int addColor;
    protected int editColor;
    public static int saveColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readJson runs here, after the service manager is obtained, so that subclasses overriding
        // it can use mServiceManager.
        setHasOptionsMenu(true);
        mInstance = this;
        mServiceManager = ServiceManger.getInstance(getActivity());
        getActivity().setTitle(mTrackerName);

        // readJson data
        readJson();

        // scheduleAlarm does nothing while an alarm is already pending, so calling it from each
        // fragment's onCreate is harmless.
        if (TextUtils.isEmpty(weightAlerts))
            CheckWeightService.scheduleAlarm(getActivity());
        else if (weightAlerts.equalsIgnoreCase("on"))
            CheckWeightService.scheduleAlarm(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the fragment and the service manager join the bus here. onStop undoes both, so
        // events only arrive while the fragment is started.
        registerWithBus();
        mServiceManager.connectToBus();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mEventBus.isRegistered(this))
            mEventBus.unregister(this);

        mServiceManager.disconnectFromBus();
    }

    protected void registerWithBus() {
        // The isRegistered check keeps registration to one per fragment, even when subclasses call
        // this method again.
        if (!mEventBus.isRegistered(this))
            mEventBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(mTrackerName);
        mServiceManager.startSession();

        // cleanup database
        if (!bDontDelete && mTrackerType != null)
            mServiceManager.cleanupDatabase(mTrackerType.getId(), mDeleteDateType);

        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the session that onResume started, keeping the two calls paired.
        mServiceManager.endSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout comes from the subclass through getViewId, and it must not be attached to the
        // container here.
        View view = inflater.inflate(getViewId(), container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        if (mProgressBar != null) {
            // The spinner starts hidden; startLoading shows it.
            mProgressBar.setVisibility(View.GONE);
        }
        mEmptyView = view.findViewById(R.id.emptyView);
        // setupViews runs after mProgressBar and mEmptyView are looked up, so subclasses can
        // already use them there.
        setupViews(view);
        return view;
    }

    @Override
    protected void showError(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    protected void goToFragment(int viewId, Fragment fragment) {
        // Any failure, for example when getActivity() returns null after detach, is swallowed, so
        // the navigation just does not happen.
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_up, R.anim.slide_out_down, R.anim.slide_in_up);
            transaction.replace(viewId, fragment);
            // Adding to the back stack lets Back, or dismiss(), return to the fragment being
            // replaced.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    protected void goToFragment(Fragment newFragment) {
        goToFragment(sContainerViewId, newFragment);
    }

    protected void setEmptyViewVisible(boolean visible) {
        if (mEmptyView != null) {
            if (visible) {
                mEmptyView.setVisibility(View.VISIBLE);
                mDataView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void startLoading() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
    }

    protected void stopLoading() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);
    }

    protected final void postToBus(Object object) {
        if (mEventBus != null) {
            mEventBus.post(object);
        }
    }

    protected void loadData() {
        startLoading();
    }

    protected abstract int getViewId();

    protected abstract void setupViews(View view);

    protected abstract void processDataServiceEvent(DataServiceEvent event);

    protected boolean isThisEventForMe(BaseEvent event) {
        // Accepts broadcasts (empty receiverId) and events addressed to this fragment's view id,
        // but not events this fragment sent. Example with getId() of 42: receiverId null and
        // senderId "7" is accepted, receiverId "42" is accepted, and senderId "42" is rejected.
        return (event != null && (
                TextUtils.isEmpty(event.receiverId) || event.receiverId.equals(String.valueOf(getId())))
                && !String.valueOf(getId()).equals(event.senderId));
    }

    protected DataServiceEvent createDataServiceEvent(EventType type, Action action, Object data, boolean result) {
        // Uses the fragment's view id as sender, so isThisEventForMe ignores the echo of this
        // fragment's own request.
        return new DataServiceEvent(String.valueOf(getId()), type, action, data, result);
    }

    protected void dismiss() {
        getFragmentManager().popBackStack();
    }

    protected void itemDeleted() {

    }

    public void onEventMainThread(DialogEvent event) {
        // Events without data are dropped. Edit dialogs, whether for data or for a target, become
        // UPSERT requests, and new-entry dialogs become CREATE requests.
        if (event != null && event.data != null) {
            switch (event.type) {
                case EDIT_DIALOG_DATA:
                case EDIT_DIALOG_TARGET:
                    updateData(event.data);
                    break;
                case NEW_DIALOG_DATA:
                    createData(event.data);
                    break;
                default:

                    break;
            }
        }
    }

    protected <T> void createData(T data) {
        if (data != null) {
            if (data instanceof Trackers) {
                // New Trackers rows are stamped with this screen's tracker type id before they are
                // sent, so they land under the right tracker.
                if (mTrackerType != null)
                    ((Trackers) data).setTrackerTypeId(mTrackerType.getId());
            }
            postToBus(createDataServiceEvent(EventType.TRACKER, Action.CREATE, data, false));
        }
    }

    protected <T> void updateData(T data) {
        if (data != null) {
            postToBus(createDataServiceEvent(EventType.TRACKER, Action.UPSERT, data, false));
        }
    }

    protected <T> void deleteData(T data) {
        if (data != null) {
            postToBus(createDataServiceEvent(EventType.TRACKER, Action.DELETE, data, false));
        }
    }

    protected void loadImage(Bitmap bitmap) {

    }

    public void onEventMainThread(ServiceEvent event) {

        // The DELETE case shows a toast, runs the itemDeleted hook and then falls through to
        // reload, the same as UPDATE, UPSERT and CREATE. Any other action goes to the subclass.
        // The spinner is hidden after any accepted data event.
        if (isThisEventForMe(event)) {
            if (event instanceof DataServiceEvent) {
                DataServiceEvent dataEvent = (DataServiceEvent) event;
                switch (dataEvent.dataAction) {
                    case DELETE:
                        showError("Item Deleted");
                        itemDeleted();
                    case UPDATE:
                    case UPSERT:
                    case CREATE:
                        loadData();
                        break;
                    default:
                        processDataServiceEvent(dataEvent);
                        break;
                }
                stopLoading();
            }
        }
    }

    public void onEventMainThread(BusEvent event) {
        if (isThisEventForMe(event)) {
            switch (event.type) {
                case ALERT:
                    // Only string payloads are shown. The OK button does nothing beyond the
                    // dialog's normal dismissal.
                    if (event.data instanceof String) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setIcon(R.drawable.ic_warning)
                                .setTitle(R.string.alert_dialog_title)
                                .setMessage((String) event.data)
                                .setNegativeButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.create().show();
                    }
                    break;
            }
        }
    }

    /**
     * Read json data
     */
    protected void readJson() {
        // An empty or missing key leaves the default colours as they are.
        String buttonBackground = sJsonObject.optString("addButtonBackgroundColor", "");
        if (!TextUtils.isEmpty(buttonBackground)) {
            try {
                // If parsing throws, the exception comes before either assignment, so both colours
                // keep their earlier values.
                addColor = Utilities.parseColor(buttonBackground);
                medicineColor = Utilities.parseColor(buttonBackground);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
