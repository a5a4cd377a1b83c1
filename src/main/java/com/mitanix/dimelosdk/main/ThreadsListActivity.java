/*
 * Hosts the threads list fragment in thread_container and styles an optional toolbar from
 * resources found by name. onCreate counts the instance and inflates the layout. initChat then
 * gets a ChatSdk, keeps it in a RetainedFragment and configures it from intent extras. After that
 * onCreate reuses or creates the threads fragment, applies its style, and either hides the toolbar
 * or styles it. The order matters: initChat sets chatManager, which is needed to create the
 * fragment, and applyThemeConfig and styleToolbar both read the fragment's style.
 * openInstanceCount is raised in onCreate and lowered in onDestroy, so it counts live instances.
 */
package com.mitanix.dimelosdk.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.media.TokenSigner;
import resources.AttrIds;
import resources.ColorIds;
import app.resources2.RcLayouts;
import app.resources2.ViewIds;
import com.mitanix.dimelosdk.helpers.RetainedFragment;
import androidx.core.content.ContextCompat;
import media.DrawableUtils;
import com.mitanix.dimelosdk.helpers.DimeLog;

import java.util.concurrent.atomic.AtomicInteger;

public class ThreadsListActivity extends AppCompatActivity {
    /**
     * Public and static so other code can see how many of these activities exist; updated only
     * through registerInstance and unregisterInstance.
     */
    public static final AtomicInteger openInstanceCount = new AtomicInteger(0);
    private ChatSdk chatManager;
    private ThreadsListFragment threadsFragment;
    private Toolbar toolbar;

    private void styleToolbar(Toolbar toolbar) {
        // getIdentifier returns 0 when the app defines no such resource, so each lookup here is
        // optional and every branch below tests for 0.
        int backgroundColorResId = getResources().getIdentifier("mitanix_toolbar_background_color", "color", getPackageName());
        int bgDrawableTintResId = getResources().getIdentifier("mitanix_toolbar_background_drawable_tint", "color", getPackageName());
        int bgDrawableResId = getResources().getIdentifier("mitanix_toolbar_background_drawable","drawable", getPackageName());

        // optionally tinted image shown as the toolbar background
        if (bgDrawableResId != 0 && getSupportActionBar() != null){
            final Drawable toolbarBackground;

            // The drawable is wrapped before tinting so the tint applies to the wrapped drawable.
            if (bgDrawableTintResId != 0){
                toolbarBackground = DrawableUtils.wrap(ContextCompat.getDrawable(this, bgDrawableResId));
                DrawableUtils.setTint(toolbarBackground, ContextCompat.getColor(this, bgDrawableTintResId));
            }
            else {
                toolbarBackground = ContextCompat.getDrawable(this, bgDrawableResId);
            }

            ((ImageView) toolbar.findViewById(ViewIds.myToolbarBackground)).setImageDrawable(toolbarBackground);
        }

        // Runs after the image step, so a background color and a background image can both be set.
        if (backgroundColorResId != 0) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, backgroundColorResId));
        }

        if (backgroundColorResId == 0 && bgDrawableResId == 0) {
            TypedValue typedvalueattr = new TypedValue();
            if (getTheme().resolveAttribute(AttrIds.colorPrimary, typedvalueattr, true))
                // Go with the "colorPrimary" value of the Activity's theme
                toolbar.setBackgroundColor(typedvalueattr.data);
            else
                // Fall back to our own blue value
                toolbar.setBackgroundColor(ContextCompat.getColor(this, ColorIds.blue_500));
        }

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Routes the custom back view through onBackPressed so an open chat fragment can
            // consume the press first.
            findViewById(ViewIds.back_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            int navigationIconResId = getResources().getIdentifier("mitanix_navigation_icon", "drawable", getPackageName());
            if (navigationIconResId != 0){
                toolbar.setNavigationIcon(navigationIconResId);
            }
        }

        int displayAppTitleResId = getResources().getIdentifier("mitanix_toolbar_display_title", "bool", getPackageName());

        // The title shows when the bool resource is missing (id 0) or set to true.
        // getSupportActionBar is used unchecked here; this method runs only after
        // setSupportActionBar.
        if (displayAppTitleResId == 0 || getResources().getBoolean(displayAppTitleResId)) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);

            int threadsTitleStringResId = getResources().getIdentifier("rc_threads_title", "string", getPackageName());
            if (threadsTitleStringResId != 0){
                getSupportActionBar().setTitle(getString(threadsTitleStringResId));
                // The typeface goes onto toolbar child index 1, which the code treats as the title
                // view.
                if (threadsFragment.getStyle() != null && threadsFragment.getStyle().typeface != null){
                    ((TextView)toolbar.getChildAt(1)).setTypeface(threadsFragment.getStyle().typeface);
                }
            }
        }
        else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }


    private void initChat() {

        // Only logs an invalid JWT; execution continues.
        if (getIntent()
                .getStringExtra("mitanix_jwt") != null && !TokenSigner.isJwtValid(getIntent().getStringExtra("mitanix_jwt"))) {
            DimeLog.error("Error", "Expired signature");
        }
        // With no valid JWT and a secret extra that is present but empty, the user is sent back,
        // or up to the parent activity when one is declared. The rest of the method still runs.
        if (!TokenSigner.isJwtValid(getIntent().getStringExtra("mitanix_jwt")) && getIntent()
                .getStringExtra("mitanix_api_secret") != null) {
            if (getIntent().getStringExtra("mitanix_api_secret")
                    .isEmpty()) {
                if (NavUtils.getParentActivityIntent(this) == null) {
                    onBackPressed();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        RetainedFragment dataFragment = (RetainedFragment) fm.findFragmentByTag("mitanix_chat_activity_retained_fragment");
        // A missing fragment is added once with its tag, so later lookups by that tag find it.
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new RetainedFragment();
            fm.beginTransaction().add(dataFragment, "mitanix_chat_activity_retained_fragment")
                    .commit();

        }

        // Only filled when empty, so a recreated activity reuses the ChatSdk it already held.
        if (dataFragment.getRetained() == null) {
            dataFragment.setRetained(ChatSdk.getOrCreate(this));
        }

        chatManager = (ChatSdk) dataFragment.getRetained();

        // Configuration needs both extras keys present, even when their values are null.
        if (!getIntent().hasExtra("mitanix_jwt") || !getIntent().hasExtra("mitanix_api_secret")) {
            return;
        }

        // This is skipped if the JWT is null and the secret extra exists but
        // holds null.
        if (getIntent().getStringExtra("mitanix_jwt") != null || (getIntent().getStringExtra("mitanix_api_secret") != null && !getIntent().getStringExtra("mitanix_api_secret").isEmpty())) {
            // rc_threadUuid becomes null when absent; rc_threadEnabled and mitanix_debug default
            // to false.
            chatManager.configureAll(
                    getIntent().getStringExtra("mitanix_device_token"),
                    getIntent().getStringExtra("mitanix_api_key"),
                    getIntent().getBooleanExtra("mitanix_debug", false),
                    getIntent().getStringExtra("mitanix_api_secret"),
                    getIntent().getStringExtra("mitanix_domain_name"),
                    getIntent().getStringExtra("mitanix_host_name"),
                    getIntent().getStringExtra("mitanix_messageContext_info"),
                    getIntent().getStringExtra("mitanix_authentication_info"),
                    getIntent().getStringExtra("mitanix_user_identifier"),
                    getIntent().getStringExtra("mitanix_user_name"),

                    getIntent().getStringExtra("mitanix_jwt"),
                    getIntent().hasExtra("rc_threadUuid") ? getIntent().getStringExtra("rc_threadUuid") : null,
                    getIntent().getBooleanExtra("rc_threadEnabled", false)
            );
        }


    }

    private void applyThemeConfig() {
        RcFragment.RcFragmentStyle style = threadsFragment.getStyle();
        // Resources are loaded before the style is registered, used for the title color and
        // applied.
        style.loadResources(getApplicationContext(), getResources());

        ChatSdk.getInstance().setRcListener(style);

        toolbar.setTitleTextColor(style.titleTextColor);

        style.apply();
    }

    private void registerInstance() {
        openInstanceCount.incrementAndGet();
    }

    private void unregisterInstance() {
        openInstanceCount.decrementAndGet();
    }

    @Override
    public void onBackPressed() {
        // Only when the container currently holds a Chat fragment is it offered the press. If it
        // handles the press, the activity stays, and the up arrow is re-enabled while its footer
        // is open.
        if (getSupportFragmentManager().findFragmentById(ViewIds.thread_container) instanceof Chat) {
            Chat fragment = (Chat) getSupportFragmentManager().findFragmentByTag("mitanix_activity_chat_fragment");
            if (fragment.handleBackPress()) {
                if (fragment.isFooterOpen()) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerInstance();
        setContentView(RcLayouts.rc_threads_activity);
        initChat();

        // A fragment restored after recreation is found by tag and reused, so a second one is not
        // added.
        threadsFragment = (ThreadsListFragment) getSupportFragmentManager().findFragmentByTag("mitanix_activity_thread_fragment");

        if (threadsFragment == null) {
            threadsFragment = chatManager.createThreadsListFragment();
            threadsFragment.setInitialAutoOpen(Boolean.FALSE);

            Bundle bundle = new Bundle();

            // The notification thread UUID goes to the fragment both as an argument and through
            // setThreadUuid.
            if (getIntent().getExtras() != null && getIntent().hasExtra("threadUuidFromNotif")) {
                bundle.putString("threadUuidFromNotif", getIntent().getStringExtra("threadUuidFromNotif"));
                threadsFragment.setThreadUuid(getIntent().getStringExtra("threadUuidFromNotif"));
            }
            bundle.putBoolean("fromThreadActivity", true);
            threadsFragment.setArguments(bundle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(ViewIds.thread_container, threadsFragment, "mitanix_activity_thread_fragment");
            ft.commit();
        }

        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        applyThemeConfig();


        // The toolbar is hidden only when "addActionBar" is present and false; when it is absent
        // the toolbar is set up and styled.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("addActionBar") && !getIntent().getExtras().getBoolean("addActionBar")) {
            toolbar.setVisibility(View.GONE);
        }
        else {
            setSupportActionBar(toolbar);
            styleToolbar(toolbar);
        }

    }

    @Override
    protected void onDestroy() {
        // Balances the increment in onCreate so openInstanceCount drops when the activity is
        // destroyed.
        unregisterInstance();
        threadsFragment = null;
        super.onDestroy();
    }
}
