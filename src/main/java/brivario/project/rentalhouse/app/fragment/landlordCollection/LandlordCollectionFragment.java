/*
 * Embeds a web app from the io.dcloud SDK in a hidden frame and covers it with a loading overlay
 * until a load-ok broadcast arrives. onCreateView registers the receiver, starts the engine
 * through initFDH and arms a 10-second timeout on fdh_handler. If LandlordReceiver gets the
 * load-ok action first, showFDH cancels the timeout, reveals the frame and fades the overlay out.
 * If the timeout fires first, fdhRunnable stops and destroys the web app and shows a tappable text
 * that runs initFDH again and re-arms the timeout. onDestroy tears down the proxy, the pending
 * timeout and the receiver.
 */
package brivario.project.rentalhouse.app.fragment.landlordCollection;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.dcloud.EntryProxy;
import io.dcloud.feature.internal.sdk.SDK;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.MainActivity;
import brivario.project.rentalhouse.app.fragment.BaseFragment;

/**
 * Landlord Collection
 */
public class LandlordCollectionFragment extends BaseFragment {

    MainActivity mainActivity;
    Bundle savedInstanceState=null;
    public EntryProxy mEntryProxy = null;
    WebappModeListener mWmListener = null;
    /**
     * Used only to post and cancel fdhRunnable; Handler() binds to the looper of the thread that
     * builds the fragment.
     */
    Handler fdh_handler=new Handler();                          // handler
    FrameLayout fl_landlord_collection=null;
    public LinearLayout ll_loading_fdh=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout params are not taken from the
        // container.
        view = inflater.inflate(R.layout.fragment_landlord_collection, null);
        this.savedInstanceState = savedInstanceState;

        // Registered before the engine starts, so a load-ok broadcast sent during startup is not
        // missed.
        registeResetListReceiver();         // register receiver
        initFDH(this.savedInstanceState);

        // 10*1000 = 10000 ms: if showFDH has not removed the callback by then, fdhRunnable
        // switches the screen to the retry state.
        fdh_handler.postDelayed(fdhRunnable,10*1000);
        return view;
    }

    /**
     * init fdh page
     * @param savedInstanceState
     */
    public void initFDH(Bundle savedInstanceState){
        // Webapp running mode callback
        mWmListener = new WebappModeListener(mainActivity,null);
        // mainActivity is set in onAttach, so this depends on onAttach having run before
        // onCreateView.
        mEntryProxy = EntryProxy.init(mainActivity,mWmListener );
        mEntryProxy.onCreate(mainActivity,savedInstanceState,SDK.IntegratedMode.WEBAPP,null);

        fl_landlord_collection = (FrameLayout) view.findViewById(R.id.fl_landlord_collection);
        // The web frame stays GONE until showFDH, so the user only sees the loading overlay while
        // the app starts.
        fl_landlord_collection.setVisibility(View.GONE);
        ll_loading_fdh = (LinearLayout) view.findViewById(R.id.ll_loading_fdh);
        // Starts the web app here if the engine has already reported init end; otherwise
        // WebappModeListener.onCoreInitEnd starts it once the engine is ready.
        mWmListener.setRootView(fl_landlord_collection);
    }

    /**
     * show fdh page
     */
    void showFDH(){
        // Cancelling first keeps a late timeout from destroying a web app that has already loaded.
        fdh_handler.removeCallbacks(fdhRunnable);
        fl_landlord_collection.setVisibility(View.VISIBLE);
        // Fades the overlay's alpha from 1 to 0 over 1600 ms while the revealed frame sits
        // underneath.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(ll_loading_fdh, "alpha", 1f, 0f);
        fadeOut.setDuration(1600);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding the overlay once it is transparent removes it from layout, so it no
                // longer covers the web frame.
                ll_loading_fdh.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        fadeOut.start();
    }

    /**
     * Timeout path, run on fdh_handler's thread 10 s after each start or retry.
     */
    Runnable fdhRunnable = new Runnable() {
        @Override
        public void run() {
            mWmListener.stopWeb();
            // Stops the web app through the listener, then destroys the SDK instance, so a retry
            // begins from a fresh initFDH.
            EntryProxy.getInstnace().destroy(mainActivity);
            final TextView tv = (TextView) view.findViewById(R.id.tv_loading_fdh);
            final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_process_fdh);
            tv.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
            // Each tap hides the text, shows the spinner, rebuilds the engine and arms another 10
            // s timeout, so every retry gets its own window.
            tv.setOnClickListener(v -> {
                tv.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                initFDH(savedInstanceState);
                fdh_handler.postDelayed(fdhRunnable,10*1000);
            });
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the hosting activity is not a MainActivity.
        mainActivity = (MainActivity) context;
    }

    LandlordReceiver landlordReceiver = null;

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mEntryProxy != null) {
            mEntryProxy.destroy(mainActivity);
        }
        fdh_handler.removeCallbacks(fdhRunnable);
        if (landlordReceiver != null) {
            // Unregisters through BaseFragment, the same helper that registered the receiver.
            super.unregisterReceiver(landlordReceiver);
        }
    }

    /**
     * @return void
     * @Title: registeResetListReceiver
     * @Description: register receiver
     *
     */
    private void registeResetListReceiver() {
        landlordReceiver = new LandlordReceiver();
        // This action string must match the one tested in LandlordReceiver.onReceive, or showFDH
        // is never reached.
        super.registerReceiver(landlordReceiver, "brivario.project.rentalhouse.app.landlord.FDHLOADOK");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private class LandlordReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("brivario.project.rentalhouse.app.landlord.FDHLOADOK".equals(action)) {
                showFDH();
            }
        }
    }
}
